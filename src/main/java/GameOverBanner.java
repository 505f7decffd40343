import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game-over banner: each paint moves it by step towards a target height and draws cell row
 * of the frame table there. paint returns 2 once the banner stands at the target.
 */
public class GameOverBanner {
    private int startY = 0;
    private int y = 0;

    public void setPosition(int x, int y) {
        startY = y;
        this.y = y;
    }

    public void reset() {
        y = startY;
    }

    public int paint(Graphics g, Image img, int[][] frames, int w, int h, int x, int targetY,
            int row, int step) {
        if (Math.abs(targetY - y) <= Math.abs(step)) {
            y = targetY;
        } else {
            y += step;
        }
        DrawUtil.drawRegion(g, img, x, y, frames[row][0], frames[row][1], w, h);
        return y == targetY ? 2 : 0;
    }
}
