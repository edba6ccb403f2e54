/*
 * Walks through the world's soft-key menus. The left menu draws five rows with the first
 * highlighted, down moves the highlight, and right soft closes the menu. The right menu continues
 * the game, opens the sound screen (state 70) or returns to the title (state 10). From the title,
 * fire starts a new game into the intro (state 110). Highlights are checked by reading screen
 * pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J11: the left soft menu opens the five screens, the right soft menu continues, opens the sound
 * screen or goes back to the title, from where a new game starts again.
 */
public class MenusTest {
    /**
     * The colours Emulator.pixel must read on a plain row and on the highlighted row.
     */
    private static final int NORMAL = 0x465A8C, HIGHLIGHT = 0xC8A028;

    @Test
    public void softKeyMenusSelectAndClose() throws Exception {
        GameScreen game = WalkTest.newGame();
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(40, game.getState());
        // Five 20 px rows centred on the screen, the first highlighted.
        assertEquals(HIGHLIGHT, Emulator.pixel(game, 120, 120));
        assertEquals(NORMAL, Emulator.pixel(game, 120, 140));
        Emulator.press(Emulator.DOWN);
        assertEquals(HIGHLIGHT, Emulator.pixel(game, 120, 140));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(30, game.getState());

        Emulator.press(Emulator.RIGHT_SOFT);
        // Fire on the right menu's first entry continues the game and leaves the state at 30.
        Emulator.press(Emulator.FIRE);
        assertEquals("continue", 30, game.getState());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("sound screen", 70, game.getState());
        // Left soft turns the music on. Right soft then returns to the right menu rather than to
        // the world, and a further right soft closes it.
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("J5: the in-game sound screen turns the music on", game.soundEnabled);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back in the right menu", game.menuRight.isActive());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(30, game.getState());

        // Right soft, up and fire choose the back-to-title entry.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Back to the title: initGame runs before the state is set.
        Emulator.waitState(game, 10, 3000L);
        // The title takes keys only once its panel has slid in, so the test waits for CARTS_MENU
        // before pressing fire.
        Emulator.waitInt(Emulator.get(game, "titleMenu"), "subState", MenuScreen.CARTS_MENU, 5000L);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 110, 20000L);
        assertTrue(game.actors[0].isActive());
        Emulator.assertNoException();
    }
}
