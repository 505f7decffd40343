/*
 * Plays the game on the headless phone to check a new game's countdown and starting figures, the
 * helicopter's movement and fire, stage flow into the credits, the loss of lives, bombs and the
 * bomb flash, and the parsing of stage maps. The last test checks Player's weapon levels without
 * the phone. The phone tests start at Phone.menu and step through states by key presses and waits.
 * They then read game values directly or by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** A new game, the helicopter, the stage flow, game over, and the rules under them. */
public class PlayTest {
    /**
     * Null until a test starts the game, so tearDown stops only a started game.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void newGameShowsReadyThenGoThenPlaysStageOneWithFourLives() throws Exception {
        phone = Phone.menu();
        // OK on the first entry shows the hint (state 15). The next OK starts the countdown,
        // sub-state 2 of play (state 5).
        phone.press(Phone.OK);
        phone.await(15);
        phone.press(Phone.OK);
        phone.await(5, 2, 5000);
        // The first x of the countdown's frame table starts at 0 and turns to 58 while sub-state 2
        // still lasts, which this test reads as READY giving way to GO.
        assertEquals(0, phone.screen.countdownFrames[0][0]);
        long end = System.currentTimeMillis() + 5000;
        while (phone.screen.countdownFrames[0][0] != 58 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(2, phone.subState());
        phone.await(5, 4, 5000);
        // Stat 1 is the stage and stat 2 the lives.
        assertEquals(1, GameScreen.nCurrentStage);
        assertEquals(1, GameStats.getValue(1));
        assertEquals(4, GameStats.getValue(2));
    }

    @Test
    public void helicopterMovesWhileAKeyIsHeldAndKeepsFiring() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        Player player = phone.screen.player;
        // the key held while it flies in from below moves it once it is on screen, to the edge
        phone.hold(Phone.LEFT, 3500);
        // The hold outlasts the fly-in, so the helicopter is fully on screen and stopped at the
        // left edge, x 0.
        assertTrue(player.y <= GameConfig.screenHeight - Player.height);
        assertEquals(0, player.x);
        phone.hold(Phone.RIGHT, 400);
        int x = player.x;
        assertTrue(x > 0);
        // Three frames after the key is released, x has not changed, so the helicopter moves only
        // while a key is held. The box from y -20 across the 240-wide screen still finds bullets,
        // so it keeps firing with no key held.
        phone.frames(3);
        assertEquals(x, player.x);
        assertTrue(player.hitBullets(0, -20, 240, 340) > 0);
    }

    @Test
    public void stagesEndAfterTheirRecordsAndTheLastLeadsToTheCredits() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        phone.clearStage();
        // Clearing stage 1 passes through sub-state 5 and back to the countdown (2) with stat 1 at
        // 2, then on to play.
        phone.await(5, 5, 5000);
        phone.await(5, 2, 10000);
        assertEquals(2, GameStats.getValue(1));
        phone.await(5, 4, 10000);

        // With nCurrentStage set to 6, this clear counts as the last stage's, which leads to the
        // credits, state 13.
        GameScreen.nCurrentStage = 6;
        phone.clearStage();
        phone.await(13, -1, 15000);
        phone.press(Phone.OK);
        // the score of the finished game is what the ranking is offered
        phone.await(12);
        assertTrue(GameStats.getValue(0) > 0);
    }

    @Test
    public void livesAreLostUnlessCheatingAndTheLastEndsTheGame() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        // Under cheat mode a destroyed helicopter costs no life. Without it, destroying it on each
        // frame uses all four, which ends in sub-state 7 with 0 lives.
        GameScreen.bCheatMode = true;
        phone.screen.player.destroyed = true;
        phone.frames(3);
        assertEquals(4, GameStats.getValue(2));
        GameScreen.bCheatMode = false;
        while (phone.subState() == 4) {
            phone.screen.player.destroyed = true;
            phone.frames(1);
        }
        assertEquals(0, GameStats.getValue(2));
        assertEquals(7, phone.subState());
        // a score of 0 does not enter the ranking
        phone.await(3, -1, 15000);
    }

    @Test
    public void bombsRunOut() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        // press waits for the game to take the key, so with one bomb left, bBombActive is already
        // true and the count 0 when it returns.
        Player.bombs = 1;
        phone.press(Phone.OK);
        assertTrue(GameScreen.bBombActive);
        assertEquals(0, Player.bombs);
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.bBombActive && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // With no bombs left, OK starts nothing.
        phone.press(Phone.OK);
        phone.frames(1);
        assertFalse(GameScreen.bBombActive);
        // the flash's second phase shows its own image, p2.png, on its odd frames
        Field phase = GameScreen.class.getDeclaredField("bombPhase");
        phase.setAccessible(true);
        // The static phase is set to 1 only for the direct drawBombFlash call and is set back to 0
        // straight after it.
        phase.setInt(null, 1);
        Method flash = GameScreen.class.getDeclaredMethod("drawBombFlash", new Class[] { Graphics.class });
        flash.setAccessible(true);
        Image image = Image.createImage(240, 320);
        flash.invoke(phone.screen, new Object[] { image.getGraphics() });
        phase.setInt(null, 0);
        int[] pixel = new int[1];
        // Compares the centre pixel, 120,160, of the 240 × 320 image, with its alpha byte masked
        // off.
        image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
        assertEquals(0xFF8040, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void mapRecordsParseIntoTimeXTypeAndParameter() throws Exception {
        phone = Phone.menu();
        Field field = GameScreen.class.getDeclaredField("mapCommands");
        field.setAccessible(true);
        phone.screen.loadMap(1);
        String[] commands = (String[]) field.get(phone.screen);
        // Stage 1 holds fifteen records, indexes 0 to 14, and stage 6 holds thirteen. The entry
        // after the last is checked by identity with assertSame.
        assertEquals("130040000", commands[0]);
        assertEquals("520072070", commands[14]);
        assertSame("", commands[15]);
        // stage 6 is read to the end of the file
        phone.screen.loadMap(6);
        commands = (String[]) field.get(phone.screen);
        assertEquals("460072070", commands[12]);
        assertSame("", commands[13]);
    }

    @Test
    public void eachWeaponLevelFiresOneBulletMore() {
        Player player = new Player();
        // Goes one level past MAX_LEVEL, which must fire as MAX_LEVEL does, so level L fires
        // min(L, MAX_LEVEL) + 1 bullets. If MAX_LEVEL were 3, level 0 would fire 1 bullet and
        // level 4 would fire 4.
        for (int level = 0; level <= Player.MAX_LEVEL + 1; level++) {
            player.setLevel(level);
            player.fire();
            assertEquals(Math.min(level, Player.MAX_LEVEL) + 1, player.hitBullets(-50, -50, 340, 100));
        }
    }
}
