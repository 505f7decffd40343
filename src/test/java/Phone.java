import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless phone, with the file record store under
 * the test's user.home, and drives its GameScreen by key presses while its own threads paint.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public GameMIDlet midlet;
    public GameScreen screen;

    /**
     * Starts the game, as a fresh phone would, with an empty record store and the static values
     * that a new VM starts with.
     */
    public static Phone fresh() throws Exception {
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        SettingsScreen.selectedIndex[0] = 0;
        GameScreen.bCheatMode = false;
        GameScreen.cheatKeyIndex = 0;
        GameScreen.cheatKeys = new int[4];
        Player.bombs = 3;
        return start();
    }

    /** A fresh phone, past the splashes at the main menu. */
    public static Phone menu() throws Exception {
        Phone phone = fresh();
        phone.await(0);
        phone.press(OK);
        phone.await(3);
        return phone;
    }

    /** From the main menu's first entry: 开始, the hint, READY/GO, play. */
    public void newGame() throws Exception {
        press(OK);
        await(15);
        press(OK);
        await(5, 4, 15000);
    }

    /** A game from the start of the stage, by the saved snapshot and 读取. */
    public void playStage(int stage) throws Exception {
        GameScreen.nCurrentStage = stage;
        GameScreen.savedLives = 4;
        GameScreen.savedHealth = 10;
        GameScreen.savedBombs = 3;
        press(DOWN);
        press(DOWN);
        press(OK);
        await(6);
        press(OK);
        await(3);
        press(UP);
        press(OK);
        await(15);
        press(OK);
        await(5, 4, 15000);
    }

    /**
     * Runs the stage's records at one a step, making room in the enemy pool, and destroys its
     * boss with a bomb; returns once the helicopter flies off.
     */
    public void clearStage() throws Exception {
        GameScreen.worldY = -100000;
        long end = System.currentTimeMillis() + 20000;
        while (subState() == 4 && System.currentTimeMillis() < end) {
            Enemy boss = null;
            for (int i = 0; i < screen.enemies.length; i++) {
                if (screen.enemies[i].boss && screen.enemies[i].active) {
                    boss = screen.enemies[i];
                } else {
                    screen.enemies[i].active = false;
                }
                if (i < screen.tanks.length && screen.tanks[i].boss && screen.tanks[i].active) {
                    boss = screen.tanks[i];
                }
            }
            if (boss != null && !GameScreen.bBombActive) {
                setHealth(boss, 1);
                Player.bombs = 3;
                press(OK);
            }
            Thread.sleep(40);
        }
        await(5, 6, 5000);
    }

    public static void setHealth(Enemy enemy, int health) throws Exception {
        Field field = Enemy.class.getDeclaredField("health");
        field.setAccessible(true);
        field.setInt(enemy, health);
    }

    /** Starts the game again, keeping the record store. */
    public static Phone start() throws Exception {
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "GameMIDlet" });
        Phone phone = new Phone();
        long end = System.currentTimeMillis() + 10000;
        while (phone.screen == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
                phone.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
                Displayable current = Display.getDisplay(phone.midlet).getCurrent();
                if (current instanceof GameScreen) {
                    phone.screen = (GameScreen) current;
                }
            }
        }
        if (phone.screen == null) {
            throw new AssertionError("the game did not start");
        }
        return phone;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /** Ends the game's run loop, as OK on 退出 does, and waits for it to stop. */
    public void stop() throws Exception {
        set("running", Boolean.FALSE);
        Thread thread = screen.gameThread;
        if (thread != null) {
            thread.join(5000);
        }
    }

    public int state() throws Exception {
        return ((Integer) get("nGameState")).intValue();
    }

    public int subState() throws Exception {
        return ((Integer) get("nGameSubState")).intValue();
    }

    /** Waits until the game is in state, or in play sub-state subState when that is not -1. */
    public void await(int state, int subState, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != state || (subState != -1 && subState() != subState)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for state " + state + "/" + subState + ", is "
                        + state() + "/" + subState());
            }
            Thread.sleep(10);
        }
    }

    public void await(int state) throws Exception {
        await(state, -1, 10000);
    }

    /** Presses and releases a key once the game's paint has taken it. */
    public void press(int key) throws Exception {
        screen.keyPressed(key);
        long end = System.currentTimeMillis() + 2000;
        while (((Integer) get("pressedKey")).intValue() != 999 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        screen.keyReleased(key);
    }

    /** Holds a key for ms. */
    public void hold(int key, long ms) throws Exception {
        screen.keyPressed(key);
        Thread.sleep(ms);
        screen.keyReleased(key);
    }

    public void frames(int n) throws Exception {
        Thread.sleep(n * 80L + 40);
    }

    public Object get(String name) throws Exception {
        return field(name).get(screen);
    }

    public void set(String name, Object value) throws Exception {
        field(name).set(screen, value);
    }

    private static Field field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
