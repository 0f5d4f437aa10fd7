/*
 * Follows startup from a fresh start. State 1 clears the screen to white, and the HiScore record
 * store exists. Music players are loaded by state 101. Left soft answers the sound question in
 * state 102 with yes and shows the title in state 5. Right soft then opens menu state 2 with six
 * menu images.
 */
import static org.junit.Assert.*;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StartupTest {
    @Test
    public void logoSplashesSoundQuestionTitleThenMenu() throws Exception {
        GameCanvas game = Emu.start();
        // State 1 clears the screen to white before the logo wipe.
        Emu.until(() -> GameCanvas.frameTimer > 3 && Emu.screen().getRGB(0, 0) == 0xFFFFFFFF, 5000);
        assertEquals(1, GameCanvas.gameState);
        // The constructor read the high-score store (a first run creates it).
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("HiScore"));
        Emu.until(() -> GameCanvas.gameState == 101, 15000);
        assertEquals("music is loaded at frame 4 of state 1", 5, GameCanvas.players.length);
        Emu.until(() -> GameCanvas.gameState == 102, 15000);
        Emu.key(-6);
        assertEquals("left soft answers yes: sound on", 1, GameCanvas.soundSetting);
        assertEquals(5, GameCanvas.gameState);
        assertNotNull(GameCanvas.titleImage);
        Emu.key(-7);
        assertEquals(2, GameCanvas.gameState);
        assertEquals(6, GameCanvas.menuImages.length);
    }
}
