/*
 * Walks from a new game DOWN into the field (map 3), then LEFT, then alternately DOWN and UP in
 * 500 ms strokes until an encounter switches the game to fight state 80. The won fight is checked
 * against the number of enemies it began with for drops, and against the hero's exp. One fire must
 * then bring play back to walking state 30 on the same map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J19: the field's grass starts a battle; attacking until it is won pays exp; fire goes back to the world. */
public class BattleTest {
    /** From a new game into the field's grass, walking until a battle opens (state 80). */
    static GameScreen meetMonsters() throws Exception {
        GameScreen game = WalkTest.newGame();
        Emulator.hold(Emulator.DOWN, 2600L);
        assertEquals(3, game.scene.getMapId());
        Emulator.hold(Emulator.LEFT, 600L);
        // Up to 40 strokes while still in state 30. Alternating DOWN and UP keeps the hero moving
        // inside the grass instead of walking out of it.
        for (int i = 0; i < 40 && game.getState() == 30; i++) {
            Emulator.hold(i % 2 == 0 ? Emulator.DOWN : Emulator.UP, 500L);
        }
        Emulator.waitState(game, 80, 10000L);
        return game;
    }

    @Test
    public void attackUntilWonPaysExpAndReturns() throws Exception {
        GameScreen game = meetMonsters();
        FightManager fight = game.fight;
        int enemies = fight.enemies.length;
        assertTrue("1 to 3 monsters", enemies >= 1 && enemies <= 3);
        int exp = game.actors[0].exp.getValue();
        // Repeated fire picks the default attack. At about 200 ms per press, 300 presses bound the
        // fight to roughly a minute.
        for (int i = 0; i < 300 && fight.phase != FightManager.OVER; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertTrue("won", fight.won);
        assertFalse(fight.isFled());
        assertEquals(enemies, fight.getDropCount());
        // Exp can fall back to a lower value on a level up, so either a changed exp or a level
        // above 1 counts as paid.
        assertTrue("exp paid", game.actors[0].exp.getValue() != exp || game.actors[0].getLevel() > 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 30, 3000L);
        assertEquals(3, game.scene.getMapId());
        Emulator.assertNoException();
    }
}
