/*
 * Fills the bag by giving item 107 until isFull reports true, with at most 100 tries. It opens the
 * bag with key 1 and then times how long a refused giveItem keeps its notice up. The notice counts
 * as shown only while the private fullNotice flag is set and the private FrameTimer named timer is
 * running. Both are read by reflection through Emulator.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J15: a full bag refuses an item and shows "背包已满" for its 3 s, then no more. */
public class BagFullTest {
    private static boolean noticeShown(BackpackScreen bag) throws Exception {
        return ((Boolean) Emulator.get(bag, "fullNotice")).booleanValue() && ((FrameTimer) Emulator.get(bag, "timer")).isRunning();
    }

    @Test
    public void aFullBagRefusesAnItemAndShowsItsNoticeForItsPeriod() throws Exception {
        GameScreen game = WalkTest.newGame();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        for (int i = 0; i < 100 && !bag.isFull(); i++) {
            bag.giveItem(107);
        }
        Emulator.press('1');
        Emulator.waitState(game, 40, 2000L);
        // The clock starts just before the refused give, so the measured span covers the whole
        // notice. The 3000 to 5000 ms window allows for 20 ms polling and frame timing. The 8000
        // ms cap stops a notice that never ends from hanging the test.
        long start = System.currentTimeMillis();
        assertFalse(bag.giveItem(107));
        Thread.sleep(1000L);
        assertTrue("notice on screen", noticeShown(bag));
        while (noticeShown(bag) && System.currentTimeMillis() - start < 8000L) {
            Thread.sleep(20L);
        }
        long shown = System.currentTimeMillis() - start;
        assertTrue("shown " + shown + " ms", shown >= 3000L && shown < 5000L);
        assertFalse("then gone", ((Boolean) Emulator.get(bag, "fullNotice")).booleanValue());
        Emulator.assertNoException();
    }
}
