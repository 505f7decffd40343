import javax.microedition.lcdui.Graphics;

/**
 * An explosion that plays its frames once: type 0 is small (small.png), the others, among them
 * the player's own (6), are large (red.png).
 */
public class Explosion {
    private static final int FRAMES = 5;

    public boolean active = false;
    private int x;
    private int y;
    private int type;
    private int frame;

    /** x, y is the centre of the explosion. */
    public void start(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
        frame = 0;
        active = true;
    }

    public void paint(Graphics g, Player player, int dx, int dy) {
        int size = type == 0 ? 24 : 48;
        DrawUtil.drawFrame(g, type == 0 ? GameScreen.smallImage : GameScreen.redImage, frame,
                x - size / 2 + dx, y - size / 2 + dy, 0, 0, size, size);
        frame++;
        if (frame >= FRAMES) {
            active = false;
        }
    }
}
