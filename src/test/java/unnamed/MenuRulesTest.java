/*
 * Drives a MenuScreen by calling tick directly and reads its private menuY, subState and cursor by
 * reflection through Emulator. The panel's y grows by a step that starts at 4 and rises by 2 on
 * each tick. Keys leave the highlight alone until subState reaches CARTS_MENU.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The title menu's rules: how the panel slides, the highlight resting meanwhile. */
public class MenuRulesTest {
    private MenuScreen menu;

    /** Images need an emulated device; the emulator's own launcher brings one up. */
    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Before
    public void menu() {
        GameScreen game = new GameScreen(240, 320, null);
        game.initGame();
        menu = new MenuScreen(240, 320, null, game);
    }

    /**
     * Fields are looked up by name at run time, so a renamed field fails here rather than at
     * compile time.
     */
    private int get(String field) throws Exception {
        return Emulator.getInt(menu, field);
    }

    private int cursor() throws Exception {
        return ((Cursor) Emulator.get(menu, "cursor")).getValue();
    }

    /**
     * Ticks until subState reaches CARTS_MENU, at most 100 times so a stuck slide cannot loop
     * forever, then ticks once more before the caller reads menuY.
     */
    private void slideIn() throws Exception {
        for (int i = 0; i < 100 && get("subState") != MenuScreen.CARTS_MENU; i++) {
            menu.tick(0L);
        }
        menu.tick(0L);
    }

    @Test
    public void slideInSpeedsUpAndRestsAtTheTop() throws Exception {
        menu.pressDown();
        // The down press came while the panel was still sliding, so the cursor stays at 0.
        assertEquals("no highlight moves while sliding", 0, cursor());
        int y = get("menuY");
        // Steps of 4, 6, 8, 10 and 12 move menuY by 40 in total over five ticks.
        for (int step = 4; step < 14; step += 2) {
            menu.tick(0L);
            assertEquals(y + step, get("menuY"));
            y += step;
        }
        slideIn();
        // However far the step has grown, the slide ends with the panel resting at y 0.
        assertEquals(0, get("menuY"));
    }
}
