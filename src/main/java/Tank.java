import javax.microedition.lcdui.Graphics;

/**
 * A ground tank: kinds 0, 1 and 3 and the boss tank 6 (record types 2, 3, 5 and 8). It rides
 * down with the ground, or drives over the stage 2 terrain, which does not scroll; the boss stops
 * near the top. The hull is from tank.png, the gun (pao.png, eight 16 x 16 cells clockwise from
 * up) turns to the player.
 */
public class Tank extends Enemy {
    private static final int BOSS_STOP_Y = 40;

    public Tank() {
        super(-1, 0);
    }

    public void spawn(int kind) {
        int type = kind + 2;
        setType(type);
        spawn(type, 0, 9, GameScreen.randomInt(GameConfig.screenWidth - width), -height);
    }

    public void update(ScrollLayer ground, Tank[] tanks, boolean terrain) {
        if (!boss || y < BOSS_STOP_Y) {
            y += terrain ? 2 : ground.getStep();
        }
        if (boss && y >= BOSS_STOP_Y) {
            y = BOSS_STOP_Y;
            sway();
        }
        // keeps the tanks apart: one that runs into another turns sideways
        for (int i = 0; i < tanks.length; i++) {
            Tank other = tanks[i];
            if (other != this && other.active && !other.item
                    && overlaps(x, y, width, height, other.x, other.y, other.width, other.height)) {
                x += x < other.x ? -2 : 2;
                x = Math.max(0, Math.min(x, GameConfig.screenWidth - width));
            }
        }
    }

    /** A tank moves in update, with the ground, not on its own flight path. */
    protected void move(Player player) {
    }

    protected void draw(Graphics g, int dx, int dy, int aimX, int aimY) {
        super.draw(g, dx, dy, aimX, aimY);
        int ax = Math.abs(aimX);
        int ay = Math.abs(aimY);
        int cell;
        if (ax * 2 < ay) {
            cell = aimY < 0 ? 0 : 4;
        } else if (ay * 2 < ax) {
            cell = aimX > 0 ? 2 : 6;
        } else if (aimX > 0) {
            cell = aimY < 0 ? 1 : 3;
        } else {
            cell = aimY < 0 ? 7 : 5;
        }
        DrawUtil.drawFrame(g, GameScreen.cannonImage, cell, x + width / 2 - 8 + dx,
                y + height / 2 - 8 + dy, 0, 0, 16, 16);
    }
}
