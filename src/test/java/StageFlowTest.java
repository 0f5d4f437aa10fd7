/*
 * Plays three stage transitions on one continuing game, in name order. First a stage-2 boss duel
 * leads into chapter 2. Next, stage 3 is cleared and the hero walks into stage 4. Last come
 * chapter 3's final boss, the ending text and high-score entry. Each test starts where the
 * previous one stopped.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage clears, boss duels and the story's end, played with the fire key. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageFlowTest {
    /** Holds position and attacks until the state changes from play. */
    static void fight(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.gameState == 6 && System.currentTimeMillis() < end) {
            Emu.key(-5);
            Emu.frames(3);
        }
        assertNotEquals("the fight ended", 6, GameCanvas.gameState);
    }

    /** Runs the next-stage script after the given stage, as the map's exit event does. */
    static void nextStageAfter(int stage) throws Exception {
        Emu.scriptIdle();
        GameCanvas.variables[2].value = stage;
        Emu.invoke("loadLevel", 0);
        // Both conditions are checked, so an earlier play state 6 is not taken for the new stage.
        Emu.until(() -> GameCanvas.gameState == 6 && GameCanvas.variables[2].value == stage + 1, 10000);
    }

    @Test
    public void a_aBossOpensTheDialogueAndItsDefeatLeadsToTheResults() throws Exception {
        Emu.play();
        nextStageAfter(1);
        // Stage 2 follows stage 1, and its slot 6 holds the boss of index 8. Its dialogue opens as
        // state 8, with the first page wrapped to 205 pixels.
        Actor boss = GameCanvas.actors[6];
        assertEquals(8, boss.index);
        Emu.until(() -> GameCanvas.gameState == 8, 5000);
        assertArrayEquals(GameCanvas.wrapText(GameCanvas.dialogTexts[0], 205), GameCanvas.messageLines);
        for (int i = 0; i < 20 && GameCanvas.gameState == 8; i++) {
            Emu.key(-5);
        }
        assertEquals("paged through the dialogue", 6, GameCanvas.gameState);
        fight(90000);
        assertEquals(30, GameCanvas.gameState);
        assertTrue(boss.health <= 0);
        Emu.until(() -> GameCanvas.gameState == 106, 20000);
        // Health is set to 1 so the fire key on the results screen can be seen refilling it. Stage
        // 3 then opens chapter 2.
        GameCanvas.hero.health = 1;
        Emu.key(-5);
        assertEquals("health is full again", GameCanvas.hero.maxHealth, GameCanvas.hero.health);
        Emu.until(() -> GameCanvas.gameState == 6, 10000);
        assertEquals("chapter 2 starts", 3, GameCanvas.variables[2].value);
    }

    @Test
    public void b_aClearedStageWalksToTheExitAndLoadsTheNext() {
        fight(90000);
        assertEquals(4, GameCanvas.gameState);
        Emu.until(() -> GameCanvas.gameState != 4, 30000);
        // In state 4 the hero walks by himself until the stage ends, and his column is then 42.
        assertEquals("the hero reached stage 3's exit column", 42, GameCanvas.hero.posX / 16);
        Emu.until(() -> GameCanvas.gameState == 6, 10000);
        assertEquals(4, GameCanvas.variables[2].value);
        assertEquals(2, GameCanvas.actors[1].index);
    }

    @Test
    public void c_theFinalBossEndsTheStoryAndTheScoreIsRanked() throws Exception {
        // Chapter 3 from chapter 2's results screen, then its last stage.
        GameCanvas.gameState = 106;
        Emu.key(-5);
        Emu.until(() -> GameCanvas.gameState == 6 && GameCanvas.variables[2].value == 7, 10000);
        nextStageAfter(8);
        assertEquals(9, GameCanvas.actors[6].index);
        Emu.until(() -> GameCanvas.gameState == 8, 5000);
        Emu.key(-7);
        assertEquals("right soft closes the dialogue", 6, GameCanvas.gameState);
        fight(90000);
        assertTrue("the final battle is won", GameCanvas.gameCompleted);
        Emu.until(() -> GameCanvas.gameState == 106, 20000);
        Emu.key(-5);
        assertEquals("the ending text", 109, GameCanvas.gameState);
        assertArrayEquals(GameCanvas.wrapText(GameCanvas.storyTexts[2], 230), GameCanvas.messageLines);
        Emu.key(-7);
        // After right soft on the ending text, the game is in state 40, editing the table slot
        // that holds the hero's score.
        GameCanvas game = Emu.start();
        assertEquals(40, GameCanvas.gameState);
        assertTrue("the score made the table", game.editing);
        assertEquals(GameCanvas.hero.score, ((int[]) Emu.get(game, "scores"))[game.editSlot]);
    }
}
