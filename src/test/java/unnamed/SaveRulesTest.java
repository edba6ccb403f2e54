/*
 * Checks that SaveManager's writeSlot and loadSlot keep every table captureState fills. It reads
 * the same named private fields from the writer and from a new reader by reflection. TABLES lists
 * the array fields to compare; money, currentQuest, the byte flags and the grid are checked on
 * their own. The loaded save is then applied to a party with an extra companion.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The save format: everything captureState takes reads back the same from the record store. */
public class SaveRulesTest {
    /**
     * Each name is a SaveManager field; roundTrip compares it as int[] when it is one and as
     * int[][] otherwise.
     */
    private static final String[] TABLES = {"recordIds", "playerPos", "positions", "itemSlots", "values"};

    private static SaveManager roundTrip(GameScreen game, int slot) throws Exception {
        SaveManager save = new SaveManager();
        save.captureState(game.actors, game.scene, (BackpackScreen) game.screens[0], (CollisionSide) game.screens[3], game.planeMap);
        save.writeSlot(slot);
        // A separate SaveManager reads the slot, so nothing carries over in memory from the one
        // that wrote it.
        SaveManager loaded = new SaveManager();
        loaded.loadSlot(slot);
        for (int i = 0; i < TABLES.length; i++) {
            Object saved = Emulator.get(save, TABLES[i]);
            Object read = Emulator.get(loaded, TABLES[i]);
            if (saved instanceof int[]) {
                assertArrayEquals(TABLES[i], (int[]) saved, (int[]) read);
            } else {
                assertArrayEquals(TABLES[i], (int[][]) saved, (int[][]) read);
            }
        }
        assertEquals(Emulator.getInt(save, "money"), Emulator.getInt(loaded, "money"));
        assertEquals(Emulator.getInt(save, "currentQuest"), Emulator.getInt(loaded, "currentQuest"));
        return loaded;
    }

    @Test
    public void everyTableReadsBack() throws Exception {
        GameScreen game = WalkTest.newGame();
        // Flag 7, a marked map 5 and 25 more money are set before capture, so the byte table and
        // money hold values the test can look for.
        Actor.setFlag(7, (byte) 1);
        game.planeMap.markMap(5);
        ((BackpackScreen) game.screens[0]).addMoney(25);
        SaveManager loaded = roundTrip(game, 0);
        // Byte 7 must read back as the flag set above, and the grid must equal
        // Actor.getSavedGrid().
        assertEquals(1, ((byte[]) Emulator.get(loaded, "bytes"))[7]);
        assertArrayEquals(Actor.getSavedGrid(), (int[][][]) Emulator.get(loaded, "grid"));
        // The save was made before a companion joined: loading it drops the companion.
        Actor[] actors = {game.actors[0], new Actor(1, game), null};
        // apply writes into the actors array it is given, so actors[1] turning null shows that the
        // load removed the companion.
        loaded.apply(actors, new CollisionVertical(16, game), (BackpackScreen) game.screens[0], (CollisionSide) game.screens[3], game.planeMap, game);
        assertNull(actors[1]);
        Emulator.assertNoException();
    }
}
