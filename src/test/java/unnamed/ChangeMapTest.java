/*
 * Holds DOWN for fixed spans from the new game's map 2. The hero walks through its door into the
 * field (map 3) and then through the field's far door into map 5. Along the way the test checks
 * the scene's transition flag, mode, entry position and encounter flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J8: walking into a door loads the next map with its transition; the field leads to map 5. */
public class ChangeMapTest {
    @Test
    public void doorsLeadThroughTheFieldToMap5() throws Exception {
        GameScreen game = WalkTest.newGame();
        assertFalse(game.scene.transition.finished);
        Emulator.hold(Emulator.DOWN, 2600L);
        assertEquals("the door of map 2 leads to the field", 3, game.scene.getMapId());
        assertTrue("the change played", game.scene.transition.finished);
        assertEquals(0, game.scene.mode);
        // Eight tiles of 16 pixels: the hero must appear near the top edge of the field.
        assertTrue("set at the entry", game.actors[0].getPixelY() < 8 * 16);
        Emulator.hold(Emulator.DOWN, 4500L);
        assertEquals("the field's far door leads to map 5", 5, game.scene.getMapId());
        assertFalse("no monsters on the road", game.scene.encounter);
        Emulator.assertNoException();
    }
}
