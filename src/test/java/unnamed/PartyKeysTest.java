/*
 * Checks that key 3 cycles the HUD through the party members that exist and that key 0 hides and
 * shows the HUD. The change is seen at the status panel's pixel at 25,5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J10: key 3 switches the character the HUD shows; key 0 hides and shows the HUD. */
public class PartyKeysTest {
    @Test
    public void keyThreeSwitchesAndKeyZeroHides() throws Exception {
        GameScreen game = WalkTest.newGame();
        Emulator.press('3');
        // With actors[1] still null, key 3 keeps index 0.
        assertEquals("alone, the hero stays shown", 0, game.messageBox.getActorIndex());
        // The companion who joins with quest 5.
        game.actors[1] = new Actor(1, game);
        // With actors[1] set, key 3 moves to 1, and the next press wraps back to 0.
        Emulator.press('3');
        assertEquals(1, game.messageBox.getActorIndex());
        Emulator.press('3');
        assertEquals(0, game.messageBox.getActorIndex());

        // The panel's pixel is recorded before hiding, so showing again can be compared against
        // it.
        int panel = Emulator.pixel(game, 25, 5);
        Emulator.press('0');
        assertFalse(game.messageBox.visible);
        assertTrue("the status panel is gone", Emulator.pixel(game, 25, 5) != panel);
        Emulator.press('0');
        assertEquals(panel, Emulator.pixel(game, 25, 5));
        Emulator.assertNoException();
    }
}
