import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
    @Test
    public void midletShowsTheCanvasAndItPaintsTheLogoScreen() {
        GameCanvas game = Emu.start();
        assertNotNull(game);
        // State 1 clears the screen to white before the logo wipe.
        Emu.until(() -> GameCanvas.battleRound > 3 && Emu.screen().getRGB(0, 0) == 0xFFFFFFFF, 5000);
        assertEquals(1, GameCanvas.gameState);
    }
}
