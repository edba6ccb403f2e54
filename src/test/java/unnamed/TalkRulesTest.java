/*
 * Exercises TalkPanel directly, without the game loop. Each test feeds a TalkEvent's lines to
 * start, advances the typing by calling update, and presses arrows and fire by hand. It reads the
 * private line and page indexes through Emulator's reflection helpers. The panel sits on a 240 by
 * 320 GameScreen that is built with a null third argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The talk panel's paging rules. */
public class TalkRulesTest {
    private TalkPanel talk;

    /** Fonts need an emulated device. */
    @BeforeClass
    public static void device() {
        // Starts the headless emulator once for the whole class, with record stores held in
        // memory, so that fonts can be created.
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Before
    public void talk() {
        talk = new TalkPanel(new GameScreen(240, 320, null));
    }

    private void play(String[] lines) {
        TalkEvent event = new TalkEvent(1);
        event.lines = lines;
        talk.setActive(true);
        talk.start(event);
    }

    /** Lets the page type out, as the frames do, so that the next press turns it. */
    private void typeOut() {
        // The loop index is passed as the time value; 200 calls are assumed to finish typing any
        // page in these tests.
        for (int i = 0; i < 200; i++) {
            talk.update(i);
        }
    }

    /** The speech shown; the page of it shown. */
    private int line() throws Exception {
        return Emulator.getInt(talk, "line");
    }

    private int page() throws Exception {
        return Emulator.getInt(talk, "page");
    }

    @Test
    public void eachSpeechStartsAPageAndLongOnesTakeMore() throws Exception {
        StringBuffer speech = new StringBuffer();
        // Sixty copies of "word " make 300 characters, longer than one page, as the page 1
        // assertion below requires.
        for (int i = 0; i < 60; i++) {
            speech.append("word ");
        }
        play(new String[] {"Hello.", speech.toString(), "Bye."});
        assertEquals("Hello.", Emulator.get(Emulator.get(talk, "box"), "text"));
        typeOut();
        talk.pressRight();
        typeOut();
        talk.pressRight();
        assertEquals(1, line());
        assertEquals("the long speech takes more pages", 1, page());
        talk.pressLeft();
        // The first left goes back to page 0 of speech 1, the second back onto speech 0.
        talk.pressLeft();
        assertEquals(0, line());
        // Pages forward until speech 2 is shown, capped at 20 turns so that a stuck panel fails
        // the test instead of hanging.
        for (int i = 0; i < 20 && line() < 2; i++) {
            typeOut();
            talk.pressRight();
        }
        talk.pressLeft();
        assertEquals("back onto the long speech's last page", 1, line());
        // The last page index is (length - 1) / pageSize; with 300 characters and a page size of
        // 100 it would be 299 / 100 = 2, and the - 1 keeps an exact multiple from counting an
        // empty page.
        assertEquals((speech.length() - 1) / Emulator.getInt(Emulator.get(talk, "box"), "pageSize"), page());
    }

    @Test
    public void arrowsTurnPagesAndOnlyFireOnTheLastPageEnds() throws Exception {
        play(new String[] {"One.", "Two.", "Three."});
        talk.pressLeft();
        assertEquals("no page before the first", 0, line());
        typeOut();
        talk.pressRight();
        typeOut();
        // pressDown turns forward like pressRight, and pressUp below turns back like pressLeft.
        talk.pressDown();
        typeOut();
        talk.pressRight();
        assertEquals("no page past the last", 2, line());
        // isScript(1) becomes true only once the talk of event id 1 has ended; isScript(2) staying
        // false shows that the id must match.
        assertFalse("arrows never end it", talk.isScript(1));
        talk.pressUp();
        assertEquals(1, line());
        typeOut();
        talk.pressFire();
        assertEquals(2, line());
        assertFalse(talk.isScript(1));
        typeOut();
        talk.pressFire();
        assertTrue("fire on the last page ends it", talk.isScript(1));
        assertFalse(talk.isScript(2));
        talk.pressLeft();
        assertEquals("an ended talk turns no page", 2, line());
    }
}
