import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu: entry i is the w x h strip at row i of the menu text image, drawn below the
 * one before it from x, y. Arrows on both sides mark the chosen entry.
 */
public class MainMenu {
    private int x;
    private int y;
    private int width;
    private int height;
    private byte[] states;
    private int selected = 0;

    public MainMenu(int x, int y, int width, int height, byte[] states) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.states = states;
    }

    public void paint(Graphics g, Image textImage) {
        for (int i = 0; i < states.length; i++) {
            DrawUtil.drawRegion(g, textImage, x, y + i * height, 0, i * height, width, height);
        }
        int arrowY = y + selected * height + (height - 9) / 2;
        DrawUtil.drawArrow(g, x - 10, arrowY, 1, 0xFFFF00);
        DrawUtil.drawArrow(g, x + width + 4, arrowY, 0, 0xFFFF00);
    }

    public void moveUp() {
        selected = (selected + states.length - 1) % states.length;
    }

    public void moveDown() {
        selected = (selected + 1) % states.length;
    }

    public int getSelectedState() {
        return states[selected];
    }
}
