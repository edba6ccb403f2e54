/*
 * Drives the backpack through real key presses. A fresh game from WalkTest.newGame gets three of
 * item 110 and one 107 put straight into the bag at screens[0], and the hero's HP is lowered so
 * that the heal shows. Key 1 then switches the game to state 40. Fire and DOWN presses work the
 * item's menu to use one herb and drop the rest. The last key 1 must bring the game back to
 * walking state 30 with the bag inactive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J15: key 1 opens the backpack; an item is used from its menu, then the rest of its stack dropped by a typed amount; key 1 closes it. */
public class BackpackTest {
    @Test
    public void keyOneOpensTheBagWhereItemsAreUsedAndDropped() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        bag.addItem(110, 3);
        bag.giveItem(107);
        Actor hero = game.actors[0];
        // Lowered to 50 so the herb's heal can be read as exactly 80.
        hero.hp.setValue(50);
        Emulator.press('1');
        Emulator.waitState(game, 40, 2000L);
        assertTrue(bag.isActive());
        // Fire opens the herb's menu, fire again uses it: 30 HP, one herb less.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(80, hero.hp.getValue());
        assertEquals(2, bag.countItem(110));
        // The second button drops: the amount is typed by digits.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // Typing 2 drops both remaining herbs, so count 110 falls from 2 to 0 and the sword
        // becomes the first entry.
        Emulator.press('2');
        Emulator.press(Emulator.FIRE);
        assertEquals(0, bag.countItem(110));
        assertEquals("the sword is left", 107, bag.getItemId(0));
        Emulator.press('1');
        assertEquals(30, game.getState());
        assertFalse(bag.isActive());
        Emulator.assertNoException();
    }
}
