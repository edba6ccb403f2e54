package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The quest log's rules: states, the current quest, the marks, required items and the save. */
public class QuestRulesTest {
    private final CollisionSide log = new CollisionSide(null);

    @Test
    public void aQuestRunsFromOfferToDone() {
        assertEquals(1, log.getCurrentQuestId());
        assertNull("the giver shows the offer mark", log.findQuestByNpc(1));
        assertNotNull("no mark on others", log.findQuestByNpc(2));
        assertNull(log.getActiveQuest());
        log.addQuest(new ItemId(1));
        ItemId quest = log.getQuest(1);
        assertEquals("taken quests start under way", 1, quest.getState());
        assertSame(quest, log.getActiveQuest());
        assertSame(quest, log.findQuestByNpc(1));
        assertSame("handed in where its region is", quest, log.findQuestForMap(1));
        assertNull(log.findQuestForMap(2));
        log.addQuest(new ItemId(1));
        assertEquals("taken once", 1, log.getItems().length);
        log.setQuestState(1, 2);
        assertTrue(quest.inState(2));
        log.completeQuest(1);
        assertTrue(quest.isDone());
        assertSame("kept in the log", quest, log.getQuest(1));
        assertEquals("quest 1 leads to quest 2", 2, log.getCurrentQuestId());
        assertNull(log.getActiveQuest());
        log.completeQuest(2);
        assertEquals("quest 2 leads to quest 5", 5, log.getCurrentQuestId());
    }

    @Test
    public void aQuestIsReadyWhileTheBagHoldsWhatItAsks() {
        log.addQuest(new ItemId(5));
        ItemId quest = log.getQuest(5);
        assertEquals(302, quest.getRequiredItems()[0].getItemId());
        assertEquals(2, quest.getRequiredItems()[0].getAmount());
        log.addItem(302, 1);
        assertEquals(1, quest.getState());
        log.addItem(107, 1);
        log.addItem(302, 1);
        assertEquals("two fangs", 2, quest.getState());
        log.clearItems();
        assertEquals("the fangs are gone", 1, quest.getState());
        log.addQuest(new ItemId(1));
        assertEquals("a quest asking nothing stays under way", 1, log.getQuest(1).getState());
    }

    @Test
    public void theSaveKeepsQuestsStatesAndTheCurrentQuest() {
        log.addQuest(new ItemId(1));
        log.completeQuest(1);
        log.addQuest(new ItemId(2));
        log.setQuestStatus(new ItemId(2), 2);
        CollisionSide loaded = new CollisionSide(null);
        ItemId[] quests = log.getItems();
        for (int i = 0; i < quests.length; i++) {
            loaded.setItem(new ItemId(quests[i].getId()), quests[i].getCount());
        }
        loaded.setCoins(log.getCoins());
        assertTrue(loaded.getQuest(1).isDone());
        assertEquals(2, loaded.getQuest(2).getState());
        assertSame(loaded.getQuest(2), loaded.getActiveQuest());
    }

    @Test
    public void questsPayWhatTheirDataSays() {
        ItemId quest = new ItemId(1);
        assertEquals(60, quest.getExpReward());
        assertEquals(100, quest.getMoneyReward());
        assertEquals(166, quest.getItemRewards()[0][0]);
        assertEquals(1, quest.getNpcId());
        assertFalse(quest.isAt(2, 0, 0));
        assertEquals("no file, no rewards", 0, new ItemId(99).getItemRewards().length);
    }
}
