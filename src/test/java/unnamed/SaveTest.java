/*
 * Saves at the inn through the NPC menu. It checks that slot 0 fills, that the saved label's timer
 * runs, and that the slot's info is the current date in GMT+8 as year/month/day. A second save
 * must leave the record store with a single record. Slot 1 stays empty throughout, and right soft
 * goes back to the world with the right menu active.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * J21: the innkeeper's function opens the save dialog (state 125): two slots with their dates,
 * fire saves to the highlighted one and shows the "saved" label; saving again overwrites it.
 */
public class SaveTest {
    /** Walks to the innkeeper of map 2 and chooses the NPC menu's function entry. */
    static void openSaveDialog(GameScreen game) throws Exception {
        // Tile 14,12 faces the innkeeper. Fire talks, down and fire pick the function entry, and
        // the dialog is state 125.
        Emulator.walkTo(game, 14, 12);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 125, 2000L);
    }

    @Test
    public void innSavesToTheChosenSlot() throws Exception {
        GameScreen game = WalkTest.newGame();
        openSaveDialog(game);
        assertTrue(game.saveManager.isSlotEmpty(0));
        Emulator.press(Emulator.FIRE);
        assertFalse(game.saveManager.isSlotEmpty(0));
        assertTrue("saved label", ((FrameTimer) Emulator.get(game.messageBox, "saveTimer")).isRunning());
        // Calendar counts months from 0, so 1 is added; March reads MONTH 2 and shows 3, with no
        // zero padding.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE),
                game.saveManager.getSlotInfo(0));
        Emulator.press(Emulator.FIRE);
        // Opening with createIfNecessary false needs "Store1" to exist already. One record after
        // two saves shows that the second save replaced the first.
        RecordStore store = RecordStore.openRecordStore("Store1", false);
        assertEquals("overwritten, not added", 1, store.getNumRecords());
        store.closeRecordStore();
        // The save went only to the highlighted slot 0.
        assertTrue(game.saveManager.isSlotEmpty(1));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back to the world, in the right menu", game.menuRight.isActive());
        Emulator.assertNoException();
    }
}
