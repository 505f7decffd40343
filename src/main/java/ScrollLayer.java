import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One scrolling background layer of a stage. Each tile row {x, y, ...} places copies of the
 * w x h layer image from x, y across the viewport and down it; the copies move down by
 * speed / 100 pixels each paint until stopScrolling.
 */
public class ScrollLayer {
    private int viewX = 0;
    private int viewY = 0;
    private int viewWidth = GameConfig.screenWidth;
    private int viewHeight = GameConfig.screenHeight;
    private int position = 0;
    private int step = 0;
    private boolean scrolling = true;

    public void reset() {
        position = 0;
        step = 0;
        scrolling = true;
    }

    public void stopScrolling() {
        scrolling = false;
        step = 0;
    }

    public void setViewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }

    /** Pixels the ground moved down in the last paint. */
    public int getStep() {
        return step;
    }

    public void paint(Graphics g, Image img, int[][] tiles, int w, int h, int x, int speed,
            int scrollX, int scrollY) {
        if (scrolling) {
            int last = position / 100;
            position += speed;
            step = position / 100 - last;
        }
        for (int i = 0; i < tiles.length; i++) {
            int top = (tiles[i][1] + position / 100 + scrollY) % h;
            if (top > 0) {
                top -= h;
            }
            int left = (tiles[i][0] + x + scrollX) % w;
            if (left > 0) {
                left -= w;
            }
            for (int ty = top; ty < viewHeight; ty += h) {
                for (int tx = left; tx < viewWidth; tx += w) {
                    DrawUtil.drawRegion(g, img, viewX + tx, viewY + ty, 0, 0, w, h);
                }
            }
        }
    }
}
