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

    /** Starts the game, as a fresh phone would, with an empty record store. */
    public static Phone fresh() throws Exception {
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        return start();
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
