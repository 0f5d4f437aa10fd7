/*
 * Plays stage 0 with keys on the one game Emu starts, the tests running in name order since each
 * job continues from the state the last one left. Most jobs wait for the hero's animation 0 before
 * pressing keys. facing puts an enemy beside the hero by setting its position and active flag
 * directly. The jobs cover walking and scrolling, attacks and scoring, enemy approach, item pickup
 * and throw, the energy skill, the pause menu, and death leading to the revive offer.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing stage 0 with keys: one test a job, in order, on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    static Actor hero() {
        return GameCanvas.hero;
    }

    static Actor actor(int i) {
        return GameCanvas.actors[i];
    }

    static void idle() {
        // Each job starts from animation 0, the state these tests treat as idle.
        Emu.until(() -> hero().animId == 0, 5000);
    }

    /** Puts an awake enemy dx pixels in front of the hero on his feet row. */
    static Actor facing(int i, int dx) {
        Actor a = actor(i);
        a.posX = hero().posX + dx;
        // The enemy's y is the hero's plus 4.
        a.posY = hero().posY + 4;
        a.active = true;
        return a;
    }

    /**
     * Only the first effectCount slots are scanned, skipping empty ones.
     */
    static boolean hasEffect(int type) {
        for (int i = 0; i < GameCanvas.effectCount; i++) {
            if (GameCanvas.effects[i] != null && GameCanvas.effects[i].type == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_movingWalksScrollsStopsAtTheEdgeAndDashes() {
        Emu.play();
        idle();
        // Slots 1 to 6 are switched off.
        for (int i = 1; i <= 6; i++) {
            actor(i).active = false; // an empty stage to walk in
        }
        int x = hero().posX;
        // Forty frames of -4 must carry the hero over 100 pixels and move cameraX below 0.
        Emu.hold(-4, 40);
        assertTrue("walks right", hero().posX > x + 100);
        assertTrue("the view scrolls past the middle", GameCanvas.cameraX < 0);
        int y = hero().posY;
        Emu.hold(56, 8);
        assertTrue("walks down", hero().posY > y);
        y = hero().posY;
        Emu.hold(-1, 8);
        assertTrue("walks up", hero().posY < y);
        // Key 52 folds to left; its first press only turns the hero to facing -1, then 80 frames
        // of -3 stop him at x 4 with the camera back at 0.
        Emu.key(52);
        assertEquals("the first press turns", -1, hero().facing);
        Emu.hold(-3, 80);
        assertEquals("blocked at the map's left edge", 4, hero().posX);
        assertEquals(0, GameCanvas.cameraX);
        idle();
        // Two taps and a held press of right start the dash, animation 3, which carries the hero
        // past x 20.
        Emu.key(-4);
        Emu.key(-4);
        Emu.press(-4);
        Emu.until(() -> hero().animId == 3, 2000);
        Emu.until(() -> hero().posX > 20, 2000);
        Emu.release(-4);
    }

    @Test
    public void b_attackingHitsScoresKillsAndWakesTheNext() {
        idle();
        // In a running combo of three hits, the attack goes on to its second part.
        Emu.set(Emu.start(), "comboTimer", 0);
        GameCanvas.comboCount = 3;
        Emu.key(53);
        assertEquals(8, hero().animId);
        Emu.until(() -> hero().animId == 9, 3000);
        idle();
        // 50 jumps (animation 4); 49 and 51 jump-attack (5) and set facing to -1 and 1.
        Emu.key(50);
        assertEquals("2 jumps", 4, hero().animId);
        idle();
        Emu.key(49);
        assertEquals("1 jump-attacks left", 5, hero().animId);
        assertEquals(-1, hero().facing);
        idle();
        Emu.key(51);
        assertEquals("3 jump-attacks right", 5, hero().animId);
        assertEquals(1, hero().facing);
        idle();
        int score = hero().score;
        // The combo count is cleared so that a rise above 0 shows the hit counted; actor 2 stands
        // 24 pixels ahead.
        GameCanvas.comboCount = 0;
        Actor enemy = facing(2, 24);
        Emu.key(-5);
        // Health below 3 marks the hit, and the enemy shows animation 6 or 8.
        Emu.until(() -> enemy.health < 3, 2000);
        assertTrue("hit reaction or death", enemy.animId == 6 || enemy.animId == 8);
        assertTrue(hero().score > score);
        assertTrue(GameCanvas.comboCount > 0);
        // Once actor 2 is hidden, actors 3 and 4 are awake and 5 is not; 3 and 4 are switched off
        // again for the next job.
        Emu.until(() -> enemy.hidden, 5000);
        assertTrue("killing actor 2 wakes 3 and 4 on stage 0", actor(3).active && actor(4).active);
        assertFalse(actor(5).active);
        actor(3).active = false;
        actor(4).active = false;
    }

    @Test
    public void c_enemiesApproachAndHitTheHero() {
        idle();
        int hp = hero().health;
        // Actor 3 stands 90 pixels ahead, facing the hero; the wait ends when he loses health, and
        // his animation is then 13.
        Actor enemy = facing(3, 90);
        enemy.facing = -1;
        Emu.until(() -> hero().health < hp, 15000);
        assertEquals("hit reaction", 13, hero().animId);
        assertTrue("it came closer", enemy.posX < hero().posX + 90);
        enemy.active = false;
    }

    @Test
    public void d_itemsDropArePickedUpAndThrown() {
        idle();
        // Actor 2, killed in the job before, left an effect of type 13.
        assertTrue("actor 2 dropped its health pickup", hasEffect(13));
        Enemy drop = null;
        for (int i = 0; i < GameCanvas.effectCount; i++) {
            if (GameCanvas.effects[i] != null && GameCanvas.effects[i].type == 13) {
                drop = GameCanvas.effects[i];
            }
        }
        // The hero stands 20 pixels above the pickup's first particle with 20 health; fire picks
        // it up for +30, to 50, and marks the particle finished.
        hero().health = 20;
        hero().posX = drop.particles[0].x;
        hero().posY = drop.particles[0].y - 20;
        Emu.key(-5);
        assertEquals("+30 health", 50, hero().health);
        assertTrue(drop.particles[0].finished);
        idle();
        // Throwing with 42 ('*') takes one item off itemCount, adds an effect of the item's kind
        // and hurts actor 4, 60 pixels ahead.
        int held = hero().itemCount;
        Actor target = facing(4, 60);
        target.facing = -1;
        int hp = target.health;
        Emu.key(42);
        assertEquals(held - 1, hero().itemCount);
        assertTrue("the held item flies", hasEffect(hero().itemKind));
        Emu.until(() -> target.health < hp, 3000);
    }

    @Test
    public void e_skillNeedsAFullEnergyBar() {
        idle();
        // One energy short, skill key 48 does not start animation 16; with a full bar it does,
        // goes on to 17, adds a type 3 effect and empties the bar.
        hero().energy = hero().maxEnergy - 1;
        Emu.key(48);
        assertNotEquals(16, hero().animId);
        idle();
        hero().energy = hero().maxEnergy;
        Emu.key(48);
        assertEquals(16, hero().animId);
        Emu.until(() -> hero().animId == 17, 3000);
        assertTrue("the bird flies", hasEffect(3));
        assertEquals("energy spent", 0, hero().energy);
        // The job ends only once screenFlash has cleared.
        Emu.until(() -> !GameCanvas.screenFlash, 3000);
    }

    @Test
    public void f_pauseMenuContinuesTogglesSoundShowsHelpAndQuits() {
        idle();
        // Pause menu entries as these keys reach them: continue at the top, then sound, then help
        // (state 104), then back to the main menu.
        Emu.key(-6);
        assertEquals(11, GameCanvas.gameState);
        int round = hero().posX;
        Emu.key(-2);
        int sound = GameCanvas.soundSetting;
        Emu.key(-5);
        assertEquals(1 - sound, GameCanvas.soundSetting);
        Emu.key(-2);
        Emu.key(-5);
        assertEquals(104, GameCanvas.gameState);
        GameCanvas game = Emu.start();
        int y = game.textY;
        // Help scrolls by itself: five frames lower textY with no key pressed.
        Emu.frames(5);
        assertTrue("help scrolls", game.textY < y);
        Emu.key(-7);
        assertEquals(11, GameCanvas.gameState);
        Emu.key(-1);
        Emu.key(-1);
        Emu.key(-5);
        assertEquals("continue", 6, GameCanvas.gameState);
        // Continue resumes with the hero where he stood.
        assertEquals(round, hero().posX);
        Emu.key(-6);
        for (int i = 0; i < 3; i++) {
            Emu.key(56);
        }
        Emu.key(-5);
        assertEquals("back to the main menu", 2, GameCanvas.gameState);
        // Quitting clears the hero and every actor.
        assertNull(GameCanvas.hero);
        assertEquals(0, GameCanvas.actorCount);
    }

    @Test
    public void g_heroDeathEndsInTheReviveOffer() {
        // A new game, since the job before left the menu.
        Emu.play();
        idle();
        // One health point and an enemy 60 pixels ahead facing him; death goes through state 13
        // with animation 14, then 42, then the revive offer 112 with a message of more than one
        // line.
        hero().health = 1;
        Actor enemy = facing(1, 60);
        enemy.facing = -1;
        Emu.until(() -> GameCanvas.gameState == 13, 20000);
        assertEquals(14, hero().animId);
        Emu.until(() -> GameCanvas.gameState == 42, 10000);
        Emu.until(() -> GameCanvas.gameState == 112, 10000);
        assertTrue(GameCanvas.messageLines.length > 1);
    }
}
