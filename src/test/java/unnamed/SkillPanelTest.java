/*
 * Drives a new game through the emulator and opens the skill panel held in screens[4] with the
 * pressed key. Opening it moves the game state from 30 to 40 and repaints the sampled pixel. The
 * down arrow moves the panel's cursor, which stops on the last of the hero's two skills, and the
 * same key closes the panel again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J20: key # shows the shown character's skills; down moves to the next one; # again closes. */
public class SkillPanelTest {
    @Test
    public void hashShowsTheSkills() throws Exception {
        GameScreen game = WalkTest.newGame();
        SkillPanel panel = (SkillPanel) game.screens[4];
        // Sampled before the panel opens, so the later comparison shows that the panel now covers
        // this point of the world.
        int world = Emulator.pixel(game, 60, 80);
        Emulator.press(35);
        assertEquals(40, game.getState());
        assertTrue(panel.isActive());
        assertTrue("the panel is drawn", world != Emulator.pixel(game, 60, 80));
        assertEquals(2, game.actors[0].getSkillCount());
        Emulator.press(Emulator.DOWN);
        assertEquals(1, panel.cursor);
        Emulator.press(Emulator.DOWN);
        assertEquals("two skills: the last stays", 1, panel.cursor);
        Emulator.press(35);
        assertEquals(30, game.getState());
        assertFalse(panel.isActive());
        Emulator.assertNoException();
    }
}
