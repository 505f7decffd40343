import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A banner that plays a list of cells: row {srcX, srcY, frames} of the frame table shows the
 * w x h cell at srcX, srcY for that many paints. paint returns 1 once every row has been shown.
 */
public class StartBanner {
    private int row = 0;
    private int count = 0;
    private boolean released = false;

    public void reset() {
        row = 0;
        count = 0;
        released = false;
    }

    /** Takes the banner off the screen: later paints draw nothing and report it done. */
    public void release() {
        released = true;
    }

    public int paint(Graphics g, Image img, int x, int y, int[][] frames, int w, int h) {
        if (released || row >= frames.length) {
            return 1;
        }
        DrawUtil.drawRegion(g, img, x, y, frames[row][0], frames[row][1], w, h);
        count++;
        if (count >= frames[row][2]) {
            row++;
            count = 0;
        }
        return row >= frames.length ? 1 : 0;
    }
}
