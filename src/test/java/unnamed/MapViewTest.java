/*
 * Opens the map view in two ways: key 7, and the left soft menu's second entry. It checks that the
 * view draws the hero's dot and closes back to the world state 30. The dot's screen position is
 * worked out from the scene size, so the pixel check follows whatever map is loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J9: key 7, or the left menu's second entry, shows the map view; again (or fire) closes it. */
public class MapViewTest {
    @Test
    public void keySevenAndLeftMenuOpenTheMapView() throws Exception {
        GameScreen game = WalkTest.newGame();
        Emulator.press('7');
        assertEquals(40, game.getState());
        assertTrue(game.screens[1].isActive());
        Actor hero = game.actors[0];
        // Map 2 fits the view in 10 px cells; the hero's dot is red.
        int cols = game.scene.getWidth() / 16, rows = game.scene.getHeight() / 16;
        // The cell is the largest size that fits all tiles in 220 by 260 px, and the grid is
        // centred across 240 px, below a 30 px top. For a 20 by 25 tile map, that gives min(11,
        // 10) = 10 px and left = (240 - 200) / 2 = 20.
        int cell = Math.min(220 / cols, 260 / rows);
        int left = (240 - cols * cell) / 2, top = 30 + (260 - rows * cell) / 2;
        // Map positions count 16 per tile, so multiplying by cell and dividing by 16 puts the dot
        // inside the hero's tile cell.
        assertEquals(0xFF0000, Emulator.pixel(game, left + hero.getMapX() * cell / 16, top + hero.getMapY() * cell / 16));
        Emulator.press('7');
        assertEquals(30, game.getState());
        assertFalse(game.screens[1].isActive());

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(game.screens[1].isActive());
        // Fire on the open map view closes it, just as key 7 does.
        Emulator.press(Emulator.FIRE);
        assertEquals(30, game.getState());
        Emulator.assertNoException();
    }
}
