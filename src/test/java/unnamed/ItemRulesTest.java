/*
 * Exercises BackpackScreen directly on a fresh GameScreen. Item 110 stacks up to 20 per cell, item
 * 107 takes one cell each, and the starting bag refuses a twenty-first cell. Using item 166 raises
 * capacity, and selling credits the sell price for the selector's amount. The @Before method
 * builds a new bag for each test, so counts and money start from new-game values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The rules the bag and the shop rest on: stacks, capacity and selling. */
public class ItemRulesTest {
    private GameScreen game;
    private BackpackScreen bag;

    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Before
    public void bag() {
        game = new GameScreen(240, 320, null);
        bag = new BackpackScreen(game);
    }

    @Test
    public void stacksHoldTwentyThenANewStackStarts() {
        // 25 of item 110 split into a full stack of 20 and a second stack of 5, so one call can
        // fill two cells.
        assertTrue(bag.addItem(110, 25));
        assertEquals(2, bag.getItemCount());
        assertEquals(20, bag.getItemAmount(0));
        assertEquals(5, bag.getItemAmount(1));
        bag.giveItem(107);
        bag.giveItem(107);
        // Two herb cells plus one cell for each item 107 gives 4.
        assertEquals("equipment does not stack", 4, bag.getItemCount());
    }

    @Test
    public void theStartingBagHoldsTwentyAndRefusesMore() {
        for (int i = 0; i < 20; i++) {
            assertTrue(bag.giveItem(107));
        }
        // Twenty single cells fill the starting capacity. After that, giveItem and addItem both
        // return false and add nothing, even for an item that has no open stack.
        assertTrue(bag.isFull());
        assertFalse(bag.giveItem(107));
        assertFalse(bag.addItem(110, 1));
        assertEquals(20, bag.getItemCount());
    }

    @Test
    public void bagsFillTheBagSlotsAndTheOneTooManyStaysInTheBackpack() {
        bag.setActive(true);
        bag.setFocused(true);
        for (int i = 0; i < 4; i++) {
            bag.giveItem(166);
            bag.setCursorIndex(bag.getItemCount() - 1);
            // Two fire presses use the selected item; afterwards nothing is selected, including on
            // the fourth round, when the item is refused.
            bag.pressFire();
            bag.pressFire();
            assertNull(bag.getSelectedItem());
        }
        // From 20, each of the three accepted uses adds 20 to reach 80. The fourth item is refused
        // and stays as the bag's only cell.
        assertEquals("three more bags hold 80", 80, bag.indexCursor.getMax());
        assertEquals("the fourth is kept", 1, bag.getItemCount());
        for (int i = 0; i < 6; i++) {
            bag.pressDown();
        }
        // Six down presses scroll the grid, yet setCursorIndex(0) must still select cell 0 by its
        // absolute index.
        bag.setCursorIndex(0);
        assertEquals("the first cell, though the grid was scrolled", 0, bag.getSelectedIndex());
    }

    @Test
    public void sellingPaysTheSellPriceOfTheChosenAmount() {
        bag.addItem(110, 5);
        bag.setCursorIndex(0);
        bag.selector.setValue(3);
        bag.sellSelected();
        bag.removeSelected();
        // The bag starts with 15 money, and 3 herbs sold at 5 each add 15. removeSelected then
        // takes the same 3 from the stack of 5, which leaves 2.
        assertEquals(15 + 3 * 5, bag.getCount());
        assertEquals(2, bag.countItem(110));
        // isSellable is asked of a GameItem built straight from id 301, outside any bag.
        assertTrue("a drop sells too", GameItem.create(301).isSellable());
    }
}
