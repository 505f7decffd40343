import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of centred text lines on black: the help, one page at a time from the scroll line, and
 * the credits, which roll up from the bottom until all lines have passed the top.
 */
public class TextPage {
    public static boolean finished = false;
    private static int scrollLine = 0;
    private static int lineCount = 0;
    private static int pageLines = 1;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int lineHeight = font.getHeight() + 2;
    private int width;
    private int height;
    private int rollY;
    private String[] lines = new String[0];

    public TextPage(int width, int height) {
        this.width = width;
        this.height = height;
        rollY = height;
        scrollLine = 0;
        finished = false;
    }

    public void setText(String[] text) {
        lines = text;
        lineCount = text.length;
        pageLines = (height - 2 * lineHeight) / lineHeight;
    }

    /** Scrolls the help back by half a page. */
    public static void scrollUp() {
        scrollLine = Math.max(scrollLine - pageLines / 2, 0);
    }

    /** Scrolls the help on by half a page, until its last page is shown. */
    public static void scrollDown() {
        scrollLine = Math.max(Math.min(scrollLine + pageLines / 2, lineCount - pageLines), 0);
    }

    public void paint(Graphics g) {
        clear(g);
        for (int i = 0; i < pageLines && scrollLine + i < lines.length; i++) {
            drawLine(g, lines[scrollLine + i], lineHeight + i * lineHeight);
        }
    }

    /** Rolls the credits up by a pixel for each 5 ms of frame time. */
    public void paintScrolling(Graphics g, int frameTime) {
        clear(g);
        rollY -= frameTime / 5;
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], rollY + i * lineHeight);
        }
        if (rollY + lines.length * lineHeight < 0) {
            finished = true;
        }
    }

    private void clear(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(0xFFFFFF);
    }

    private void drawLine(Graphics g, String line, int y) {
        if (y > -lineHeight && y < height) {
            DrawUtil.drawString(g, line, (width - font.stringWidth(line)) / 2, y);
        }
    }
}
