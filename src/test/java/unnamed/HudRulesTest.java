/*
 * Checks two HUD rules without playing a game. An NpcMenu's highlight wraps, ignores keys while
 * the menu is closed and resets when it reopens. HudScreen.setMapDots scales a door's tile
 * position to the mini map's pixel size. Both tests need the emulated device that the class setup
 * starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The rules the HUD's menus and mini map rest on. */
public class HudRulesTest {
    /** Images need an emulated device; the emulator's own launcher brings one up. */
    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Test
    public void menuHighlightWrapsAndMovesOnlyWhileOpen() {
        NpcMenu menu = new NpcMenu(Image.createImage(160, 60), 2, 3, 3, null);
        menu.pressDown();
        // While inactive, down leaves the selection at 0. Once active, up from 0 wraps to 2 and
        // down from 2 wraps to 0, so the menu has three entries.
        assertEquals("closed", 0, menu.getSelection());
        menu.setActive(true);
        menu.pressUp();
        assertEquals(2, menu.getSelection());
        menu.pressDown();
        assertEquals(0, menu.getSelection());
        menu.pressDown();
        // The down press moved the selection to 1, so reopening must reset it to 0.
        menu.setActive(false);
        menu.setActive(true);
        assertEquals("opens on its first entry", 0, menu.getSelection());
    }

    @Test
    public void exitDotsScaleTheMapToTheMiniMap() throws Exception {
        GameScreen game = new GameScreen(240, 320, null);
        game.initGame();
        HudScreen hud = game.messageBox;
        // smallmap.png is 60x60; a 30x20-tile map with a 2x1 door at row 10, column 28.
        hud.setMapDots(new int[][] {{10, 28, 0, 0, 0, 2, 1}}, 30, 20);
        short[][] dots = (short[][]) Emulator.get(hud, "mapDots");
        // The expected values match the door's far edge: column 28 plus width 2 gives 30, and
        // 60*30/30 = 60; row 10 plus height 1 gives 11, and 60*11/20 = 33.
        assertEquals(60 * 30 / 30, dots[0][0]);
        assertEquals(60 * 11 / 20, dots[0][1]);
    }
}
