/*
 * newGame drives a fresh game from the title to the world state 30, and other tests build on it.
 * The test checks that NPC 5 on map 2 moves by itself. It then checks that held arrows move the
 * hero in pixels until it stops at 16 on each axis, and that the scene's y offset follows the
 * hero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J7: after a new game a villager of map 2 wanders; the hero walks by the arrows and stops at its walls. */
public class WalkTest {
    /** Starts a new game and pages script 1005 until the world (state 30). */
    static GameScreen newGame() throws Exception {
        GameScreen game = Emulator.start();
        Emulator.press(Emulator.FIRE);
        // Fire on the title, then up to 20 s for state 110, right soft, and up to 5 s for state
        // 130, where the script's pages are turned by fire.
        Emulator.waitState(game, 110, 20000L);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitState(game, 130, 5000L);
        // At most 20 presses, so a script that never reaches state 30 fails at the wait below
        // instead of hanging.
        for (int i = 0; i < 20 && game.getState() != 30; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitState(game, 30, 1000L);
        return game;
    }

    @Test
    public void heroWalksAndStopsAtWalls() throws Exception {
        GameScreen game = newGame();
        Actor hero = game.actors[0];
        assertEquals(2, game.scene.getMapId());
        Npc villager = game.scene.npcs[5];
        // x + y serves as a position fingerprint, since a step along one axis always changes it;
        // the loop polls every 200 ms for up to 4 s.
        int at = villager.getX() + villager.getY();
        for (int i = 0; i < 20 && at == villager.getX() + villager.getY(); i++) {
            Thread.sleep(200L);
        }
        assertTrue("the villager wanders", at != villager.getX() + villager.getY());
        int x = hero.getPixelX();
        int y = hero.getPixelY();
        Emulator.hold(Emulator.UP, 300L);
        assertTrue("walks up", hero.getPixelY() < y);
        assertEquals(x, hero.getPixelX());
        Emulator.hold(Emulator.LEFT, 3000L);
        assertEquals("stops at the left wall", 16, hero.getPixelX());
        Emulator.hold(Emulator.UP, 3000L);
        assertEquals("stops at the top wall", 16, hero.getPixelY());
        assertEquals(0, game.scene.y);
        Emulator.hold(Emulator.DOWN, 1500L);
        // Camera y = hero y + 8 - height / 2; with a height of 320 and a hero y of 200 it is 200 +
        // 8 - 160 = 48.
        assertEquals("the camera follows", hero.getPixelY() + 8 - game.height / 2, game.scene.y);
        Emulator.assertNoException();
    }
}
