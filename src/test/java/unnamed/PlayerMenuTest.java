/*
 * Lowers the hero's HP and MP, talks to the NPC at tile 13,4 and picks the function entry. The
 * rest entry is highlighted first, and fire on it returns to state 30. The party is then refilled
 * to 120 HP and 40 MP, and PlayerMenu.PRICE is taken from the bag's money.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J18: NPC 2's function opens PlayerMenu in place of a shop; its rest fills the party's HP and MP for the fee. */
public class PlayerMenuTest {
    @Test
    public void smithRestsTheParty() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        Actor hero = game.actors[0];
        // HP 50 and MP 1 are below the expected 120 and 40, so the refill shows in both.
        hero.hp.setValue(50);
        hero.mp.setValue(1);
        int money = bag.getCount();
        Emulator.walkTo(game, 13, 4);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(40, game.getState());
        // The rest entry is confirmed as highlighted before fire, so fire picks it.
        assertEquals("the menu's highlighted rest entry", 0xC8A028, Emulator.pixel(game, 65, 150));
        Emulator.press(Emulator.FIRE);
        assertEquals(30, game.getState());
        assertEquals(120, hero.hp.getValue());
        assertEquals(40, hero.mp.getValue());
        assertEquals(money - PlayerMenu.PRICE, bag.getCount());
        Emulator.assertNoException();
    }
}
