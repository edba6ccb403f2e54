package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The map's rules by keys: map 2 loads with its NPCs where the data puts them and the wanderer
 * walks; the field's top door leads back to map 2's entry 1; grass meets the field's monsters.
 */
public class MapRulesTest {
    @Test
    public void mapsDoorsAndEncounters() throws Exception {
        GameScreen game = WalkTest.newGame();
        CollisionVertical scene = game.scene;
        assertEquals("Lorderon", scene.getName());
        assertEquals(20 * 16, scene.getWidth());
        assertEquals(6, scene.npcCount);
        assertEquals(5 * 16, scene.npcs[0].getX());
        assertEquals(4 * 16, scene.npcs[0].getY());
        assertEquals(1, scene.npcs[4].getState());
        boolean moved = false;
        for (int i = 0; i < 20 && !moved; i++) {
            int x = scene.npcs[5].getX() + scene.npcs[5].getY();
            Thread.sleep(200L);
            moved = x != scene.npcs[5].getX() + scene.npcs[5].getY();
        }
        assertTrue("the villager wanders", moved);

        Emulator.hold(Emulator.DOWN, 2600L);
        assertEquals(3, scene.getMapId());
        assertEquals(2, scene.getRegion());
        Emulator.hold(Emulator.UP, 600L);
        assertEquals("back through the top door", 2, scene.getMapId());
        assertEquals(10 * 16, game.actors[0].getPixelX());
        assertTrue(game.actors[0].getPixelY() <= 20 * 16);
        Emulator.assertNoException();

        Emulator.hold(Emulator.DOWN, 1500L);
        assertEquals(3, scene.getMapId());
        for (int i = 0; i < 16 && !scene.encounter && game.getState() == 30; i++) {
            Emulator.hold(i % 2 == 0 ? Emulator.LEFT : Emulator.RIGHT, 800L);
        }
        assertTrue("the grass meets monsters", scene.encounter);
        assertTrue(scene.getEnemyId() == 0 || scene.getEnemyId() == 1);
    }
}
