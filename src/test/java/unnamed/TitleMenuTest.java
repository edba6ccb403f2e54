/*
 * Starts the game, waits for the title panel to slide in, and moves its cursor to row 2, checking
 * that row's highlight colour. It then presses fire and expects the SHOW_MENU sub-state before the
 * menu settles in SELECT_OPERATION.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J2: the title panel slides in, up and down move the highlight, fire slides it out and opens the entry. */
public class TitleMenuTest {
    @Test
    public void menuSlidesInMovesAndOpensEntry() throws Exception {
        GameScreen game = Emulator.start();
        Object menu = Emulator.get(game, "titleMenu");
        // menuY reaching 0 within 1 s is taken as the slide-in being complete; presses made before
        // that are not relied on.
        Emulator.waitInt(menu, "menuY", 0, 1000L);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(2, ((Cursor) Emulator.get(menu, "cursor")).getValue());
        // The highlighted row (carts_2.png) is the third label.
        assertEquals(0xC8A028, Emulator.pixel(game, 150, 87 + 32 + 10));
        Emulator.press(Emulator.FIRE);
        assertEquals(MenuScreen.SHOW_MENU, Emulator.getInt(menu, "subState"));
        Emulator.waitInt(menu, "state", MenuScreen.SELECT_OPERATION, 5000L);
        Emulator.assertNoException();
    }
}
