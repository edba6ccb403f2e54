/*
 * Makes a save, changes the world after it, then loads the save from the title menu. It checks
 * that the map, position, level, stamina range, bag cell count and money come back as saved. The
 * hero gains 130 EXP before saving. After saving, the hero walks away and gains 40 money, so
 * values left over in memory would fail the checks. The empty slot 2 is tried first and must load
 * nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J22: title entry 1 lists the two slots; an empty one loads nothing, a saved one loads through
 * the loading bar into the world as it was saved, the hero's level too.
 */
public class LoadTest {
    @Test
    public void savedSlotLoadsTheWorldAsSaved() throws Exception {
        GameScreen game = WalkTest.newGame();
        game.actors[0].addExp(130);
        SaveTest.openSaveDialog(game);
        Emulator.press(Emulator.FIRE);
        // Cell count and money are read right after the save, as the values the load must bring
        // back.
        BackpackScreen pack = (BackpackScreen) game.screens[0];
        int items = pack.getItemCount();
        int money = pack.getCount();
        // Two right-soft presses leave the save dialog and return to walking.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.walkTo(game, 10, 16);
        pack.addMoney(40);

        // Right soft, up and fire take the right menu's back-to-title entry, which leads to state
        // 10.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 10, 2000L);
        Object menu = Emulator.get(game, "titleMenu");
        Emulator.waitInt(menu, "subState", MenuScreen.CARTS_MENU, 5000L);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitInt(menu, "state", MenuScreen.CHECK_ALBUM, 5000L);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT_SOFT);
        // Loading the empty second slot leaves the game on the title.
        assertEquals("slot 2 is empty", 10, game.getState());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT_SOFT);
        // The loading bar ends in the world state 30. The hero must stand at the innkeeper's tile
        // 14,12 in pixels, 16 per tile, where the save was made.
        Emulator.waitState(game, 30, 20000L);
        assertEquals(2, game.scene.getMapId());
        assertEquals(14 * 16, game.actors[0].getPixelX());
        assertEquals(12 * 16, game.actors[0].getPixelY());
        // 130 EXP made the hero level 2, and the restored level brings a stamina minimum of 9 with
        // it.
        assertEquals("level 2", 2, game.actors[0].getLevel());
        assertEquals("its stamina range", 9, game.actors[0].stamina.getMin());
        // The bag is read again from screens[0], so the checks see whatever bag the load left
        // there.
        pack = (BackpackScreen) game.screens[0];
        assertEquals(items, pack.getItemCount());
        assertEquals(money, pack.getCount());
        Emulator.assertNoException();
    }
}
