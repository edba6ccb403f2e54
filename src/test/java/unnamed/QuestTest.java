/*
 * Plays quests 1, 2 and 5 through talks, keys and a boss fight. TalkTest supplies walking to a
 * pixel position, the current talk's event and reading a talk through. fightWith and fireUntil
 * wrap the waits that several steps share. State 40 is an open screen over the world and 30 is
 * walking, as the asserts show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13: the Elder's talk gives quest 1 and item 107; key 9 lists it; handing it in pays its
 * rewards; quest 2 leads to the guard of the field, whose talk starts boss 10000's fight.
 */
public class QuestTest {
    /** The fight against this boss opens (state 80). */
    static void fightWith(GameScreen game, int boss) throws Exception {
        // Waits up to 10 s for the fight state 80, then asks the fight whether its enemies match
        // the args that encodeArgs builds from the boss id.
        Emulator.waitState(game, 80, 10000L);
        assertTrue(game.fight.hasEnemies(GameScreen.encodeArgs(boss, -1, -1, 1)));
    }

    /**
     * Presses fire at most 10 times, then asserts the state, so a talk that never ends fails here
     * instead of hanging.
     */
    static void fireUntil(GameScreen game, int state) throws Exception {
        for (int i = 0; i < 10 && game.getState() != state; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals(state, game.getState());
    }

    @Test
    public void questsOneAndTwo() throws Exception {
        GameScreen game = WalkTest.newGame();
        CollisionSide log = (CollisionSide) game.screens[3];
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        // Tile 6,4 in pixels; talkNpc is the NPC the hero faces from there.
        TalkTest.walkTo(game, 6 * 16, 4 * 16);
        assertEquals("the elder", 1, game.scene.talkNpc.getId());
        Emulator.press(Emulator.FIRE);
        // Script 1000 is the elder's first talk. Reading it through and one more fire give quest 1
        // and item 107.
        assertEquals(1000, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertNotNull("quest 1 taken", log.getQuest(1));
        assertEquals("item 107", 1, bag.countItem(107));
        fireUntil(game, 30);
        // Key 9 opens the log in state 40 with one quest listed, and pressing it again closes the
        // log.
        Emulator.press('9');
        assertEquals(40, game.getState());
        assertTrue("key 9 opens the log", log.isActive());
        assertEquals(1, log.getQuests().length);
        Emulator.press('9');
        assertEquals(30, game.getState());

        // setQuestState(1, 2) readies quest 1 without gathering anything, so the next talk with
        // the elder is the hand-in script 1002.
        log.setQuestState(1, 2);
        int money = bag.getCount();
        Emulator.press(Emulator.FIRE);
        assertEquals(1002, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertTrue(log.getQuest(1).isDone());
        // The hand-in marks quest 1 done, adds 100 money and makes quest 2 current.
        assertEquals("quest 1 pays 100", money + 100, bag.getCount());
        assertEquals(2, log.getCurrentQuestId());
        fireUntil(game, 30);

        // The same NPC then gives quest 2 through script 2000, at state 1 and with item 109.
        Emulator.press(Emulator.FIRE);
        assertEquals(2000, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, log.getQuest(2).getState());
        assertEquals("item 109", 1, bag.countItem(109));
        fireUntil(game, 30);
        // Filling equipment slot 2 after the hand-in leaves quest 1 done.
        Emulator.press('*');
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue(((RoleViewer) game.screens[2]).isSlotFilled(2));
        assertTrue(log.getQuest(1).isDone());
        Emulator.press('*');
        // Tile 10,22 leads off the map. The test waits for the scene's mode to read 0 before
        // checking that the map id is 3.
        TalkTest.walkTo(game, 10 * 16, 22 * 16);
        Emulator.waitInt(game.scene, "mode", 0, 3000L);
        assertEquals("the field", 3, game.scene.getMapId());
        // From 11,14 the hero faces NPC 9, whose script 2101 leads into the fight with boss 10000.
        TalkTest.walkTo(game, 11 * 16, 14 * 16);
        assertEquals("the guard", 9, game.scene.talkNpc.getId());
        Emulator.press(Emulator.FIRE);
        assertEquals(2101, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        fightWith(game, 10000);
        // Up to 300 fire presses play the fight until its phase is OVER, and one more fire leaves
        // the fight back to state 30.
        for (int i = 0; i < 300 && game.fight.phase != FightManager.OVER; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 30, 3000L);
        // Winning the fight moves quest 2 to state 2.
        assertEquals("the fight with the boss readies quest 2", 2, log.getQuest(2).getState());
        Emulator.assertNoException();
    }

    /** Quest 5: with the fangs it asks for in the bag, handing it in makes hero 1 join and follow. */
    @Test
    public void questFiveBringsHeroOne() throws Exception {
        GameScreen game = WalkTest.newGame();
        CollisionSide log = (CollisionSide) game.screens[3];
        BackpackScreen bag = (BackpackScreen) game.screens[0];
        // Quest 5 is made current and added directly, with the two of item 302 it asks for already
        // in the bag.
        log.setCurrentQuest(5);
        log.addQuest(new ItemId(5));
        bag.addItem(302, 2);
        // Quest 5's state is read only after the log has been opened and closed with key 9.
        Emulator.press('9');
        Emulator.press('9');
        assertEquals("the fangs make it ready", 2, log.getQuest(5).getState());
        TalkTest.walkTo(game, 6 * 16, 4 * 16);
        Emulator.press(Emulator.FIRE);
        // Script 5002 is the hand-in. One more fire takes both of item 302 and leads straight into
        // script 6000.
        assertEquals(5002, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertEquals("the fangs are handed over", 0, bag.countItem(302));
        assertEquals(6000, TalkTest.event(game).scriptId);
        // Once the talks end, actors[1] is present and active, quest 6 exists and the current
        // quest id is 29.
        fireUntil(game, 30);
        assertNotNull(game.actors[1]);
        assertTrue(game.actors[1].isActive());
        assertNotNull("quest 6 follows", log.getQuest(6));
        assertEquals(29, log.getCurrentQuestId());
        Emulator.assertNoException();
    }
}
