import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts ARPGMIDlet once per JVM in MicroEmulator's headless mode (surefire forks a JVM per test
 * class). The system class loader loads the game, so tests see its static state, and keys go
 * through the emulator's event queue as a player's would.
 */
public class Emu {
    private static boolean started;

    public static synchronized GameCanvas start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                    "--usesystemclassloader", "ARPGMIDlet"});
        }
        until(() -> Display.getDisplay(ARPGMIDlet.instance).getCurrent() != null, 5000);
        return (GameCanvas) Display.getDisplay(ARPGMIDlet.instance).getCurrent();
    }

    /** Starts the game and answers the start-up screens like a player, up to the main menu. */
    public static GameCanvas menu() {
        GameCanvas game = start();
        if (GameCanvas.gameState == 1 || GameCanvas.gameState == 101) {
            until(() -> GameCanvas.gameState == 102, 20000);
        }
        if (GameCanvas.gameState == 102) {
            key(-7);
        }
        if (GameCanvas.gameState == 5) {
            key(-7);
        }
        return game;
    }

    /** New game from the menu, story skipped, up to stage play. */
    public static GameCanvas play() {
        GameCanvas game = menu();
        key(53);
        until(() -> GameCanvas.gameState == 105, 3000);
        key(-7);
        until(() -> GameCanvas.gameState == 6, 10000);
        return game;
    }

    public static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Presses and releases a key, leaving the game loop time to take the press. */
    public static void key(int code) {
        press(code);
        frames(3);
        release(code);
        frames(2);
    }

    /** Holds a key down for the given number of frames. */
    public static void hold(int code, int count) {
        press(code);
        frames(count);
        release(code);
        frames(2);
    }

    /** Waits for the game loop to run the given number of frames (each frame changes frameTimer). */
    public static void frames(int count) {
        long deadline = System.currentTimeMillis() + 400L * count + 2000;
        int last = GameCanvas.frameTimer;
        for (int seen = 0; seen < count && System.currentTimeMillis() < deadline; ) {
            pause(2);
            if (GameCanvas.frameTimer != last) {
                last = GameCanvas.frameTimer;
                seen++;
            }
        }
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out in gameState " + GameCanvas.gameState);
            }
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    /** Reads a private field of the game. */
    public static Object get(Object target, String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls a private method of the game, found by name. It runs on the display's event thread
     * (callSerially), which also paints, so no paint sees the call half done: the game loop waits
     * for each paint to end, and a paint that fails on half-set state stops the loop for good.
     */
    public static void invoke(String name, Object... args) {
        GameCanvas game = start();
        AtomicReference<Object> outcome = new AtomicReference<>();
        Display.getDisplay(ARPGMIDlet.instance).callSerially(() -> {
            try {
                for (Method m : GameCanvas.class.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        m.invoke(game, args);
                        outcome.set(name);
                        return;
                    }
                }
                throw new NoSuchMethodException(name);
            } catch (ReflectiveOperationException e) {
                outcome.set(new RuntimeException(e));
            }
        });
        until(() -> outcome.get() != null, 10000);
        if (outcome.get() instanceof RuntimeException) {
            throw (RuntimeException) outcome.get();
        }
    }

    /**
     * Waits until the script engine is idle, as the game requires before it starts a stage or a
     * script (tapCell): no script running (advanceScript runs lines only while scriptState is 3) and not
     * busy. The frame in which the last script ended is let finish too, since that end clears the
     * script lines and would clear the ones a test loads next.
     */
    public static void scriptIdle() {
        until(() -> GameCanvas.scriptState != 3 && !(Boolean) get(null, "isBusy"), 10000);
        frames(1);
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
