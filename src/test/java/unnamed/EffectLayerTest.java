/*
 * Tests EffectLayer's scroll and paint rules on a headless device. The width of one default-font
 * character is the unit for every box size and step count. The box helper configures a layer at
 * the origin with a mode, size, loop flag and hold-if-fits flag, and sets its text. The steps
 * helper calls scroll one pixel at a time with no delay until it reports done. It is capped at
 * 10000, so a scroll that never ends returns exactly 10000. Each test compares that count against
 * sizes worked out in cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** EffectLayer's scrolling rules: when its text has run through, the wait, markup and clipping. */
public class EffectLayerTest {
    /**
     * Pixel width of one Fonts.DEFAULT character, set once the device is up; every expectation is
     * a multiple of it.
     */
    private static int cell;

    /** Fonts and images need an emulated device; the emulator's own launcher brings one up. */
    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
        cell = TextBox.getCharWidth(Fonts.DEFAULT);
    }

    private static EffectLayer box(int mode, int w, int h, boolean loop, boolean holdIfFits, String text) {
        EffectLayer box = EffectLayer.create();
        // Only mode, size, loop and hold-if-fits vary between boxes; the box is placed at 0, 0
        // with colour 0xff0000.
        box.configure(0, 0, w, h, mode, 0, 0xff0000, 0, Fonts.DEFAULT, loop, holdIfFits);
        box.setText(text);
        return box;
    }

    /** How many 1-pixel steps until scroll answers true. */
    private static int steps(EffectLayer box) {
        int n = 1;
        while (!box.scroll(1, 0L) && n < 10000) {
            n++;
        }
        return n;
    }

    /**
     * A wrapped box in mode 1 counts its text's height in rows of one cell each, so the step count
     * equals rows times cell.
     */
    @Test
    public void wrappedBoxIsDoneOnlyAfterItsLastLineHasMovedOut() {
        // two cells a line: "abcde" takes three lines
        assertEquals(3 * cell, steps(box(1, 2 * cell, 10 * cell, false, false, "abcde")));
    }

    @Test
    public void markupTakesNoCellAndGreaterThanBreaksTheLine() {
        // In mode 3, "<a<b" shows only a and b, so two cells pass. In mode 1, ">" starts a new
        // row: "ab>c" makes two rows, and ">ab" makes only one, so a leading break adds no row.
        assertEquals(2 * cell, steps(box(3, 5 * cell, cell, false, false, "<a<b")));
        assertEquals(2 * cell, steps(box(1, 9 * cell, 9 * cell, false, false, "ab>c")));
        assertEquals(cell, steps(box(1, 9 * cell, 9 * cell, false, false, ">ab")));
    }

    @Test
    public void delayHoldsTheTextBack() {
        EffectLayer box = box(3, 5 * cell, cell, false, false, "a");
        // With a 60000 ms delay, 2 * cell scroll calls all stay not done. The zero-delay steps
        // afterwards still need the full cell for the single character, so the delayed calls moved
        // nothing.
        for (int i = 0; i < 2 * cell; i++) {
            assertFalse(box.scroll(1, 60000L));
        }
        assertEquals(cell, steps(box));
    }

    @Test
    public void doneBoxStaysDoneUnlessItLoops() {
        EffectLayer once = box(3, 5 * cell, cell, false, false, "ab");
        steps(once);
        // A non-looping box keeps answering true after it has finished.
        assertTrue(once.scroll(1, 0L));
        EffectLayer loop = box(3, 5 * cell, cell, true, false, "ab");
        // The first steps call ends the first pass, so the count below measures one full loop.
        steps(loop);
        // it comes in again from the right edge and runs through the box and its own length
        assertEquals(5 * cell + 2 * cell, steps(loop));
    }

    @Test
    public void textThatFitsHoldsStillOnlyWhenAsked() {
        // Five characters fill the 5-cell box exactly, so with hold-if-fits set it never finishes
        // and steps hits its 10000 cap. Six characters overflow and scroll 6 * cell. With the flag
        // off, even text that fits scrolls 5 * cell.
        assertEquals(10000, steps(box(3, 5 * cell, cell, true, true, "abcde")));
        assertEquals(6 * cell, steps(box(3, 5 * cell, cell, true, true, "abcdef")));
        assertEquals(5 * cell, steps(box(3, 5 * cell, cell, true, false, "abcde")));
    }

    @Test
    public void emptyOrClearedBoxIsDoneAtOnce() {
        // Null text is done even with a long delay. setItem with text starts scrolling again, and
        // setItem(null) empties the box once more.
        EffectLayer box = box(1, 5 * cell, 5 * cell, true, true, null);
        assertTrue(box.scroll(1, 60000L));
        box.setItem("ab", 0xff);
        assertFalse(box.scroll(1, 0L));
        box.setItem(null);
        assertTrue(box.scroll(1, 0L));
    }

    @Test
    public void paintStaysInsideTheBoxAndGivesTheClipBack() {
        // The box sits one cell in from each edge of a white 6 by 4 cell image. It is half a cell
        // into its scroll when painted with both flag values.
        int w = 6 * cell, h = 4 * cell;
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        EffectLayer box = EffectLayer.create();
        box.configure(cell, cell, 2 * cell, 2 * cell, 3, 0, 0, 0, Fonts.DEFAULT, false, false);
        box.setText("国国国国");
        for (int i = 0; i < cell / 2; i++) {
            box.scroll(1, 0L);
        }
        box.paint(g, false);
        box.paint(g, true);
        // After both paints, the clip must again be the full image size.
        assertEquals(w, g.getClipWidth());
        assertEquals(h, g.getClipHeight());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        boolean inked = false;
        for (int i = 0; i < pixels.length; i++) {
            // Every non-white pixel must fall inside the 2 by 2 cell box, from cell to 3 * cell on
            // both axes. At least one must be non-white, which shows the text was drawn.
            boolean inside = i % w >= cell && i % w < 3 * cell && i / w >= cell && i / w < 3 * cell;
            boolean white = (pixels[i] & 0xffffff) == 0xffffff;
            assertTrue(inside || white);
            inked |= !white;
        }
        assertTrue(inked);
    }
}
