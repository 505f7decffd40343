import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers. Image regions are drawn through a clip, so the clip is left at the region;
 * text resets it to the whole screen first.
 */
public class DrawUtil {

    /** Draws the w x h region at srcX, srcY of img with its top left corner at x, y. */
    public static void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws frame n of a strip of w-wide cells that starts at srcX, srcY. */
    public static void drawFrame(Graphics g, Image img, int frame, int x, int y, int srcX, int srcY, int w, int h) {
        drawRegion(g, img, x, y, srcX + frame * w, srcY, w, h);
    }

    public static void drawString(Graphics g, String s, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws s in colour over a one-pixel outline in the outline colour. */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int colour, int outline) {
        g.setColor(outline);
        drawString(g, s, x - 1, y);
        drawString(g, s, x + 1, y);
        drawString(g, s, x, y - 1);
        drawString(g, s, x, y + 1);
        g.setColor(colour);
        drawString(g, s, x, y);
    }

    /** A filled 6 x 9 triangle at x, y pointing left (dir 0) or right (dir 1). */
    public static void drawArrow(Graphics g, int x, int y, int dir, int colour) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(colour);
        if (dir == 0) {
            g.fillTriangle(x, y + 4, x + 6, y, x + 6, y + 8);
        } else {
            g.fillTriangle(x + 6, y + 4, x, y, x, y + 8);
        }
    }
}
