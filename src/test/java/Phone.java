import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet duke in MicroEmulator's headless phone, in the test's own JVM, and drives it
 * as a user does: commands through the current screen, keys and frames through the canvas.
 */
final class Phone {
    static final String MAIN_MENU = "New, Load, Reset, Options, Help, Credits, Exit, ";
    static duke midlet;
    /** The canvas starts this far down the phone's screen image, below its status bar. */
    private static final int CANVAS_TOP = 22;
    private static DukeCanvas driven;

    /** Starts the phone with the given descriptor; the first use of the phone starts it with the build's. */
    static void start(String jad) {
        // The system class loader puts the game's classes in the test's loader, so tests read and
        // set its statics directly.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "duke"});
        midlet = (duke) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Waits until the phone has shown what the game set current: showing one screen queues the
     * hiding of the other, so the queue is passed three times.
     */
    static Displayable current() {
        if (midlet == null) {
            start("target/duke.jad");
        }
        Display display = Display.getDisplay(midlet);
        for (int pass = 0; pass < 3; pass++) {
            final boolean[] done = new boolean[1];
            display.callSerially(new Runnable() {
                public void run() {
                    // done is both lock and flag, so a run that finishes before the wait below
                    // begins is still seen.
                    synchronized (done) {
                        done[0] = true;
                        done.notify();
                    }
                }
            });
            synchronized (done) {
                try {
                    // Each pass waits at most 50 × 100 ms, about 5 seconds, and a timeout ends the
                    // pass without failing.
                    for (int i = 0; i < 50 && !done[0]; i++) {
                        done.wait(100);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return display.getCurrent();
    }

    /** The canvas on screen, its own frame thread stopped so that the test paints each frame. */
    static DukeCanvas canvas() {
        DukeCanvas canvas = (DukeCanvas) current();
        // Only a canvas not yet driven needs its thread stopped.
        if (canvas != driven) {
            stopFrameThread(canvas);
            driven = canvas;
        }
        return canvas;
    }

    static void stopFrameThread(DukeCanvas canvas) {
        // This waits with no bound until no thread is inside DukeCanvas.run, then clears stopped
        // so the game is not left stopped.
        canvas.stopped = true;
        while (frameThreadRuns()) {
            sleep(20);
        }
        canvas.stopped = false;
    }

    private static boolean frameThreadRuns() {
        // Matching is by class and method name on every live thread, so a run of any DukeCanvas
        // counts.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("DukeCanvas") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Frames as the canvas's own thread makes them: the phone paints each one. */
    static void frames(int count) {
        DukeCanvas canvas = canvas();
        for (int i = 0; i < count; i++) {
            // serviceRepaints blocks until the pending paint is done, so each pass makes exactly
            // one frame.
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    static void press(int key) {
        // Down and up are sent with no frame between them; hold keeps a key down across frames.
        canvas().keyPressed(key);
        canvas().keyReleased(key);
    }

    /** Holds the key down for the given number of frames. */
    static void hold(int key, int count) {
        canvas().keyPressed(key);
        frames(count);
        canvas().keyReleased(key);
    }

    /** The main menu, reached from the intro on the first call and through resetGame later. */
    static List menu() {
        if (current() instanceof DukeCanvas && GameState.introMode == 1) {
            // The 200-frame bound covers the four intro screens of about 21 frames each, some 84
            // in all.
            for (int i = 0; i < 200 && current() instanceof Canvas; i++) {
                frames(1);
            }
        } else {
            midlet.resetGame();
        }
        return (List) current();
    }

    static void command(String label) {
        Displayable screen = current();
        for (Object c : commands(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                // A canvas handles its own commands, while the other screens send theirs to the
                // MIDlet.
                if (screen instanceof DukeCanvas) {
                    ((DukeCanvas) screen).commandAction((Command) c, screen);
                } else {
                    midlet.commandAction((Command) c, screen);
                }
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    static Vector commands(Displayable screen) {
        try {
            // Displayable offers no public list of its commands, so MicroEmulator's getCommands is
            // reached by reflection.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String labels(Displayable screen) {
        String s = "";
        for (Object c : commands(screen)) {
            s += ((Command) c).getLabel() + " ";
        }
        // Labels are joined by single spaces in the order they were added, for example "Gun
        // Pause".
        return s.trim();
    }

    /** Picks an entry of the current list with its select command. */
    static void choose(String entry, String select) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // Selecting the entry first makes the list's selected index the one the command
                // reads.
                list.setSelectedIndex(i, true);
                command(select);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + entries(list));
    }

    static String entries(List list) {
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            // Every entry, the last included, is followed by ", ", which is how MAIN_MENU is
            // written.
            s += list.getString(i) + ", ";
        }
        return s;
    }

    static String shownEntries() {
        return entries((List) current());
    }

    static String formText() {
        Form form = (Form) current();
        // The form's first item must be a StringItem.
        return ((StringItem) form.get(0)).getText();
    }

    /** New, the difficulty, Play, then 6 skips the title: stage 1 in play. */
    static DukeCanvas newGame(String difficulty) {
        menu();
        choose("New", "Select");
        choose(difficulty, "Play");
        press(Canvas.KEY_NUM6);
        // One frame after the skip is needed before the title gives way to play.
        frames(1);
        return canvas();
    }

    /** Five times *, then 0, # and 0. */
    static void unlock() {
        for (int i = 0; i < 5; i++) {
            press(Canvas.KEY_STAR);
        }
        press(Canvas.KEY_NUM0);
        press(Canvas.KEY_POUND);
        press(Canvas.KEY_NUM0);
    }

    /** Lays a pickup of the given kind on the player, in the given slot of the stage's foe pool. */
    static EnemyPool drop(int slot, int kind) {
        EnemyPool foes = WeaponTable.foes;
        // State 0 leaves the pickup lying on the ground and timer 0 keeps it from vanishing, so
        // the next frame picks it up.
        foes.pickupKind[slot] = (byte) kind;
        foes.pickupState[slot] = 0;
        foes.pickupX[slot] = Player.x;
        foes.pickupY[slot] = Player.y;
        foes.pickupTimers[slot] = 0;
        return foes;
    }

    static byte[] record() {
        try {
            // With create set to true a missing store is made empty, and getRecord(1) then throws.
            RecordStore store = RecordStore.openRecordStore("DUKEREC", true);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A random source that always rolls the same value, for foes that move and drop the same way. */
    static Random fixed(final int roll) {
        return new Random() {
            // Only nextInt() is overridden, so nextInt(n) and the other methods still give real
            // random values.
            public int nextInt() {
                return roll;
            }
        };
    }

    /** A pixel of the phone's screen, the canvas's top left at (0, 0). */
    static int pixel(int x, int y) {
        try {
            Object display = DeviceFactory.getDevice().getDeviceDisplay();
            // The display's context field is private and is read by reflection.
            Field context = display.getClass().getDeclaredField("context");
            context.setAccessible(true);
            NoUiDisplayComponent component = (NoUiDisplayComponent) ((EmulatorContext) context.get(display)).getDisplayComponent();
            int[] rgb = new int[1];
            // CANVAS_TOP turns canvas coordinates into screen image coordinates, so canvas (5, 5)
            // is image (5, 27).
            component.getDisplayImage().getRGB(rgb, 0, 1, x, y + CANVAS_TOP, 1, 1);
            // Alpha is masked off so that colours compare as 0xRRGGBB.
            return rgb[0] & 0xffffff;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
