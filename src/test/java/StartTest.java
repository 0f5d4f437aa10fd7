import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
    @Test
    public void startsAndPaints() throws Exception {
        Emu.start();
        Thread.sleep(1500);
        assertNotNull(ARPGMIDlet.instance);
        assertNotNull(Emu.screen());
        System.out.println("state " + GameCanvas.gameState + " round " + GameCanvas.battleRound);
    }
}
