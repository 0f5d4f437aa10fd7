/*
 * Covers the stage 1 paywall, death with its revive offer, and high-score ranking and storage, all
 * on the one game Emu starts. Tests run in name order because each continues from the game state
 * the last left. toStageOne gets into play, waits for the script engine to be idle and reloads
 * level 0 with variable 2 at 0. It then waits for the payment screen (111) or for play with
 * variable 2 at 1. die sets health 0 and animation 14 by hand to reach the revive offer (112);
 * rank hands a score straight to shiftRank. XConnection.setDelivering decides whether a purchase
 * goes through.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS paywall, the revive offer and the high-score table. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaywallTest {
    @After
    public void unpaid() {
        // Switched off after every test so a delivered purchase never carries into the next one.
        XConnection.setDelivering(false);
    }

    static GameCanvas game() {
        return Emu.start();
    }

    static int[] scores() {
        return (int[]) Emu.get(game(), "scores");
    }

    static int[][] grid() {
        return (int[][]) Emu.get(game(), "nameLetters");
    }

    /** A new game from the menu (or the game in play), then stage 1 as stage 0's exit loads it. */
    static void toStageOne() throws Exception {
        game();
        // A game is started from the menu only when there is no hero or the menu is showing;
        // otherwise the running game is reused.
        if (GameCanvas.hero == null || GameCanvas.gameState == 2) {
            Emu.play();
        }
        // The engine must be idle before a level loads, so this waits for it.
        Emu.scriptIdle();
        // Variable 2 is reset so the wait below can tell from its turning to 1 that stage 1 is in
        // play without a paywall.
        GameCanvas.variables[2].value = 0;
        Emu.invoke("loadLevel", 0);
        Emu.until(() -> GameCanvas.gameState == 111 || GameCanvas.gameState == 6 && GameCanvas.variables[2].value == 1, 10000);
    }

    static void die(int score) {
        // Waits for the idle animation, then sets the score, zero health and the animation 14 that
        // death goes through; the game then reaches the revive offer, state 112.
        Emu.until(() -> GameCanvas.hero.animId == 0, 5000);
        GameCanvas.hero.score = score;
        GameCanvas.hero.health = 0;
        GameCanvas.hero.setAnimation(14);
        Emu.until(() -> GameCanvas.gameState == 112, 15000);
    }

    static void rank(int score) throws Exception {
        // lastScore is the score shiftRank places in the table.
        Emu.set(game(), "lastScore", score);
        Emu.invoke("shiftRank");
    }

    @Test
    public void a_unpaidPaywallScrollsThenReturnsToTheMenu() throws Exception {
        toStageOne();
        assertEquals("stage 1 asks for payment", 111, GameCanvas.gameState);
        // The hero's x and the text offset are kept to check that the keys scroll the charge text
        // while the hero stays put.
        int x = GameCanvas.hero.posX;
        int y = game().textY;
        Emu.hold(-2, 6);
        assertTrue("down scrolls the charge text", game().textY < y);
        y = game().textY;
        // Key 50 folds to up, so it scrolls back.
        Emu.hold(50, 6);
        assertTrue("up scrolls it back", game().textY > y);
        assertEquals("the hero waits", x, GameCanvas.hero.posX);
        // Fire without delivery goes back to the menu with no actors left; on a second entry, -7
        // declines with the same result.
        Emu.key(-5);
        assertEquals("unpaid: back to the menu", 2, GameCanvas.gameState);
        assertEquals(0, GameCanvas.actorCount);
        toStageOne();
        assertEquals(111, GameCanvas.gameState);
        Emu.key(-7);
        assertEquals("declined: back to the menu", 2, GameCanvas.gameState);
        assertEquals(0, GameCanvas.actorCount);
    }

    @Test
    public void b_aDeliveredPurchaseIsRecordedAndPlayGoesOn() throws Exception {
        toStageOne();
        // With delivery on, -6 buys: play resumes and the "payLB2" store gets one record whose
        // first byte is 1, after which stage 1 opens without the paywall.
        XConnection.setDelivering(true);
        Emu.key(-6);
        assertEquals(6, GameCanvas.gameState);
        RecordStore store = RecordStore.openRecordStore("payLB2", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        XConnection.setDelivering(false);
        toStageOne();
        assertEquals("stage 1 is paid for", 6, GameCanvas.gameState);
    }

    @Test
    public void c_anUnpaidReviveRanksTheScoreAndOpensNameEntry() {
        // With delivery off, fire on the revive offer ranks 450 between 500 and 400: it takes slot
        // 1, the rest move down so 100 drops off, the hero is cleared and name entry opens for row
        // 1.
        die(450);
        assertArrayEquals(GameCanvas.wrapText((String) Emu.get(game(), "jt"), 230), GameCanvas.messageLines);
        Emu.key(-5);
        assertEquals(40, GameCanvas.gameState);
        assertTrue(game().editing);
        assertEquals(1, game().editSlot);
        assertArrayEquals(new int[] {500, 450, 400, 300, 200}, scores());
        assertNull(GameCanvas.hero);
    }

    @Test
    public void d_nameEntryCyclesLettersAndStoresThree() {
        GameCanvas game = game();
        // Row 1, all letters starting at A: right twice (-4, then 54 which folds to right) gives
        // C, left wraps A to Z, right gives B; each fire stores a letter and the third ends
        // editing.
        Emu.key(-4);
        Emu.key(54);
        Emu.key(-5);
        Emu.key(-3);
        Emu.key(-5);
        Emu.key(-4);
        Emu.key(-5);
        assertFalse("three letters complete the row", game.editing);
        int[][] grid = grid();
        assertEquals('C', game.charTable[grid[0][1]]);
        assertEquals("left from A wraps to Z", 'Z', game.charTable[grid[1][1]]);
        assertEquals('B', game.charTable[grid[2][1]]);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void e_aDeliveredReviveRestoresHealthWhereTheHeroFell() {
        // A new game, since the test before left the menu.
        Emu.play();
        die(0);
        int x = GameCanvas.hero.posX;
        // With delivery on, fire on the revive offer restores full health and the idle animation
        // at the x where the hero fell.
        XConnection.setDelivering(true);
        Emu.key(-5);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(GameCanvas.hero.maxHealth, GameCanvas.hero.health);
        assertEquals(0, GameCanvas.hero.animId);
        assertEquals(x, GameCanvas.hero.posX);
        XConnection.setDelivering(false);
        die(0);
        // A second death with delivery off: -7 with score 0, below the lowest 200, goes to the
        // menu and leaves the table as it was.
        Emu.key(-7);
        assertEquals("a score below the table goes to the menu", 2, GameCanvas.gameState);
        assertArrayEquals(new int[] {500, 450, 400, 300, 200}, scores());
    }

    @Test
    public void f_aScoreTakesTheFirstLowerPlaceAndPushesTheRestDown() throws Exception {
        int[][] grid = grid();
        int[] scores = scores();
        // Score and expected slot: 600 takes slot 0, 450 slot 2 because a tie stays below the
        // stored 450, 201 slot 4, and 200 or 10 no slot. Row letters are set to the row numbers,
        // so a shifted row holds the number of the row above it.
        int[][] cases = {{600, 0}, {450, 2}, {201, 4}, {200, -1}, {10, -1}};
        for (int[] c : cases) {
            System.arraycopy(new int[] {500, 450, 400, 300, 200}, 0, scores, 0, 5);
            for (int row = 0; row < 5; row++) {
                grid[0][row] = row;
            }
            game().editing = false;
            rank(c[0]);
            assertEquals("score " + c[0], c[1] >= 0, game().editing);
            for (int row = 0; row < 5; row++) {
                if (row != c[1]) {
                    int expected = c[1] >= 0 && row > c[1] ? row - 1 : row;
                    assertEquals("score " + c[0] + " row " + row, expected, grid[0][row]);
                }
            }
            if (c[1] >= 0) {
                assertEquals(c[0], scores[c[1]]);
                assertEquals(c[1], game().editSlot);
            }
            // Slot 4 ends as 201 when the score lands there, stays 200 when nothing is ranked, and
            // otherwise holds the 300 pushed down from slot 3.
            assertEquals(c[1] == 4 ? 201 : c[1] < 0 ? 200 : 300, scores[4]);
        }
        // Editing is left off for the tests that follow.
        game().editing = false;
    }

    @Test
    public void g_aFirstRunCreatesTheStoreAndAShortRecordKeepsTheRest() throws Exception {
        // With the store gone, loading creates it with one 4-byte record and keeps the scores in
        // memory; a save then overwrites that record with 80 bytes.
        RecordStore.deleteRecordStore("HiScore");
        int[] scores = scores();
        System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, scores, 0, 5);
        game().loadHighScores();
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, scores);
        RecordStore store = RecordStore.openRecordStore("HiScore", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(4, store.getRecordSize(GameCanvas.recordId));
        store.closeRecordStore();
        game().saveHighScores();
        store = RecordStore.openRecordStore("HiScore", false);
        assertEquals("the save overwrites that record", 1, store.getNumRecords());
        assertEquals(80, store.getRecordSize(GameCanvas.recordId));
        // A short record keeps what it has and leaves the rest as it was.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A record of only one int sets score 0 to 999 and leaves score 1 at 400.
        new DataOutputStream(bytes).writeInt(999);
        store.setRecord(GameCanvas.recordId, bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
        game().loadHighScores();
        assertEquals(999, scores[0]);
        assertEquals(400, scores[1]);
    }
}
