/*
 * Drives the running game on the headless phone and checks enemies from end to end: planes, tanks
 * and ships spawned from stage records, bullets and enemy fire, the item a big plane drops, the
 * bomb, the boss and the explosion pool. Each test starts a fresh phone through Phone.menu,
 * directly or through play, and tearDown stops it. While the game's own thread runs, the tests
 * poll game state against wall-clock deadlines, and they read private fields by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** Planes, tanks, ships, explosions, items, the bomb and the boss. */
public class EnemyTest {
    /**
     * Null until a test starts the game, so tearDown has nothing to stop if a test fails first.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            // Ends the run loop and joins the game thread, so it does not keep running into the
            // next test.
            phone.stop();
        }
    }

    /**
     * Active alone is not enough, because an enemy that has become an item can still be active.
     */
    private static boolean alive(Enemy enemy) throws Exception {
        Field item = Enemy.class.getDeclaredField("item");
        item.setAccessible(true);
        return enemy.active && !item.getBoolean(enemy);
    }

    /**
     * Counts the active slots of GameScreen's static explosion pool, so a test sees that an
     * explosion started without knowing which slot it took.
     */
    private static int explosions() throws Exception {
        Field field = GameScreen.class.getDeclaredField("explosions");
        field.setAccessible(true);
        // The field is static, so get takes null.
        Explosion[] explosions = (Explosion[]) field.get(null);
        int active = 0;
        for (int i = 0; i < explosions.length; i++) {
            active += explosions[i].active ? 1 : 0;
        }
        return active;
    }

    /** A new game, the helicopter in place and unshielded. */
    private Player play() throws Exception {
        phone = Phone.menu();
        phone.newGame();
        // frames(25) sleeps 25 × 80 + 40 = 2040 ms of wall time, so the helicopter has flown in
        // before the test acts.
        phone.frames(25);
        // With no shield, the first hit the helicopter takes lowers its health, which
        // enemyFireCostsHealthThenALife waits for.
        phone.screen.player.shield = 0;
        return phone.screen.player;
    }

    @Test
    public void stageRecordsSpawnPlanesTanksAndShips() throws Exception {
        phone = Phone.menu();
        phone.playStage(6);
        // the stage's first record, a plane at time 130, comes before the second, at 150
        GameScreen.worldY = -135;
        phone.frames(2);
        assertTrue(phone.screen.enemies[0].active);
        // Makes the remaining records due, and the game then spawns them one step at a time.
        GameScreen.worldY = -100000;
        boolean plane = false, tank = false, ship = false;
        long end = System.currentTimeMillis() + 10000;
        // Each flag stays set once seen, so a kind that spawns and is destroyed between polls
        // still counts.
        while (!(plane && tank && ship) && System.currentTimeMillis() < end) {
            for (int i = 0; i < 5; i++) {
                plane |= phone.screen.enemies[i].active;
                tank |= phone.screen.tanks[i].active;
                ship |= phone.screen.ships[i].active;
            }
            Thread.sleep(10);
        }
        assertTrue(plane && tank && ship);
    }

    @Test
    public void bulletsDestroyAPlaneWithAnExplosionAndScore() throws Exception {
        Player player = play();
        Enemy enemy = phone.screen.enemies[0];
        // Places the plane 8 px right of the helicopter and 120 px above it, in the path of its
        // steady fire.
        enemy.spawn(0, 0, 99, player.x + 8, player.y - 120);
        long end = System.currentTimeMillis() + 5000;
        while (alive(enemy) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertFalse(alive(enemy));
        assertTrue(explosions() > 0);
        // Stat 0 is the score, so exactly 100 holds only if nothing else was scored. Full health
        // shows the plane never hit the helicopter.
        assertEquals(100, GameStats.getValue(0));
        assertEquals(player.maxHealth, player.health);
    }

    @Test
    public void enemyFireCostsHealthThenALife() throws Exception {
        Player player = play();
        // A big plane (type 4) at x 200 on the top edge. Both waits share one ten-second deadline.
        phone.screen.enemies[0].spawn(4, 0, 2, 200, 0);
        long end = System.currentTimeMillis() + 10000;
        while (player.health == player.maxHealth && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(player.health < player.maxHealth);
        // Health 1 makes the next hit fatal. Stat 2 holds the lives, 4 at the start, so the wait
        // ends when a lost life drops it to 3.
        player.health = 1;
        while (GameStats.getValue(2) == 4 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(3, GameStats.getValue(2));
    }

    @Test
    public void aShotDownBigPlaneLeavesAnItemThatRaisesTheWeaponLevel() throws Exception {
        Player player = play();
        phone.screen.enemies[0].spawn(4, 0, 99, player.x, player.y - 90);
        long end = System.currentTimeMillis() + 10000;
        while (player.level == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(1, player.level);
    }

    @Test
    public void theBombDestroysWhatIsOnScreen() throws Exception {
        play();
        // Puts three type 6 enemies at x 20, 80 and 140, all at y 20, so all are on screen when
        // the bomb goes off.
        for (int i = 0; i < 3; i++) {
            phone.screen.enemies[i].spawn(6, 0, 99, 20 + i * 60, 20);
        }
        // OK fires the bomb in play, and bBombActive stays true until its effect ends.
        phone.press(Phone.OK);
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.bBombActive && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        for (int i = 0; i < 3; i++) {
            assertFalse(alive(phone.screen.enemies[i]));
        }
        // 400 a plane, with whatever the stage's first records put on screen
        assertTrue(GameStats.getValue(0) >= 1200);
    }

    @Test
    public void destroyingTheBossEndsTheStage() throws Exception {
        Player player = play();
        GameScreen.worldY = -100000;
        Enemy boss = null;
        long end = System.currentTimeMillis() + 10000;
        while (boss == null && System.currentTimeMillis() < end) {
            for (int i = 0; i < phone.screen.enemies.length; i++) {
                if (phone.screen.enemies[i].boss) {
                    boss = phone.screen.enemies[i];
                } else {
                    // Clearing every other enemy leaves room in the pool for the stage's later
                    // records, the boss among them.
                    phone.screen.enemies[i].active = false;
                }
            }
            Thread.sleep(10);
        }
        assertTrue(GameScreen.bBossHasEntered);
        // Health 3 and cheat mode, under which the helicopter loses no life, let its fire finish
        // the boss. Each poll sets x to the boss's x + 30, held in 0..200: a boss at 100 puts the
        // helicopter at 130, one at 190 puts it at 200.
        Phone.setHealth(boss, 3);
        GameScreen.bCheatMode = true;
        while (boss.active && System.currentTimeMillis() < end) {
            player.x = Math.max(0, Math.min(boss.x + 30, 200));
            Thread.sleep(10);
        }
        assertFalse(GameScreen.bBossHasEntered);
        // Play state 5, sub-state 6, is where the stage ends, the state clearStage also waits for.
        phone.await(5, 6, 2000);
    }

    @Test
    public void hitsNeedOverlapAndAFullExplosionPoolDropsASpawn() throws Exception {
        // Boxes that only touch along an edge, at x 10 or at y 10, do not overlap. A one-pixel
        // corner at 9,9 does.
        assertTrue(Enemy.overlaps(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse(Enemy.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Enemy.overlaps(0, 0, 10, 10, 0, 10, 10, 10));
        play();
        // The pool is filled from the pause menu (state 10). It holds five, so the sixth request
        // is dropped and the count stays at 5.
        phone.press(Phone.SOFT_LEFT);
        phone.await(10);
        for (int i = 0; i < 6; i++) {
            GameScreen.spawnExplosion(0, 100, 100);
        }
        assertEquals(5, explosions());
    }
}
