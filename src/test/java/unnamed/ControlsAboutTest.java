/*
 * Moves the title cursor two entries down to open the controls screen, checks one painted pixel,
 * and goes back with the right soft key. It then moves four entries down to open the about screen.
 * The screens change over several frames, so the menu's private state and subState fields are
 * polled by reflection. Each pixel is read from a fresh frame painted into an off-screen image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J4: title entries 2 and 4 show the controls and about screens; right soft goes back to the menu. */
public class ControlsAboutTest {
    @Test
    public void controlsAndAboutShowAndGoBack() throws Exception {
        GameScreen game = Emulator.start();
        Object menu = Emulator.get(game, "titleMenu");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitInt(menu, "state", MenuScreen.SELECT_OPERATION, 5000L);
        assertEquals("caozuo.png", 0x5A463C, Emulator.pixel(game, 120, 160));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(MenuScreen.SLIDING_MENU, Emulator.getInt(menu, "state"));
        // The menu slides back in, and keys are sent only once subState is CARTS_MENU again.
        Emulator.waitInt(menu, "subState", MenuScreen.CARTS_MENU, 5000L);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitInt(menu, "state", MenuScreen.CHECK_ABOUT, 5000L);
        assertEquals("about.png", 0x3C465A, Emulator.pixel(game, 120, 160));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(MenuScreen.SLIDING_MENU, Emulator.getInt(menu, "state"));
        Emulator.assertNoException();
    }
}
