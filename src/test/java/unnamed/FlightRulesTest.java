/*
 * Builds a bare GameScreen with only the backpack at screens[0] and drives PlaneMapScreen through
 * its press methods instead of keys. markMap records a visited pilot, which isUnvisited then
 * reflects. The private travelCost, message and state fields are read by reflection. They show the
 * fare, a locked route's refusal, and whether the flight starts (state 2) or stays on the map
 * (state 1).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The flight map's rules: which routes are open, the fare, and what refuses a flight. */
public class FlightRulesTest {
    /** Images need an emulated device; the emulator's own launcher brings one up. */
    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Test
    public void fareGrowsWithStopsAndDistanceAndLockedRoutesRefuse() throws Exception {
        GameScreen game = new GameScreen(240, 320, null);
        game.initGame();
        // Five screen slots with only the backpack filled, because the plane map takes its fare
        // from the money held at screens[0].
        game.screens = new BaseScreen2[5];
        game.screens[0] = new BackpackScreen(game);
        PlaneMapScreen plane = new PlaneMapScreen(game);
        assertTrue("map 2's pilot not yet visited", plane.isUnvisited(2));
        plane.markMap(2);
        assertFalse(plane.isUnvisited(2));
        plane.setActive(true);
        // The map opens at map 2's city. The two DOWN presses move to a route whose map, 16, is
        // not yet marked.
        plane.showMap(2);
        // The fare is 50 per stop plus a fifth of the pixel distance, cut to an int: 100 + 37.8
        // gives 137.
        plane.pressDown();
        plane.pressDown();
        // Two stops from (200, 270) to (204, 81): 2 * 50 + 189 * 0.2.
        assertEquals(137, Emulator.getInt(plane, "travelCost"));
        plane.pressFire();
        assertNotNull("map 16 is locked", Emulator.get(plane, "message"));
        assertEquals(1, Emulator.getInt(plane, "state"));
        plane.markMap(16);
        // A frame of the map ends the scroll to the chosen city first.
        plane.update(0L);
        ((BackpackScreen) game.screens[0]).spendMoney(((BackpackScreen) game.screens[0]).getCount() - 136);
        plane.pressFire();
        assertEquals("one coin short", 1, Emulator.getInt(plane, "state"));
        ((BackpackScreen) game.screens[0]).addMoney(1);
        plane.pressFire();
        assertEquals("the flight starts", 2, Emulator.getInt(plane, "state"));
    }
}
