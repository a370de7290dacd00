import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start does in a window.
 * The game's own loop is held while it sleeps between two frames, so that a test steps each frame
 * itself: the repaint that the loop asks for, painted by the host through the canvas, and keys that
 * the host hands to the canvas.
 */
class Phone {
    static final String SHIPPED = "roadfighter.jad";
    static final String PAID = "src/test/resources/paid.jad";
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * The host catches what a paint throws and prints it, so what it prints is kept here: a trace
     * whose first frame is the game's own is a frame that failed.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static final Pattern GAME_THREW = Pattern.compile("\\n\\S[^\\n]*\\n\\s+at roadfighter");

    static {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    final MIDlet midlet;
    final Canvas canvas;
    final Thread loop;
    private int steering;

    /** Starts the MIDlet with the descriptor at this path, and holds it on its first screen. */
    Phone(String descriptor) throws InterruptedException {
        start(descriptor);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (Canvas) field(midlet, "canvas");
        loop = (Thread) field(midlet, "gameThread");
        for (int waits = 0; waits < 3000 && !canvas.isShown(); waits++) {
            Thread.sleep(10);
        }
        hold();
    }

    static void start(String descriptor) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "roadfighter", "--propertiesjad", descriptor});
    }

    /** A paid copy stepped to the main menu. */
    static Phone atMenu() throws InterruptedException {
        Phone phone = new Phone(PAID);
        phone.until(2, 100);
        return phone;
    }

    /** A paid copy that has started stage 1 from the menu and is driving. */
    static Phone race() throws InterruptedException {
        Phone phone = atMenu();
        phone.press(FIRE);
        phone.until(7, 200);
        return phone;
    }

    /** Holds the game's loop in its sleep between two frames. */
    @SuppressWarnings("removal")
    void hold() throws InterruptedException {
        for (int tries = 0; tries < 1000; tries++) {
            if (sleeping()) {
                loop.suspend();
                if (sleeping()) {
                    return;
                }
                loop.resume();
            }
            Thread.sleep(1);
        }
        throw new AssertionError("the game's loop never slept");
    }

    private boolean sleeping() {
        StackTraceElement[] stack = loop.getStackTrace();
        return stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getMethodName().equals("run");
    }

    /** Lets the game's own loop run again. */
    @SuppressWarnings("removal")
    void release() {
        loop.resume();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** One frame: the repaint that the game's loop asks for, painted by the host. */
    void frame() {
        canvas.repaint();
        canvas.serviceRepaints();
        String text;
        synchronized (printed) {
            text = "\n" + printed;
            printed.reset();
        }
        assertFalse("a frame threw:" + text, GAME_THREW.matcher(text).find());
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Steps frames until the condition holds, at most limit of them. */
    void until(BooleanSupplier condition, int limit, String what) {
        stepUntil(this::frame, condition, limit, what);
    }

    private static void stepUntil(Runnable step, BooleanSupplier condition, int limit, String what) {
        for (int i = 0; i < limit && !condition.getAsBoolean(); i++) {
            step.run();
        }
        assertTrue(what + " within " + limit + " frames", condition.getAsBoolean());
    }

    /** Waits, with the frames held, for what the host does on its own threads. */
    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        for (int waits = 0; waits < 500 && !condition.getAsBoolean(); waits++) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    void until(int state, int limit) {
        until(() -> state() == state, limit, "state " + state + " (now " + state() + ")");
    }

    void keyDown(int key) {
        display().keyPressed(key);
    }

    void keyUp(int key) {
        display().keyReleased(key);
    }

    /** Presses and lets go of a key, then steps one frame. */
    void press(int key) {
        keyDown(key);
        keyUp(key);
        frame();
    }

    /**
     * One frame of driving as a player would: keep to the lane at x 40 unless bumped, take the top
     * gear by hand once the low one is full, and the low gear when stuck in the top one.
     */
    void drive() {
        if (state() == 7 && !flag("finished")) {
            int x = num("playerX");
            int want = flag("leftHit") || flag("rightHit") || flag("spinning") ? 0 : x > 42 ? LEFT : x < 38 ? RIGHT : 0;
            if (want != steering) {
                if (steering != 0) {
                    keyUp(steering);
                }
                if (want != 0) {
                    keyDown(want);
                }
                steering = want;
            }
            if (flag("gearShifted") && num("speedCap") == 16 && num("speed") >= 16) {
                keyDown(UP);
                keyUp(UP);
            } else if (num("speedCap") == 32 && num("speed") == 0) {
                keyDown(DOWN);
                keyUp(DOWN);
            }
        } else if (steering != 0) {
            keyUp(steering);
            steering = 0;
        }
        frame();
    }

    /** Drives until the condition holds, at most limit frames. */
    void driveUntil(BooleanSupplier condition, int limit, String what) {
        stepUntil(this::drive, condition, limit, what);
    }

    int state() {
        return num("gameState");
    }

    int num(String name) {
        return ((Number) field(canvas, name)).intValue();
    }

    boolean flag(String name) {
        return (Boolean) field(canvas, name);
    }

    Object get(String name) {
        return field(canvas, name);
    }

    void set(String name, Object value) {
        try {
            find(canvas.getClass(), name).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Record 1 of a record store of the running MIDlet, or null if there is none. */
    static byte[] record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            return records.getNumRecords() == 0 ? null : records.getRecord(1);
        } finally {
            records.closeRecordStore();
        }
    }

    static void store(String store, byte[] data) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        records.addRecord(data, 0, data.length);
        records.closeRecordStore();
    }

    static Object field(Object owner, String name) {
        try {
            return find(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
