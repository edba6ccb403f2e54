/*
 * Boots the game through Emulator.start and checks that the running MIDlet is a MyMidlet. It then
 * samples the GameScreen frame counter one second apart to show that painting goes on, confirms
 * that title state 10 holds, and scans the captured output for exceptions.
 */
package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Emulator;
import unnamed.GameScreen;

/**
 * J1: the MIDlet starts in the headless emulator, shows the two logos and reaches the title
 * menu (state 10), and keeps painting frames without an exception.
 */
public class StartTest {
    @Test
    public void startReachesTitleMenu() throws Exception {
        GameScreen game = Emulator.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet);
        int frames = game.frameCount;
        Thread.sleep(1000L);
        // In one second the counter must rise by more than 5, so a stalled paint loop fails here.
        assertTrue("frames go on", game.frameCount > frames + 5);
        assertEquals(10, game.getState());
        Emulator.assertNoException();
    }
}
