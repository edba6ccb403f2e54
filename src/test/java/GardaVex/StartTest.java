package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;

/**
 * J1: the MIDlet starts in the headless emulator, shows the two logos and reaches the title
 * menu (state 10), and keeps painting frames without an exception.
 */
public class StartTest {
    @Test
    public void startReachesTitleMenu() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream both = new PrintStream(log, true);
        System.setOut(both);
        System.setErr(both);
        try {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "240", "320", "GardaVex.MyMidlet"});
            assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet);
            long end = System.currentTimeMillis() + 20000L;
            while (MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50L);
            }
            GameCanvas canvas = (GameCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            Field field = GameCanvas.class.getDeclaredField("game");
            field.setAccessible(true);
            GameScreen game = (GameScreen) field.get(canvas);

            assertEquals("splash first", 0, game.getState());
            while (game.getState() != 10 && System.currentTimeMillis() < end) {
                Thread.sleep(100L);
            }
            assertEquals("title menu", 10, game.getState());
            int frames = game.frameCount;
            Thread.sleep(1000L);
            assertTrue("frames go on", game.frameCount > frames + 5);
            assertEquals(10, game.getState());
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String printed = log.toString("UTF-8");
        out.print(printed);
        // A machine without a sound device can't open the MIDI line; the emulator reports that.
        String[] lines = printed.split("\n");
        for (int i = 0; i < lines.length; i++) {
            boolean noSoundDevice = lines[i].indexOf("MidiUnavailableException") >= 0
                    || lines[i].indexOf("SourceDataLine") >= 0;
            assertFalse(printed, lines[i].indexOf("Exception") >= 0 && !noSoundDevice);
        }
    }
}
