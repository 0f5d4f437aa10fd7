/*
 * Checks the script engine's parsing and evaluation: tokens, arguments after a one-character
 * command, conditions with && and ||, assignments, and a whole script loaded from a written pack.
 * Each test starts with empty variable slots and a new four-slot variables array.
 */
import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** The stage-script engine's rules, on the running game. */
public class ScriptTest {
    private GameCanvas game;

    @Before
    public void freshVariables() {
        game = Emu.start();
        Emu.set(game, "nextVariableSlot", 0);
        Emu.set(game, "variableCount", 0);
        GameCanvas.variables = new Panel[4];
    }

    @Test
    public void fieldsAreCommaSeparatedAfterTheCommandCharacter() {
        assertEquals("b", GameCanvas.getToken("a,b,c,", 2, ","));
        assertEquals("c", GameCanvas.getToken("a,b,c", 3, ","));
        // Arguments start after the one-character command, and a space before the first one is
        // skipped. A bare command yields null.
        assertEquals("/m0.map", game.getArgText("3 /m0.map,/tile.png", 1));
        assertEquals("/tile.png", game.getArgText("3/m0.map,/tile.png", 2));
        assertNull(game.getArgText("7", 1));
        // getArgInt resolves a name to its variable's value, ignoring case, so HP reads hp's 12. A
        // plain number is read as it stands, even after a space.
        game.executeCommand("?hp,12");
        assertEquals(12, game.getArgInt("4HP,3", 1));
        assertEquals(3, game.getArgInt("4hp,3", 2));
        assertEquals("a space after the comma", 3, game.getArgInt("4hp, 3", 2));
    }

    @Test
    public void conditionsCompareAVariableWithAVariableOrANumber() {
        game.executeCommand("?a,5");
        game.executeCommand("?b,7");
        assertTrue(game.evalCondition("a<b"));
        assertFalse(game.evalCondition("b<a"));
        assertTrue(game.evalCondition("a=5"));
        assertTrue(game.evalCondition("b>6"));
        assertTrue(game.evalCondition("a!6"));
        assertFalse(game.evalCondition("a!5"));
        // ] means at least and [ means at most, so with a = 5 both a]5 and a[5 hold.
        assertTrue(game.evalCondition("a]5"));
        assertFalse(game.evalCondition("a]6"));
        assertTrue(game.evalCondition("a[5"));
        assertFalse(game.evalCondition("b[6"));
        assertTrue("a missing variable reads -1", game.evalCondition("zz=-1"));
        assertFalse("no operator", game.evalCondition("a"));
        game.executeCommand("?m,-1");
        assertTrue("a variable holding -1", game.evalCondition("a>m"));
        assertTrue(game.evalExpression("a=5 && b=7"));
        assertFalse(game.evalExpression("a=5 && b=8"));
        assertTrue(game.evalExpression("a=4 || b=7"));
        assertFalse(game.evalExpression("a=4 || b=8"));
    }

    @Test
    public void assignmentsTakeOneOperatorAndDivisionByZeroGivesZero() {
        game.executeCommand("?x,0");
        game.executeCommand("?y,6");
        game.executeCommand("?m,-1");
        // With y = 6 and m = -1: y/4 truncates to 1, y%4 is 2, and a zero divisor for / or %
        // stores 0. Y finds y.
        String[][] cases = {{":x=m+1", "0"}, {":x=y+4", "10"}, {":x=y-10", "-4"}, {":x=y*3", "18"},
            {":x=y/4", "1"}, {":x=y%4", "2"}, {":x=y/0", "0"}, {":x=9", "9"}, {":x=Y%0", "0"}, {":x=y", "6"}};
        for (String[] c : cases) {
            game.executeCommand(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), game.getVariableValue("x"));
        }
    }

    @Test
    public void aScriptRunsALinePerFrameWithLabelsAndSkippedBlocks() throws Exception {
        // a = 7 passes the first condition, so b becomes 14. a < 5 fails, so its block up to < is
        // skipped. =SKIP jumps to skip: past c = 2, a drops to 6, and > ends the script before c =
        // 3.
        Packs.write("t2.pak", new String[] {"/t.s"}, new byte[][] {Packs.script(
            "?a,7", "?b,0", "?c,0",
            ";a>5 && b=0", ":b=a*2", "<",
            ";a<5", ":b=99", ":c=1", "<",
            "=SKIP", ":c=2",
            "skip:", ":a=a-1", ">", ":c=3")});
        Emu.scriptIdle();
        Emu.invoke("loadScriptText", new Archive("/t2.pak"), "/t.s");
        Emu.until(() -> GameCanvas.scriptState == 5, 5000);
        assertEquals(6, game.getVariableValue("a"));
        assertEquals(14, game.getVariableValue("b"));
        assertEquals("the false block and the lines after the jump and the end are skipped", 0, game.getVariableValue("c"));
    }
}
