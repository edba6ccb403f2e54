/*
 * Starts the emulated game and follows a new game from the title. Fire enters loading. The intro
 * then shows with loadProgress at 1 and its background colour at a sample pixel. Right soft jumps
 * to talk state 130 on script 1005, and fire pages through the talk into the world.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J3: new game fills the loading bar (state 20), shows the intro story (state 110), whose right
 * soft skips to script 1005, and then the world (state 30).
 */
public class NewGameTest {
    @Test
    public void newGameLoadsIntroThenWorld() throws Exception {
        GameScreen game = Emulator.start();
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 20, 5000L);
        Emulator.waitState(game, 110, 20000L);
        assertEquals("the bar was full", 1, GameScreen.loadProgress);
        assertEquals("yldback.png", 0x322846, Emulator.pixel(game, 120, 50));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitState(game, 130, 2000L);
        assertEquals(1005, ((TalkEvent) Emulator.get(Emulator.get(game, "talk"), "event")).scriptId);
        // Up to 20 fire presses page through the talk, and the loop stops as soon as state 30 is
        // reached.
        for (int i = 0; i < 20 && game.getState() != 30; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals(30, game.getState());
        assertTrue(game.actors[0].isActive());
        // Half a second of running lets a late error in the world loop show up before
        // assertNoException.
        Thread.sleep(500L);
        Emulator.assertNoException();
    }
}
