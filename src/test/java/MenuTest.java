/*
 * Checks the menus on the headless phone and what they save. The sound setting and the ranking
 * must last across a restart over the same record store, the help must scroll within its text, and
 * continue must resume a saved stage. The pause menu and its cheat keys are checked too, and
 * HighScores' ranking rules on their own. Tests move between screens by key presses and then wait
 * for the numbered state each press leads to. Private fields are read by reflection through the
 * field helper.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** Settings, ranking, help, name entry, continue and the pause menu, and what they save. */
public class MenuTest {
    /**
     * Null until a test starts the game, so tearDown stops only a game that was started.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * Reads a declared field, private or not, from owner. Owner is null for a static field, as for
     * highScores and the TextPage counters.
     */
    private static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private HighScores highScores() throws Exception {
        // The table is in a static field of GameScreen, so no screen instance is needed.
        return (HighScores) field(GameScreen.class, null, "highScores");
    }

    /** Stops the game and starts it again, as a new VM would, keeping the record store. */
    private void restart() throws Exception {
        phone.stop();
        // These statics outlive stop in the same VM, so they are set back to a new VM's values.
        // After the start, only what the record store holds can bring the test's changes back.
        SettingsScreen.selectedIndex[0] = 0;
        GameScreen.nCurrentStage = 1;
        GameScreen.savedScore = 0;
        GameScreen.savedLives = 1;
        GameStats.reset();
        phone = Phone.start();
        // As in Phone.menu, state 0 comes first after start, and OK leads from there to the main
        // menu, state 3.
        phone.await(0);
        phone.press(Phone.OK);
        phone.await(3);
    }

    @Test
    public void settingsSoundOffIsKeptAfterRestart() throws Exception {
        phone = Phone.menu();
        // A new record store ranks no one, so the first row shows the empty-row name.
        assertEquals("---", ((String[]) field(HighScores.class, highScores(), "names"))[0]);
        // Two DOWNs and OK open the third entry, the settings (state 6). RIGHT moves the sound
        // setting, index 0, from 0 to 1, and OK leaves for the menu.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(6);
        phone.press(Phone.RIGHT);
        assertEquals(1, SettingsScreen.selectedIndex[0]);
        phone.press(Phone.OK);
        phone.await(3);
        restart();
        assertEquals(1, SettingsScreen.selectedIndex[0]);
    }

    @Test
    public void gameOverWithARecordAsksForTheNameAndRanksIt() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        // A score of 1234 beats the empty table. Destroying the helicopter on each frame while
        // play (sub-state 4) lasts uses up every life, which leads to game over (sub-state 7) and
        // then to name entry (state 12).
        GameStats.setScore(1234);
        while (phone.subState() == 4) {
            phone.screen.player.destroyed = true;
            phone.frames(1);
        }
        phone.await(5, 7, 1000);
        phone.await(12, -1, 15000);
        // These keys spell the name BA9 that the ranking shows later. The entry screen stays open
        // until the last OK, which leads to the ranking, state 7.
        phone.press(Phone.UP);
        phone.press(Phone.OK);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        assertEquals(12, phone.state());
        phone.press(Phone.OK);
        phone.await(7);
        restart();
        // Three DOWNs and OK open the fourth entry, the ranking, which after the restart must come
        // from the record store.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(7);
        assertEquals("BA9", ((String[]) field(HighScores.class, highScores(), "names"))[0]);
        assertEquals(1234, ((int[]) field(HighScores.class, highScores(), "scores"))[0]);
    }

    @Test
    public void helpScrollsWithinTheText() throws Exception {
        phone = Phone.menu();
        // Four DOWNs reach the fifth entry, the help (state 8). One DOWN must then move the scroll
        // line off 0.
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.OK);
        phone.await(8);
        phone.press(Phone.DOWN);
        int line = ((Integer) field(TextPage.class, null, "scrollLine")).intValue();
        assertTrue(line > 0);
        // Going past the end, scrollDown clamps the line to lineCount - pageLines. With 30 lines
        // and 14 a page, steps of 7 go 0, 7, 14, then min(21, 16) = 16. Twenty UPs clamp the line
        // at 0 in the same way.
        for (int i = 0; i < 20; i++) {
            phone.press(Phone.DOWN);
        }
        int last = GameConfig.helpText.length - ((Integer) field(TextPage.class, null, "pageLines")).intValue();
        assertEquals(last, ((Integer) field(TextPage.class, null, "scrollLine")).intValue());
        for (int i = 0; i < 20; i++) {
            phone.press(Phone.UP);
        }
        assertEquals(0, ((Integer) field(TextPage.class, null, "scrollLine")).intValue());
    }

    @Test
    public void continueResumesTheLastStageWithItsStartingFigures() throws Exception {
        phone = Phone.menu();
        // The score read at stage 2's countdown (sub-state 2) is the one continue must restore.
        // The 900 points and the lost life that come after it must not come back.
        phone.newGame();
        phone.clearStage();
        phone.await(5, 2, 10000);
        int score = GameStats.getValue(0);
        GameStats.setScore(score + 900);
        GameStats.loseLife();
        restart();
        // After the restart, the second entry is continue. It shows the hint (state 15), and OK
        // starts play, which must be stage 2 with the earlier score and all four lives.
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(15);
        phone.press(Phone.OK);
        phone.await(5, 4, 15000);
        assertEquals(2, GameScreen.nCurrentStage);
        assertEquals(score, GameStats.getValue(0));
        assertEquals(4, GameStats.getValue(2));
    }

    @Test
    public void pauseMenuEntriesAndCheatKeys() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        // SOFT_LEFT opens the pause menu (state 10), and OK on its first entry resumes play
        // (sub-state 4).
        phone.press(Phone.SOFT_LEFT);
        phone.await(10);
        phone.press(Phone.OK);
        phone.await(5, 4, 1000);

        phone.press(Phone.SOFT_LEFT);
        phone.await(10);
        // The second entry opens state 11, and OK returns to the pause menu. There the digit keys
        // 3, 7, 3 and 6, in that order, turn cheat mode on.
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(11);
        phone.press(Phone.OK);
        phone.await(10);
        phone.press('3');
        phone.press('7');
        phone.press('3');
        phone.press('6');
        assertTrue(GameScreen.bCheatMode);

        // The next entry turns the sound setting to 1, and the third pause label then shows it
        // off. The entry after that returns to the main menu, state 3.
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        assertEquals(1, SettingsScreen.selectedIndex[0]);
        assertEquals("声音:关闭", ((String[]) field(GameScreen.class, phone.screen, "pauseLabels"))[2]);
        phone.press(Phone.DOWN);
        phone.press(Phone.OK);
        phone.await(3);
    }

    @Test
    public void rankingRules() {
        // A new table refuses a score of 0 with -1. Each submission is named by three confirms,
        // false until the last letter.
        HighScores table = new HighScores();
        assertEquals(-1, table.submit(0));
        int[] scores = { 300, 500, 100, 400, 200, 600 };
        for (int i = 0; i < scores.length; i++) {
            table.submit(scores[i]);
            // a name takes one OK a letter
            assertFalse(table.confirm());
            assertFalse(table.confirm());
            assertTrue(table.confirm());
        }
        // the full table kept the best five, the best first; a tie does not enter
        assertEquals(-1, table.submit(200));
        assertEquals(4, table.submit(250));
        assertEquals(3, table.submit(350));
        table.cancel();
        assertEquals(3, table.submit(350));
    }
}
