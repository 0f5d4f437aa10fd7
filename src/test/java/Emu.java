import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts ARPGMIDlet once per JVM in MicroEmulator's headless mode, loaded by the system class
 * loader so tests see the game's own static state, and drives it with key codes.
 */
public class Emu {
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                    "--usesystemclassloader", "ARPGMIDlet"});
        }
    }

    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
