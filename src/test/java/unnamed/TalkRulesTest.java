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

    private int page() throws Exception {
        return Emulator.getInt(talk, "page");
    }

    @Test
    public void eachSpeechStartsAPageAndLongOnesTakeMore() throws Exception {
        StringBuffer speech = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            speech.append("word ");
        }
        play(new String[] {"Hello.", speech.toString()});
        java.util.Vector pages = (java.util.Vector) Emulator.get(talk, "pages");
        assertTrue(pages.size() > 2);
        assertEquals("Hello.", ((String[]) pages.elementAt(0))[0]);
        for (int i = 1; i < pages.size(); i++) {
            String[] rows = (String[]) pages.elementAt(i);
            assertTrue("three rows a page", rows.length <= 3);
            for (int j = 0; j < rows.length; j++) {
                assertTrue("rows fit the panel", Fonts.font.stringWidth(rows[j]) <= 240 - 24);
            }
        }
    }

    @Test
    public void arrowsTurnPagesAndOnlyFireOnTheLastPageEnds() throws Exception {
        play(new String[] {"One.", "Two.", "Three."});
        talk.pressLeft();
        assertEquals("no page before the first", 0, page());
        talk.pressRight();
        talk.pressDown();
        talk.pressRight();
        assertEquals("no page past the last", 2, page());
        assertFalse("arrows never end it", talk.isScript(1));
        talk.pressUp();
        assertEquals(1, page());
        talk.pressFire();
        assertEquals(2, page());
        assertFalse(talk.isScript(1));
        talk.pressFire();
        assertTrue("fire on the last page ends it", talk.isScript(1));
        assertFalse(talk.isScript(2));
        talk.pressLeft();
        assertEquals("an ended talk turns no page", 2, page());
    }
}
