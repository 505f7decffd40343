/*
 * Runs one enemy for each paint call. Each call advances and draws the enemy's shots, then moves
 * and draws the enemy and aims new shots at the player's centre. It then adds up the damage from
 * the player's bullets, the bomb flash and ramming. The type indexes parallel tables of size,
 * sheet column, health and score, and setType picks the sprite sheet and an optional hit mask. On
 * death the enemy explodes and scores; a boss clears the boss flag, while a wide enemy, or another
 * when randomInt(4) yields 0, becomes a falling item. spawn resets every per-enemy field, so it
 * must come before paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the stage records spawn, by record type: planes 0 and 1 (EM1.png), 4 and 6 (EM2.png), the
 * boss 7 (boss0..boss2.png by stage), tanks 2, 3, 5 and the boss tank 8 (see Tank) and ships 9
 * (see Ship). Each moves, fires at the player, is hit by the player's bullets and the bomb, and
 * on its death explodes, scores and sometimes leaves an item that raises the weapon level.
 */
public class Enemy {
    /**
     * Parallel tables indexed by type 0 to 9: cell width and height, the cell's column in its
     * sheet (the row is always 0), base health and points on death.
     */
    private static final int[] WIDTH = { 24, 24, 24, 24, 40, 24, 40, 96, 60, 32 };
    private static final int[] HEIGHT = { 24, 24, 24, 24, 36, 24, 36, 72, 56, 64 };
    private static final int[] SOURCE_X = { 0, 24, 0, 24, 0, 48, 40, 0, 72, 0 };
    private static final int[] HEALTH = { 1, 2, 3, 4, 6, 6, 8, 60, 60, 10 };
    private static final int[] SCORE = { 100, 150, 200, 250, 300, 300, 400, 5000, 5000, 500 };
    /**
     * Each enemy owns six shot slots; when all are in flight, fireAt drops the new shot.
     */
    private static final int SHOTS = 6;
    private static final int SHOT_SPEED = 6;
    /**
     * The item sprite is 18 x 18; die centres it on the dead enemy's box.
     */
    private static final int ITEM_SIZE = 18;

    public boolean active = false;
    public boolean boss = false;

    protected int type;
    protected int stage;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int health;
    protected int fireInterval;
    protected int fireTimer;
    protected int speedX;
    /** Set while the enemy is gone and its item falls in its place. */
    protected boolean item = false;
    private int hitFlash = 0;
    private Image image;
    private Image maskImage;
    private int[] shotX = new int[SHOTS];
    private int[] shotY = new int[SHOTS];
    private int[] shotDx = new int[SHOTS];
    private int[] shotDy = new int[SHOTS];
    private boolean[] shotActive = new boolean[SHOTS];

    public Enemy(int type, int stage) {
        this.type = type;
        this.stage = stage;
    }

    /**
     * Strict inequalities mean boxes that only share an edge do not overlap: a at x 0, width 10,
     * and b at x 10 give 10 < 10, false.
     */
    public static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /** Places a fresh enemy; its health grows with the player's weapon level. */
    public void spawn(int type, int level, int fireInterval, int x, int y) {
        // setType must come first, because it sets width, height, image and the boss flag used by
        // paint.
        setType(type);
        this.x = x;
        this.y = y;
        this.fireInterval = fireInterval;
        // Example: a type 1 plane spawned at weapon level 2 needs 2 + 2 = 4 bullet hits.
        health = HEALTH[type] + level;
        fireTimer = 0;
        hitFlash = 0;
        // Every spawn starts swaying right at 3 pixels per step; sway flips the sign at the edges.
        speedX = 3;
        item = false;
        active = true;
        // Clears shots left over from this slot's previous enemy.
        for (int i = 0; i < SHOTS; i++) {
            shotActive[i] = false;
        }
    }

    public void setType(int type) {
        this.type = type;
        // Types 7 and 8 fire triple shots, take only one point from the bomb and survive ramming.
        boss = type == 7 || type == 8;
        width = WIDTH[type];
        height = HEIGHT[type];
        // Only some bosses have a mask image; with null, a hit flash draws the normal image.
        maskImage = null;
        switch (type) {
            case 0:
            case 1:
                image = GameScreen.enemy1Image;
                break;
            case 4:
            case 6:
                image = GameScreen.enemy2Image;
                break;
            case 7:
                // Bosses cycle through three looks by stage: stage 1 gives (1 - 1) % 3 = 0, stage
                // 5 gives 1 and stage 4 starts over at 0.
                switch ((stage - 1) % 3) {
                    case 0:
                        image = GameScreen.boss0Image;
                        maskImage = GameScreen.boss0MaskImage;
                        break;
                    case 1:
                        image = GameScreen.boss1Image;
                        break;
                    default:
                        image = GameScreen.boss2Image;
                        maskImage = GameScreen.boss2MaskImage;
                }
                break;
            case 9:
                image = GameScreen.shipImage;
                break;
            // Types 2, 3, 5 and 8 all take the tank sheet.
            default:
                image = GameScreen.tankImage;
        }
    }

