import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The pause menu: its labels as text in a box, the chosen one in yellow. It keeps the caller's
 * label array, so a label changed while the menu is shown is drawn as it now reads.
 */
public class PauseMenu {
    private int x;
    private int y;
    private String[] labels;
    private byte[] states;
    private int selected = 0;

    public PauseMenu(int x, int y, String[] labels, byte[] states) {
        this.x = x;
        this.y = y;
        this.labels = labels;
        this.states = states;
    }

    public void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int lineHeight = font.getHeight() + 6;
        int width = 0;
        for (int i = 0; i < labels.length; i++) {
            width = Math.max(width, font.stringWidth(labels[i]) + 24);
        }
        g.setFont(font);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(x - 12, y - 8, width, labels.length * lineHeight + 10);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 12, y - 8, width, labels.length * lineHeight + 10);
        for (int i = 0; i < labels.length; i++) {
            g.setColor(i == selected ? 0xF7FF1A : 0xFFFFFF);
            DrawUtil.drawString(g, labels[i], x, y + i * lineHeight);
        }
    }

    public void moveUp() {
        selected = (selected + labels.length - 1) % labels.length;
    }

    public void moveDown() {
        selected = (selected + 1) % labels.length;
    }

    public int getSelectedState() {
        return states[selected];
    }
}
