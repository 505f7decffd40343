import javax.microedition.lcdui.Graphics;

/**
 * The player's helicopter (hc.png: cells 39 x 44 tilted left, level, tilted right) and its
 * bullets (b.png). Direction -1 flies in from below and stops, -2 flies off the top, 0 stops,
 * 1 to 4 move up, down, left and right inside the screen.
 */
public class Player {
    public static final int WIDTH = 39;
    public static final int MAX_LEVEL = 3;
    private static final int SPEED = 8;
    private static final int FLY_IN_Y = 230;
    private static final int SHIELD_STEPS = 40;
    private static final int BULLET_SPEED = 16;
    private static final int BULLETS = 24;

    public static int bombs = 3;
    public static int height = 44;

    public int x = 0;
    public int y = 0;
    public int health = 10;
    public int maxHealth = 10;
    /** Steps left in which hits do no harm, given at each (re)start. */
    public int shield = 0;
    public int level = 0;
    public int fireInterval = 3;
    public boolean destroyed = false;

    private int direction = 0;
    private int status = 0;
    private int[] bulletX = new int[BULLETS];
    private int[] bulletY = new int[BULLETS];
    private int[] bulletDx = new int[BULLETS];
    private boolean[] bulletActive = new boolean[BULLETS];

    public void setCharacter(int character) {
        maxHealth = 10;
        health = maxHealth;
        shield = SHIELD_STEPS;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The keys' directions (0 to 4) wait until the helicopter has flown in. */
    public void setDirection(int direction) {
        if (this.direction != -1 || direction < 0) {
            this.direction = direction;
        }
    }

    /** Weapon level 0 to MAX_LEVEL: more bullets, and from level 2 a faster pace. */
    public void setLevel(int level) {
        this.level = Math.min(level, MAX_LEVEL);
        fireInterval = this.level >= 2 ? 2 : 3;
    }

    /** 0 is normal; a hit sets the steps the helicopter flickers. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Clears the bullets in flight, as a stage starts or ends. */
    public void resetMotion() {
        for (int i = 0; i < BULLETS; i++) {
            bulletActive[i] = false;
        }
    }

    public void fire() {
        int noseX = x + WIDTH / 2 - 3;
        // one bullet more each level: 1 straight, 2 side by side, then two more fanning out
        if (level % 2 == 0) {
            addBullet(noseX, 0);
        } else {
            addBullet(noseX - 6, 0);
            addBullet(noseX + 6, 0);
        }
        if (level >= 2) {
            addBullet(noseX - 10, -3);
            addBullet(noseX + 10, 3);
        }
    }

    private void addBullet(int bx, int dx) {
        for (int i = 0; i < BULLETS; i++) {
            if (!bulletActive[i]) {
                bulletActive[i] = true;
                bulletX[i] = bx;
                bulletY[i] = y;
                bulletDx[i] = dx;
                return;
            }
        }
    }

    public boolean useBomb() {
        if (bombs <= 0) {
            return false;
        }
        bombs--;
        return true;
    }

    /** Removes the bullets that hit the w x h box at bx, by and returns their damage. */
    public int hitBullets(int bx, int by, int w, int h) {
        int damage = 0;
        for (int i = 0; i < BULLETS; i++) {
            if (bulletActive[i] && Enemy.overlaps(bulletX[i], bulletY[i], 6, 12, bx, by, w, h)) {
                bulletActive[i] = false;
                damage++;
            }
        }
        return damage;
    }

    /** True when the w x h box at bx, by touches the helicopter's body. */
    public boolean touches(int bx, int by, int w, int h) {
        return Enemy.overlaps(x + 8, y + 8, WIDTH - 16, height - 16, bx, by, w, h);
    }

    /** Costs health unless the shield is up; at none left the helicopter is destroyed. */
    public void hurt(int damage) {
        if (shield > 0 || destroyed) {
            return;
        }
        health -= damage;
        status = 4;
        if (health <= 0) {
            health = 0;
            destroyed = true;
        }
    }

    public void paint(Graphics g, int dx, int dy) {
        switch (direction) {
            case -1:
                y -= SPEED;
                if (y <= FLY_IN_Y) {
                    direction = 0;
                }
                break;
            case -2:
                y -= SPEED;
                break;
            case 1:
                y = Math.max(y - SPEED, 0);
                break;
            case 2:
                y = Math.min(y + SPEED, GameConfig.screenHeight - height);
                break;
            case 3:
                x = Math.max(x - SPEED, 0);
                break;
            case 4:
                x = Math.min(x + SPEED, GameConfig.screenWidth - WIDTH);
                break;
        }
        for (int i = 0; i < BULLETS; i++) {
            if (bulletActive[i]) {
                bulletY[i] -= BULLET_SPEED;
                bulletX[i] += bulletDx[i];
                if (bulletY[i] < -12) {
                    bulletActive[i] = false;
                } else {
                    DrawUtil.drawRegion(g, GameScreen.bulletImage, bulletX[i] + dx, bulletY[i] + dy,
                            0, 0, 6, 12);
                }
            }
        }
        if (shield > 0) {
            shield--;
        }
        if (status > 0) {
            status--;
        }
        // flickers while shielded or just hit
        if ((shield > 0 || status > 0) && (shield + status) % 2 == 1) {
            return;
        }
        int cell = direction == 3 ? 0 : (direction == 4 ? 2 : 1);
        DrawUtil.drawFrame(g, GameScreen.hullImage, cell, x + dx, y + dy, 0, 0, WIDTH, height);
    }
}
