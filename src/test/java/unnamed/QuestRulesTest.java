/*
 * Checks quest states held by a CollisionSide log. Quest 5 asks for 2 of item 302: its state is 1
 * while short and 2 once the log's counted items cover it, and it drops back after clearItems. A
 * quest asking for nothing stays at 1. The second test captures quest states and the current quest
 * in a SaveManager, then applies them to a new log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** The quest log's rules: required items, and the save keeping states and the current quest. */
public class QuestRulesTest {
    /**
     * Built with a null game, which is enough for the item and state rules in the first test.
     */
    private final CollisionSide log = new CollisionSide(null);

    @Test
    public void aQuestIsReadyWhileTheBagHoldsWhatItAsks() {
        log.addQuest(new ItemId(5));
        ItemId quest = log.getQuest(5);
        assertEquals(302, quest.getRequiredItems()[0].getItemId());
        assertEquals(2, quest.getRequiredItems()[0].getAmount());
        log.addItem(302, 1);
        assertEquals(1, quest.getState());
        // Item 107 counts for nothing here; only the second 302 brings quest 5 to state 2.
        log.addItem(107, 1);
        log.addItem(302, 1);
        assertEquals("two fangs", 2, quest.getState());
        // clearItems drops the counted items, and the state falls back to 1 with them.
        log.clearItems();
        assertEquals("the fangs are gone", 1, quest.getState());
        log.addQuest(new ItemId(1));
        assertEquals("a quest asking nothing stays under way", 1, log.getQuest(1).getState());
    }

    @Test
    public void theSaveKeepsQuestsStatesAndTheCurrentQuest() {
        // captureState and apply need actors, a scene, screens and the plane map, so all of them
        // are built on the emulated device.
        Headless.main(new String[] {"--rms", "memory"});
        GameScreen game = new GameScreen(240, 320, null);
        game.initGame();
        GameScreen.createActors(game);
        GameScreen.createScene(game);
        GameScreen.createScreens(game);
        game.planeMap = new PlaneMapScreen(game);
        log.addQuest(new ItemId(1));
        log.completeQuest(1);
        log.addQuest(new ItemId(2));
        // Quest 1 is completed and quest 2 is set to state 2. After loading, both must be kept,
        // and the new log's active quest must be that quest 2 object.
        log.setQuestStatus(new ItemId(2), 2);
        SaveManager save = new SaveManager();
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        save.captureState(game.actors, game.scene, bag, log, game.planeMap);
        CollisionSide loaded = new CollisionSide(game);
        save.apply(game.actors, game.scene, bag, loaded, game.planeMap, game);
        assertTrue(loaded.getQuest(1).isDone());
        assertEquals(2, loaded.getQuest(2).getState());
        assertSame(loaded.getQuest(2), loaded.getActiveQuest());
    }
}
