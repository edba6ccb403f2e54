/*
 * Plays a talk end to end in the emulated game. walkTo steers the hero with held arrows until it
 * stands by the smith; fire opens the NPC menu and fire again picks its first entry, which starts
 * the talk of script 1101. read presses fire until the last speech's last page is fully typed, and
 * one more fire ends the talk and returns to state 30. The helpers read private fields by
 * reflection and are shared with other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J12: near an NPC, fire opens its menu; its talk entry plays the NPC's talk, paged by fire. */
public class TalkTest {
    /** Walks the hero by the arrows until it is within 4 px of (x, y), first up or down. */
    static void walkTo(GameScreen game, int x, int y) throws Exception {
        Actor hero = game.actors[0];
        // Each hold lasts 80 ms and at most 60 are tried per axis, so an unreachable target ends
        // the loop instead of hanging.
        for (int i = 0; i < 60 && Math.abs(hero.getPixelY() - y) > 4; i++) {
            Emulator.hold(hero.getPixelY() > y ? Emulator.UP : Emulator.DOWN, 80L);
        }
        for (int i = 0; i < 60 && Math.abs(hero.getPixelX() - x) > 4; i++) {
            Emulator.hold(hero.getPixelX() > x ? Emulator.LEFT : Emulator.RIGHT, 80L);
        }
    }

    static TalkEvent event(GameScreen game) throws Exception {
        return (TalkEvent) Emulator.get(Emulator.get(game, "talk"), "event");
    }

    /**
     * Turns the talk's pages by fire up to its last one, shown whole (how many depends on the font's
     * size).
     */
    static void read(GameScreen game) throws Exception {
        Object talk = Emulator.get(game, "talk");
        TalkEvent event = event(game);
        TextBox box = (TextBox) Emulator.get(talk, "box");
        // Stops only when all three hold: the last speech is shown, its page cursor is at its
        // maximum, and the page is typed out. A fire press while typing finishes the page instead
        // of turning it, which is why this loop needs its completion check.
        for (int i = 0; i < 60 && (Emulator.getInt(talk, "line") < event.lines.length - 1
                || !((Cursor) Emulator.get(box, "pageCursor")).isAtMax() || !box.isFinished()); i++) {
            Emulator.press(Emulator.FIRE);
        }
    }

    @Test
    public void talkEntryPlaysTheNpcsTalk() throws Exception {
        GameScreen game = WalkTest.newGame();
        // x = 14 * 16 - 16 = 208 and y = 4 * 16 = 64 pixels, the spot where the next assertions
        // expect the smith (id 2) to be near.
        walkTo(game, 14 * 16 - 16, 4 * 16);
        assertTrue(game.scene.nearNpc);
        assertEquals("the smith", 2, game.scene.talkNpc.getId());
        Emulator.press(Emulator.FIRE);
        assertTrue("the NPC menu", game.messageBox.isMenuOpen());
        assertEquals("talk comes first", 0, game.messageBox.getSelection());
        Emulator.press(Emulator.FIRE);
        TalkPanel talk = (TalkPanel) Emulator.get(game, "talk");
        assertTrue(talk.isActive());
        assertEquals(1101, event(game).scriptId);
        assertFalse(game.messageBox.isMenuOpen());
        TextBox box = (TextBox) Emulator.get(talk, "box");
        assertFalse("the page is being typed out", box.isFinished());
        // The first fire completes the typing only, so the page index must still be 0.
        Emulator.press(Emulator.FIRE);
        assertTrue("fire while typing shows the whole page and stays on it",
                talk.isActive() && box.isFinished() && Emulator.getInt(talk, "page") == 0);
        read(game);
        // read leaves the last page fully shown, so this press ends the talk rather than finishing
        // the typing.
        Emulator.press(Emulator.FIRE);
        assertFalse("fire on the last page ends the talk", talk.isActive());
        assertEquals(30, game.getState());
        Emulator.assertNoException();
    }
}
