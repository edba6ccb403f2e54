/*
 * Follows the game's last quests through their scripts. Quest state lives on the CollisionSide at
 * screens[3]. Scripts start by talking, by walking into an area or through game.startScript. The
 * TalkTest and QuestTest helpers read the dialogue and fire through it. One test talks to the Sage
 * on map 5 through quests 29 and 30 into boss 10024's fight. Another walks into area 71 of the
 * field, starts boss 10012's fight and loses it. Two more play script 30006 into the ending story
 * and credits and leave them by each soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J14: quest 30's talk with the Sage hands on to the talk that starts boss 10024; the script after
 * that fight shows the ending story, then the credits: left soft goes back to the title, right
 * soft keeps playing.
 */
public class EndingTest {
    /** The Sage gives quest 29; once it is done (as its won fight leaves it), quest 30 leads to boss 10024. */
    @Test
    public void sageLeadsToTheLastBoss() throws Exception {
        GameScreen game = WalkTest.newGame();
        CollisionSide log = (CollisionSide) game.screens[3];
        // Quest 29 is made current by hand, so the Sage on map 5 offers it without earlier quests
        // being played.
        log.setCurrentQuest(29);
        // The two DOWN holds walk from map 2 through the field to map 5, as in ChangeMapTest.
        Emulator.hold(Emulator.DOWN, 2600L);
        Emulator.hold(Emulator.DOWN, 4500L);
        assertEquals(5, game.scene.getMapId());
        TalkTest.walkTo(game, 6 * 16, 5 * 16);
        assertEquals("the sage", 8, game.scene.talkNpc.getId());
        Emulator.press(Emulator.FIRE);
        assertEquals(29000, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, log.getQuest(29).getState());
        QuestTest.fireUntil(game, 30);
        // Quest 29 is completed directly rather than by fighting, and script 30000 is then run to
        // give quest 30.
        log.completeQuest(29);
        game.startScript(30000);
        QuestTest.fireUntil(game, 30);
        assertEquals(1, log.getActiveQuest().getState());
        assertEquals(30, log.getActiveQuest().getId());
        Emulator.press(Emulator.FIRE);
        assertEquals(30001, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        assertEquals("handed on", 30003, TalkTest.event(game).scriptId);
        assertEquals(130, game.getState());
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        QuestTest.fightWith(game, 10024);
        Emulator.assertNoException();
    }

    /** Under quest 29, area 71 of the field plays script 29004, which starts boss 10012's fight. */
    @Test
    public void areaSeventyOneStartsQuest29sFight() throws Exception {
        GameScreen game = WalkTest.newGame();
        ((CollisionSide) game.screens[3]).addQuest(new ItemId(29));
        Emulator.hold(Emulator.DOWN, 2600L);
        assertEquals(3, game.scene.getMapId());
        // The scene's private rate, a CollisionVertical field, is zeroed before the walk to tile
        // (3, 14). The walk must end in script state 130 with script 29004, not in a fight.
        java.lang.reflect.Field rate = CollisionVertical.class.getDeclaredField("rate");
        rate.setAccessible(true);
        rate.setInt(game.scene, 0);
        TalkTest.walkTo(game, 3 * 16, 14 * 16);
        assertEquals(130, game.getState());
        assertEquals(29004, TalkTest.event(game).scriptId);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        QuestTest.fightWith(game, 10012);
        // A lost fight leaves the party out of the area, walking on.
        game.actors[0].hp.setValue(1);
        // With 1 HP the hero loses quickly; up to 100 fires are sent until the fight is OVER.
        for (int i = 0; i < 100 && game.fight.phase != FightManager.OVER; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertFalse(game.fight.won);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 30, 3000L);
        int y = game.actors[0].getPixelY();
        // Holding DOWN must move the hero further down, so walking is not blocked and the area's
        // script does not start again.
        Emulator.hold(Emulator.DOWN, 300L);
        assertEquals(30, game.getState());
        assertTrue(game.actors[0].getPixelY() > y);
        Emulator.assertNoException();
    }

    /** Plays script 30006, as the won fight starts it, and reaches the credits. */
    private static GameScreen credits() throws Exception {
        GameScreen game = WalkTest.newGame();
        ((CollisionSide) game.screens[3]).addQuest(new ItemId(30));
        game.startScript(30006);
        TalkTest.read(game);
        Emulator.press(Emulator.FIRE);
        // Reading through the script moves quest 30 to state 2 and the game to subState 8.
        assertEquals(2, ((CollisionSide) game.screens[3]).getQuest(30).getState());
        assertEquals("the ending story", 8, Emulator.getInt(game, "subState"));
        assertEquals(0x5A3C78, Emulator.pixel(game, 120, 60));
        // Right soft leaves the story for the credits at subState 9, with a CreditsScreen held in
        // the private overlay field.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitInt(game, "subState", 9, 2000L);
        assertTrue(Emulator.get(game, "overlay") instanceof CreditsScreen);
        return game;
    }

    @Test
    public void creditsLeftSoftGoesToTheTitle() throws Exception {
        GameScreen game = credits();
        // Left soft clears the overlay and returns to title state 10.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitState(game, 10, 2000L);
        assertNull(Emulator.get(game, "overlay"));
        Emulator.assertNoException();
    }

    @Test
    public void creditsRightSoftKeepsPlaying() throws Exception {
        GameScreen game = credits();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertNull(Emulator.get(game, "overlay"));
        // After right soft clears the credits, one fire returns to walking state 30, and holding
        // UP must keep it there.
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(game, 30, 1000L);
        Emulator.hold(Emulator.UP, 300L);
        assertEquals(30, game.getState());
        Emulator.assertNoException();
    }
}
