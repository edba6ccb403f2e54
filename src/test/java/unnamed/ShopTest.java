/*
 * Buys and sells item 110 at the trader on tile 5,12. The shop opens over the bag with three stock
 * rows and its cursor active. A herb costs 10 and sells for 5, and with the new game's 15 money a
 * second purchase is refused. Money and herb counts are both read from the bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J17: the trader's function opens his stock over the bag; a herb is bought for money and sold back from the bag. */
public class ShopTest {
    @Test
    public void traderSellsAndBuys() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        Emulator.walkTo(game, 5, 12);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(40, game.getState());
        // The shop is held in a private GameScreen field, so it is read by reflection.
        ShopScreen shop = (ShopScreen) Emulator.get(game, "shop");
        assertTrue(shop.isActive() && shop.isCursorActive());
        assertEquals(3, shop.getItemCount());
        int money = bag.getCount();
        assertEquals("a new game starts with 15", 15, money);
        // The herb: fire opens its menu, fire on buy asks the amount, fire takes one.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, bag.countItem(110));
        assertEquals(money - 10, bag.getCount());
        // Five left is too little for a second one: nothing is bought.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // The count and the money both stay as they were after the first purchase, so a refused
        // buy must not charge anything.
        assertEquals(1, bag.countItem(110));
        assertEquals(money - 10, bag.getCount());
        // Down past the stock's last row goes to the bag, where fire twice sells the herb.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertTrue(bag.isCursorActive());
        // Two fires on the bag's herb sell it for 5, so money ends at 15 - 10 + 5 = 10.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, bag.countItem(110));
        assertEquals(money - 10 + 5, bag.getCount());
        // Right soft closes the shop and returns to state 30.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(30, game.getState());
        Emulator.assertNoException();
    }
}
