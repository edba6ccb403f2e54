/*
 * Reaches the title's sound screen by moving the title menu down three rows and pressing fire. It
 * then checks that each left-soft press flips game.soundEnabled and changes the colour of the
 * indicator pixel at (120, 160) to match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J5: the title's sound screen shows sound on or off and left soft turns
 * the music on and off (this machine may have no sound device, so the music itself isn't heard). */
public class SoundTest {
    /**
     * Expected RGB values of the indicator pixel, compared with what Emulator.pixel returns.
     */
    private static final int ON = 0x28A028, OFF = 0xA02828;

    @Test
    public void soundScreenTogglesMusic() throws Exception {
        GameScreen game = Emulator.start();
        Object menu = Emulator.get(game, "titleMenu");
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        // Waits up to 5 s for the menu state CHECK_QUESTS, which the assertions below treat as the
        // sound screen; sound starts off.
        Emulator.waitInt(menu, "state", MenuScreen.CHECK_QUESTS, 5000L);
        assertFalse(game.soundEnabled);
        assertEquals(OFF, Emulator.pixel(game, 120, 160));
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(game.soundEnabled);
        assertEquals(ON, Emulator.pixel(game, 120, 160));
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(game.soundEnabled);
        assertEquals(OFF, Emulator.pixel(game, 120, 160));
        Emulator.assertNoException();
    }
}
