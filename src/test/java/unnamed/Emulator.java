/*
 * Test helper shared by the UI tests. start destroys any running MIDlet and routes System.out and
 * System.err through a Tee into an in-memory log. It then launches MyMidlet in the headless
 * MicroEmulator at 240 by 320 and takes the GameScreen from the current canvas's private game
 * field. After that, press, hold and walkTo send key events through the display. The wait methods
 * poll the game state or a private field until a deadline and then assert. pixel paints a fresh
 * frame off-screen, and assertNoException scans everything printed since the last start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GardaVex.MyMidlet in the headless MicroEmulator, as host.md describes, and drives it by
 * keys as a player does. Everything the game prints is kept, to check for exceptions.
 */
public final class Emulator {
    /**
     * Negative key codes as the display receives them. Tests also pass plain characters such as
     * '1' as codes.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Shared across tests. start resets it, so each check sees only output printed since its own
     * start.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** Starts the MIDlet and waits for the title menu (state 10) to rest; returns its GameScreen. */
    public static GameScreen start() throws Exception {
        // A previous test's MIDlet is destroyed first, so the new launch does not run beside it.
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        log.reset();
        // Autoflush is on so each line reaches the log as soon as it is printed.
        PrintStream both = new PrintStream(new Tee(System.out, log), true);
        System.setOut(both);
        System.setErr(both);
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "GardaVex.MyMidlet"});
        // One 20 s budget covers the display appearing. The titleMenu loop below allows 20 s past
        // that same deadline.
        long end = System.currentTimeMillis() + 20000L;
        while (display().getCurrent() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        Displayable canvas = display().getCurrent();
        // The canvas keeps its GameScreen in a private field named game, which is read by
        // reflection.
        Field field = canvas.getClass().getDeclaredField("game");
        field.setAccessible(true);
        GameScreen game = (GameScreen) field.get(canvas);
        waitState(game, 10, 20000L);
        // The splash sets state 10 just before initGame builds the title menu.
        while (get(game, "titleMenu") == null && System.currentTimeMillis() < end + 20000L) {
            Thread.sleep(20L);
        }
        waitInt(get(game, "titleMenu"), "subState", MenuScreen.CARTS_MENU, 5000L);
        return game;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    public static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        // 60 ms down and 140 ms after release, so each press costs about 200 ms of game time.
        Thread.sleep(60L);
        display().keyReleased(key);
        Thread.sleep(140L);
    }

    /** Holds a key down for ms milliseconds. */
    public static void hold(int key, long ms) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(100L);
    }

    /** Walks the hero by the arrow keys to the tile at this column and row, across and then down or up. */
    public static void walkTo(GameScreen game, int column, int row) throws InterruptedException {
        // Moves across first, then down or up, so the path must be clear along that L shape. Tiles
        // are 16 pixels.
        walk(game, true, column * 16);
        walk(game, false, row * 16);
    }

    private static void walk(GameScreen game, boolean across, int target) throws InterruptedException {
        Actor hero = game.actors[0];
        int start = across ? hero.getPixelX() : hero.getPixelY();
        if (start == target) {
            return;
        }
        // The direction comes from the sign of the distance; for example, from x 32 to 160 it
        // presses RIGHT.
        int key = across ? (start < target ? RIGHT : LEFT) : (start < target ? DOWN : UP);
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 10000L;
        int at = start;
        // Polls every 2 ms and releases the key once the target is reached or passed. A blocked
        // hero simply stops at the 10 s deadline, because walk never asserts.
        while ((start < target ? at < target : at > target) && System.currentTimeMillis() < end) {
            Thread.sleep(2L);
            at = across ? hero.getPixelX() : hero.getPixelY();
        }
        display().keyReleased(key);
        Thread.sleep(150L);
    }

    /** Waits until the game is in this state, failing after ms milliseconds. */
    public static void waitState(GameScreen game, int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (game.getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        // Once the deadline passes, the assert reports the state actually reached.
        assertEquals("game state", state, game.getState());
    }

    /** A private field of the game's objects, read as the screen shows it. */
    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static int getInt(Object owner, String name) throws Exception {
        // Throws ClassCastException unless the field holds an int boxed as Integer.
        return ((Integer) get(owner, name)).intValue();
    }

    /** Waits until a private int field has this value, failing after ms milliseconds. */
    public static void waitInt(Object owner, String name, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (getInt(owner, name) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertEquals(name, value, getInt(owner, name));
    }

    /** The colour of one pixel of a frame the game paints now, 0xRRGGBB. */
    public static int pixel(GameScreen game, int x, int y) {
        Image frame = Image.createImage(240, 320);
        game.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Fails if anything the game printed is an exception (a missing sound device aside). */
    public static void assertNoException() {
        String printed = log.toString();
        // Lines are checked one by one, so a sound-device line can be excused. Any other line
        // mentioning Exception fails, with the whole log as the message.
        String[] lines = printed.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // A machine without a sound device can't open the MIDI line; the emulator reports that.
            boolean noSoundDevice = lines[i].indexOf("MidiUnavailableException") >= 0
                    || lines[i].indexOf("SourceDataLine") >= 0;
            assertFalse(printed, lines[i].indexOf("Exception") >= 0 && !noSoundDevice);
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Each byte goes to both the console and the log, so output stays visible while it is
         * captured.
         */
        public void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }
    }
}
