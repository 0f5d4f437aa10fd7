/*
 * Drives the main menu by key presses on the single game Emu starts, with the tests run in name
 * order because each starts from the state the one before left. Before each test the menu is
 * reloaded if another screen is up, nine frames pass and the highlight goes back to entry 0. The
 * tests cover menu scrolling, the help, sound, high-score and link entries, the key-folding and
 * wrapping helpers, and the high-score record round trip. The last tests leave the menu: one for
 * stage play and back, one to exit, which ends the MIDlet.
 */
import static org.junit.Assert.*;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;

/** The main menu and the screens it opens; the last tests leave the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private GameCanvas game;

    @Before
    public void atMenu() {
        game = Emu.menu();
        // State 2 is the menu, the state each back key in these tests returns to.
        if (GameCanvas.gameState != 2) {
            game.loadMenu();
        }
        Emu.frames(9);
        select(0);
    }

    // Moves the highlight like a player: a move counts once the menu has drawn 8 frames.
    private void select(int entry) {
        // At most eight steps, so a key that moves nothing cannot loop forever; -2 steps down and
        // -1 up.
        for (int i = 0; i < 8 && game.menuIndex != entry; i++) {
            Emu.key(game.menuIndex < entry ? -2 : -1);
            Emu.frames(9);
        }
    }

    @Test
    public void a_entriesSlideInAndTheHighlightStaysWithinTheSixEntries() {
        Emu.frames(20);
        // After 20 frames every entry's x has arrived at 115 or less.
        for (int x : (int[]) Emu.get(game, "menuItemX")) {
            assertTrue("entry slid in", x <= 115);
        }
        Emu.key(-1);
        Emu.frames(9);
        assertEquals("no entry above the first", 0, game.menuIndex);
        // Seven presses of 56 from entry 0 stop at index 5, the last of six; with the page shifted
        // by two, the highlight sits in row 3 (5 - 2).
        for (int i = 0; i < 7; i++) {
            Emu.key(56);
            Emu.frames(9);
        }
        assertEquals("no entry below the last", 5, game.menuIndex);
        assertEquals("page shifted by two", 2, game.menuScroll);
        assertEquals(3, Emu.get(game, "menuCursorRow"));
        // Key 50 steps up to index 4 and scroll 1, still row 3 (4 - 1); one more up gives index 3,
        // scroll 0, row 3 again.
        Emu.key(50);
        Emu.frames(9);
        assertEquals(4, game.menuIndex);
        assertEquals(1, game.menuScroll);
        Emu.key(-1);
        Emu.frames(9);
        assertEquals(0, game.menuScroll);
        assertEquals(3, Emu.get(game, "menuCursorRow"));
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void b_helpScrollsTheStoryAndBackReturns() {
        select(1);
        Emu.key(-5);
        assertEquals(3, GameCanvas.gameState);
        // Help wraps the first two story texts joined together at 230 pixels and starts drawing
        // them at y 45.
        assertArrayEquals(GameCanvas.wrapText(GameCanvas.storyTexts[0] + GameCanvas.storyTexts[1], 230), GameCanvas.messageLines);
        assertEquals(45, game.textY);
        // Six frames of down move the text upward.
        Emu.hold(-2, 6);
        assertTrue("down scrolls the page", game.textY < 45);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void c_soundScreenTogglesSound() {
        select(2);
        Emu.key(-5);
        assertEquals(103, GameCanvas.gameState);
        // Each fire press flips soundSetting between 0 and 1, so two presses restore it.
        int before = GameCanvas.soundSetting;
        Emu.key(-5);
        assertEquals(1 - before, GameCanvas.soundSetting);
        Emu.key(-5);
        assertEquals(before, GameCanvas.soundSetting);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void d_highScoresShowTheTableAndBackReturns() {
        select(3);
        Emu.key(-5);
        assertEquals(40, GameCanvas.gameState);
        assertFalse(game.editing);
        // Scores run high to low, and nameLetters is indexed [letter][row]: here letter 2 of row 4
        // maps to 'A' through charTable.
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) Emu.get(game, "scores"));
        assertEquals('A', game.charTable[((int[][]) Emu.get(game, "nameLetters"))[2][4]]);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void e_moreGamesAsksThePhoneToOpenTheUrl() {
        final List<String> log = new ArrayList<String>();
        // The request to open the link reaches the emulator's log, so an appender collects the
        // messages to search them.
        Logger.addAppender(event -> log.add(event.getMessage()));
        select(4);
        Emu.key(-5);
        assertTrue(log.toString(), log.toString().contains("http://wap.games.example/gameIndex.asp"));
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void f_mapKeyCodesFoldTheNumberPad() {
        // mapKeyCode turns -11 into -7 and leaves 53 alone; foldNumberPadKey maps keys '2', '8',
        // '4', '6', '5' and '*' (42) onto -1 to -5 and -1, and -6 onto -5.
        assertEquals(-7, GameCanvas.mapKeyCode(-11));
        assertEquals(53, GameCanvas.mapKeyCode(53));
        int[][] folds = {{50, -1}, {56, -2}, {52, -3}, {54, -4}, {53, -5}, {-6, -5}, {-5, -5}, {-7, -7}, {42, -1}};
        for (int[] f : folds) {
            assertEquals("key " + f[0], f[1], GameCanvas.foldNumberPadKey(f[0]));
        }
    }

    @Test
    public void g_wrapTextBreaksAtWidthAndNewlines() {
        // At a width of three glyphs only two fit per line, a newline always breaks, and a lone
        // newline yields two empty lines.
        int w = GameCanvas.largeFont.charWidth('中');
        String[] lines = GameCanvas.wrapText("中中中中\n中", w * 3);
        assertArrayEquals(new String[] {"中中", "中中", "中"}, lines);
        assertArrayEquals(new String[] {"", ""}, GameCanvas.wrapText("\n", 100));
    }

    @Test
    public void h_highScoresRoundTripThroughTheRecordStore() throws Exception {
        int[] scores = (int[]) Emu.get(game, "scores");
        int[][] grid = (int[][]) Emu.get(game, "nameLetters");
        // Row 1's score and its letter 3 are changed, saved, zeroed in memory and reloaded; the
        // saved values must come back.
        scores[1] = 4321;
        grid[1][3] = 7;
        game.saveHighScores();
        scores[1] = 0;
        grid[1][3] = 0;
        game.loadHighScores();
        assertEquals(4321, scores[1]);
        assertEquals(7, grid[1][3]);
    }

    @Test
    public void i_soundQuestionNoTurnsSoundOff() {
        // Forcing state 102 brings the sound question back; -7 answers no, turning sound off and
        // moving to state 5, and a second -7 reaches the menu.
        GameCanvas.gameState = 102;
        Emu.key(-7);
        assertEquals(0, GameCanvas.soundSetting);
        assertEquals(5, GameCanvas.gameState);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void y_newGameStoryPagesLeadToTheFirstStage() {
        // Fire on entry 0 starts a new game: the story state 105, whose row count matches the
        // first battle text wrapped at 205 pixels.
        Emu.key(-5);
        assertEquals(105, GameCanvas.gameState);
        assertEquals(GameCanvas.wrapText(GameCanvas.battleTexts[0], 205).length, GameCanvas.messageRows);
        int pages = 0;
        // At most 40 presses; the count must end above the number of battle texts.
        while (GameCanvas.gameState == 105 && pages++ < 40) {
            Emu.key(-5);
        }
        assertTrue("every story line was shown", pages > GameCanvas.battleTexts.length);
        Emu.until(() -> GameCanvas.gameState == 6, 10000);
        assertNotNull(GameCanvas.hero);
        // Back to the menu through the pause menu's last entry.
        Emu.key(-6);
        assertEquals(11, GameCanvas.gameState);
        for (int i = 0; i < 3; i++) {
            Emu.key(-2);
        }
        Emu.key(-5);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void z_exitSavesScoresAndEndsTheMidlet() throws Exception {
        int[] scores = (int[]) Emu.get(game, "scores");
        // The lowest score becomes 123 before exit; the saved "HiScore" record holds it as the
        // big-endian int at bytes 16 to 19, slot 4 at 4 bytes per score.
        scores[4] = 123;
        select(5);
        Emu.key(-5);
        Emu.until(() -> MIDletBridge.getMIDletContext(ARPGMIDlet.instance) == null, 3000);
        RecordStore store = RecordStore.openRecordStore("HiScore", false);
        byte[] record = store.getRecord(GameCanvas.recordId);
        assertEquals(123, ((record[16] & 0xFF) << 24) | ((record[17] & 0xFF) << 16) | ((record[18] & 0xFF) << 8) | (record[19] & 0xFF));
    }
}
