/*
 * Equips item 107 from the bag through the role screen that key * opens, then takes it off again
 * through the slot's menu. Each way, it checks slot 2 of the hero's equipped ids, the hero's
 * attack and the bag count. The role screen and the bag are active together, and up and down move
 * the cursor between them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16: key * shows the role's six slots over the bag; a sword is equipped from the bag and taken off again. */
public class RoleTest {
    @Test
    public void starKeyEquipsAndTakesOff() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        RoleViewer role = (RoleViewer) game.screens[2];
        Actor hero = game.actors[0];
        bag.giveItem(107);
        Emulator.press('*');
        assertEquals(40, game.getState());
        assertTrue(role.isActive() && bag.isActive());
        // Down past the third slot hands the cursor to the bag; fire twice equips the sword.
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertTrue(bag.isCursorActive());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // Two fires on the bag's item put it in slot 2.
        assertTrue(role.isSlotFilled(2));
        assertEquals(107, hero.getEquippedIds()[2]);
        // With item 107 on, attack goes from 0 to 4, and the item leaves the bag.
        assertEquals(4, hero.getAttack());
        assertEquals(0, bag.countItem(107));
        // Up from the bag goes to the last slot, three more to the sword; its menu's second option takes it off.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.UP);
        }
        // Fire opens the slot's menu, and down then fire picks its second option.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // An emptied slot reads -1 in getEquippedIds. Attack returns to 0, and the item is back in
        // the bag.
        assertEquals(-1, hero.getEquippedIds()[2]);
        assertEquals(0, hero.getAttack());
        assertEquals(1, bag.countItem(107));
        // Key * closes both screens and returns to state 30.
        Emulator.press('*');
        assertEquals(30, game.getState());
        Emulator.assertNoException();
    }
}