    /**
     * dx, dy shift only the drawn position; collisions use x, y as they are.
     */
    public void paint(Graphics g, Player player, int dx, int dy) {
        // Shots keep flying after the enemy has turned into an item.
        paintShots(g, player, dx, dy);
        if (item) {
            // The item falls 2 pixels per step until it is collected or passes the bottom edge.
            y += 2;
            DrawUtil.drawRegion(g, GameScreen.itemImage, x + dx, y + dy, 0, 0, ITEM_SIZE, ITEM_SIZE);
            if (player.touches(x, y, ITEM_SIZE, ITEM_SIZE)) {
                player.setLevel(player.level + 1);
                item = false;
                active = false;
            }
        } else {
            move(player);
            // Vector from the enemy's centre to the player's centre; fireAt scales it to the shot
            // speed.
            int aimX = player.x + Player.WIDTH / 2 - (x + width / 2);
            int aimY = player.y + Player.height / 2 - (y + height / 2);
            fireTimer++;
            // With fireInterval 10, a shot leaves every 11th step, and only once the top edge is
            // on screen.
            if (fireTimer > fireInterval && y >= 0) {
                fireTimer = 0;
                fireAt(aimX, aimY);
                if (boss) {
                    // A boss adds two shots aimed 60 pixels to either side of the player.
                    fireAt(aimX - 60, aimY);
                    fireAt(aimX + 60, aimY);
                }
            }
            draw(g, dx, dy, aimX, aimY);
            if (hitFlash > 0) {
                hitFlash--;
            }
            // Each bullet that hit is removed and counts as one point of damage.
            int damage = player.hitBullets(x, y, width, height);
            // During the bomb flash, any enemy whose bottom edge is on screen takes its whole
            // health; a boss takes one point per step.
            if (GameScreen.bBombFlashMid && y + height > 0) {
                damage += boss ? 1 : health;
            }
            // planes and the boss ram the helicopter; tanks and ships are below it
            boolean inAir = type == 0 || type == 1 || type == 4 || type == 6 || type == 7;
            // Ramming costs the player 2 (nothing while shielded) and destroys a non-boss enemy.
            if (inAir && player.touches(x, y, width, height)) {
                player.hurt(2);
                damage += boss ? 0 : health;
            }
            if (damage > 0) {
                health -= damage;
                // The mask image shows for the next two steps.
                hitFlash = 2;
                if (health <= 0) {
                    die();
                }
            }
        }
        // Enemies and items past the bottom edge free their slot.
        if (y > GameConfig.screenHeight) {
            active = false;
        }
    }

    /** One step of the enemy's flight path. */
    protected void move(Player player) {
        switch (type) {
            case 0:
                y += 5;
                break;
            case 1:
                y += 4;
                // Type 1 steers 2 pixels per step towards the player's centre.
                x += player.x + Player.WIDTH / 2 > x + width / 2 ? 2 : -2;
                break;
            case 4:
            case 9:
                y += 2;
                break;
            case 6:
                y += 3;
                sway();
                break;
            case 7:
                // The boss descends until y reaches 30, then only sways.
                if (y < 30) {
                    y += 2;
                } else {
                    sway();
                }
                break;
        }
    }

    /** Moves sideways, turning at the screen's edges. */
    protected void sway() {
        x += speedX;
        // The direction reverses only after the enemy steps out of bounds, so x may overshoot by
        // up to speedX for one step.
        if (x < 0 || x > GameConfig.screenWidth - width) {
            speedX = -speedX;
        }
    }

    /** Draws the enemy; aimX, aimY points from its centre to the player's. */
    protected void draw(Graphics g, int dx, int dy, int aimX, int aimY) {
        Image img = hitFlash > 0 && maskImage != null ? maskImage : image;
        DrawUtil.drawRegion(g, img, x + dx, y + dy, SOURCE_X[type], 0, width, height);
    }

    private void fireAt(int aimX, int aimY) {
        // Scales the aim so its larger part becomes SHOT_SPEED: aim (30, 120) gives length 120 and
        // a step of (1, 6) after integer division. The max with 1 avoids dividing by zero when the
        // two centres coincide.
        int length = Math.max(Math.max(Math.abs(aimX), Math.abs(aimY)), 1);
        for (int i = 0; i < SHOTS; i++) {
            if (!shotActive[i]) {
                shotActive[i] = true;
                // The 6 x 6 shot starts centred on the enemy.
                shotX[i] = x + width / 2 - 3;
                shotY[i] = y + height / 2 - 3;
                shotDx[i] = aimX * SHOT_SPEED / length;
                shotDy[i] = aimY * SHOT_SPEED / length;
                return;
            }
        }
    }

    private void paintShots(Graphics g, Player player, int dx, int dy) {
        for (int i = 0; i < SHOTS; i++) {
            if (shotActive[i]) {
                shotX[i] += shotDx[i];
                shotY[i] += shotDy[i];
                // A hit on the player is checked before the bomb and screen tests.
                if (player.touches(shotX[i], shotY[i], 6, 6)) {
                    player.hurt(1);
                    shotActive[i] = false;
                } else if (GameScreen.bBombFlashMid || !overlaps(shotX[i], shotY[i], 6, 6, 0, 0,
                        GameConfig.screenWidth, GameConfig.screenHeight)) {
                    // The bomb flash clears shots, and so does leaving the screen box entirely.
                    shotActive[i] = false;
                } else {
                    DrawUtil.drawRegion(g, GameScreen.bulletImage, shotX[i] + dx, shotY[i] + dy, 6, 0, 6, 6);
                }
            }
        }
    }

    private void die() {
        // Enemies wider than 24 pixels get the large explosion.
        GameScreen.spawnExplosion(width > 24 ? 1 : 0, x + width / 2, y + height / 2);
        GameStats.addScore(SCORE[type]);
        if (boss) {
            active = false;
            GameScreen.bBossHasEntered = false;
        } else if (width > 24 || GameScreen.randomInt(4) == 0) {
            item = true;
            // Centres the item on the enemy's box: type 4 (40 x 36) shifts it by (11, 9).
            x += (width - ITEM_SIZE) / 2;
            y += (height - ITEM_SIZE) / 2;
        } else {
            active = false;
        }
    }
}
