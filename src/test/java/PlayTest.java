/*
 * Starts a new game from the menu with the fire key (-5) and right soft (-7), waits for play state
 * 6, then checks stage 0: the hero is in slot 0, six index-1 enemies sit on fixed cells, and only
 * the first two are awake. It then forces the results screen twice and checks that the next
 * chapters open on stages 3 and 7.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class PlayTest {
    @Test
    public void aNewGameLoadsStageZeroAndTheChaptersStartAtStagesThreeAndSeven() {
        GameCanvas game = Emu.menu();
        Emu.key(-5);
        assertEquals(105, GameCanvas.gameState);
        Emu.key(-7);
        assertEquals("loading screen", 9, GameCanvas.gameState);
        Emu.until(() -> GameCanvas.gameState == 6, 10000);
        assertEquals(0, GameCanvas.variables[2].value);
        assertSame(GameCanvas.hero, GameCanvas.actors[0]);
        assertEquals(7, GameCanvas.actorCount);
        // Each pair is a column and a row. The actor is placed at column * 16 and (row + 7) * 16,
        // so {8, 3} gives (128, 160).
        int[][] cells = {{8, 3}, {9, 2}, {10, 4}, {11, 3}, {12, 2}, {13, 4}};
        for (int i = 1; i <= 6; i++) {
            Actor a = GameCanvas.actors[i];
            assertEquals(1, a.index);
            assertEquals(i, a.id);
            assertEquals(cells[i - 1][0] * 16, a.posX);
            assertEquals((cells[i - 1][1] + 7) * 16, a.posY);
            assertEquals("two awake", i <= 2, a.active);
        }
        assertEquals(101, GameCanvas.effects[0].type);
        assertEquals(102, GameCanvas.effects[1].type);
        assertEquals(5, GameCanvas.bulletCount);
        int x = GameCanvas.hero.posX;
        Emu.frames(6);
        assertTrue("the hero walks in", GameCanvas.hero.posX > x);

        // A won boss fight's results screen starts the next chapter (chapter = level + 1).
        for (int stage : new int[] {3, 7}) {
            Emu.until(() -> GameCanvas.hero.animId == 0, 3000);
            GameCanvas.gameState = 106;
            Emu.key(-5);
            Emu.until(() -> GameCanvas.gameState == 6, 10000);
            assertEquals(stage, GameCanvas.variables[2].value);
            assertEquals(stage == 3 ? 2 : 1, GameCanvas.actors[1].index);
            assertEquals(7, GameCanvas.actorCount);
        }
    }
}
