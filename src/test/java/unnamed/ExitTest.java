/*
 * Starts the game, moves the title cursor UP once to reach the last entry, and fires. It then
 * polls for up to 5 s until the emulator's current MIDlet is no longer a MyMidlet, and checks the
 * output for exceptions.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import GardaVex.MyMidlet;

/** J6: title entry 5 ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameScreen game = Emulator.start();
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        long end = System.currentTimeMillis() + 5000L;
        while (MIDletBridge.getCurrentMIDlet() instanceof MyMidlet && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet);
        Emulator.assertNoException();
    }
}
