/*
 * Plays a round trip. It walks to map 2's pilot and opens the pilot's function, then leaves with
 * two right soft presses. It walks on to map 5 and opens the flight map from that pilot. The fare
 * for the city one UP away is checked and money is added. The flight must land the hero on map 2
 * at tile (10, 8), with exactly the fare taken.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J23: a pilot's function opens the world map; a city whose pilot was visited can be chosen, the
 * fare is paid from the money, the plane flies and lands in that city.
 */
public class FlightTest {
    private static void talkToPilot(GameScreen game) throws Exception {
        // Fire talks, DOWN moves to the next option, and fire confirms it; the game must then be
        // in state 60.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 60, 2000L);
    }

    @Test
    public void flyFromMapFiveBackToMapTwo() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen pack = (BackpackScreen) game.screens[0];
        Emulator.walkTo(game, 14, 16);
        talkToPilot(game);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitState(game, 30, 1000L);

        Emulator.walkTo(game, 10, 22);
        Emulator.walkTo(game, 10, 28);
        Emulator.walkTo(game, 14, 5);
        // The three walks end on map 5, which the assert checks before its pilot is used.
        assertEquals(5, game.scene.getMapId());
        talkToPilot(game);
        Emulator.press(Emulator.UP);
        int fare = Emulator.getInt(game.planeMap, "travelCost");
        // One stop costs 50, plus 17 for the distance, following the rule in FlightRulesTest.
        assertEquals(50 + 17, fare);
        // Money as a quest pays it.
        pack.addMoney(100);
        int money = pack.getCount();
        Emulator.press(Emulator.FIRE);
        // State 3 is reached after the flight, and the next fire lands and returns to walking.
        Emulator.waitInt(game.planeMap, "state", 3, 10000L);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 30, 2000L);
        assertEquals(2, game.scene.getMapId());
        assertEquals(money - fare, pack.getCount());
        assertEquals(10 * 16, game.actors[0].getPixelX());
        assertEquals(8 * 16, game.actors[0].getPixelY());
        Emulator.assertNoException();
    }
}
