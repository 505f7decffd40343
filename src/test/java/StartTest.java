/*
 * Drives the MIDlet through the Phone test harness: each test creates a phone, presses keys, waits
 * for numbered screen states, and then checks the state order, reflected fields, the game thread
 * or the current MIDlet. tearDown stops whichever phone the test assigned to the shared field.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start-up, the main menu, exit and sound. */
public class StartTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void startShowsLoadingBarSplashesThenMenu() throws Exception {
        phone = Phone.fresh();
        // Polls every 5 ms for up to 15 s and records each distinct state in the order first seen,
        // until state 3 appears. The final state is appended after the loop, so a run that reaches
        // 3 yields [-1, 0, 1, 3].
        Vector seen = new Vector();
        long end = System.currentTimeMillis() + 15000;
        while (phone.state() != 3 && System.currentTimeMillis() < end) {
            Integer state = new Integer(phone.state());
            if (!seen.contains(state)) {
                seen.addElement(state);
            }
            Thread.sleep(5);
        }
        seen.addElement(new Integer(phone.state()));
        assertEquals("[-1, 0, 1, 3]", seen.toString());
        assertEquals(28, ((Integer) phone.get("loadProgress")).intValue());
    }

    @Test
    public void menuWrapsAndOpensEachEntry() throws Exception {
        phone = Phone.menu();
        // Parallel arrays: for the i-th entry, opens[i] is the state that OK must reach and
        // back[i] is the key that returns to state 3. DOWN then moves to the next entry.
        int[] opens = { 15, 15, 6, 7, 8 };
        int[] back = { Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.OK, Phone.OK, Phone.OK };
        phone.press(Phone.UP);
        phone.press(Phone.DOWN);
        for (int i = 0; i < opens.length; i++) {
            phone.press(Phone.OK);
            phone.await(opens[i]);
            phone.press(back[i]);
            phone.await(3);
            phone.press(Phone.DOWN);
        }
        // from the last entry down wraps to the first
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(6);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone = Phone.menu();
        phone.press(Phone.UP);
        phone.press(Phone.OK);
        // Joining with a timeout and then checking isAlive separates a finished game thread from
        // one still running after 5 s.
        phone.screen.gameThread.join(5000);
        assertFalse(phone.screen.gameThread.isAlive());
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void musicPlaysOnlyWhileSoundIsOn() throws Exception {
        phone = Phone.menu();
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(6);
        phone.press(Phone.LEFT);
        phone.press(Phone.OK);
        phone.await(3);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.newGame();
        phone.frames(10);
        assertNull(soundPlayer());

        // the pause menu's third entry switches the sound on; the play music starts on return
        phone.press(Phone.SOFT_LEFT);
        phone.await(10);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        assertEquals(0, SettingsScreen.selectedIndex[0]);
        phone.press(Phone.SOFT_RIGHT);
        phone.await(5, 4, 2000);
        // The music starts asynchronously after returning to play, so this polls for up to 5 s
        // before reading the player's state.
        long end = System.currentTimeMillis() + 5000;
        while (soundPlayer() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Player.STARTED, soundPlayer().getState());
    }

    private static Player soundPlayer() throws Exception {
        // Reads SoundPlayer's private static player field through reflection; null means no player
        // exists yet.
        Field field = SoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(null);
    }
}
