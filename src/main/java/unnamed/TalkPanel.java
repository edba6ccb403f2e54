/*
 * Plays a TalkEvent through one TextBox a page at a time. The panel tracks its place as a line
 * index plus a page within that line. Going forward uses turn; going back uses show, which replays
 * a speech's pages from its start. When fire finds no page left, ended is set, which stops paging
 * and drawing, and the next script starts at once. update then closes the panel on its second call
 * after that, so isScript can report the ended script in between. start resets all of this for a
 * new script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The talk panel: plays a talk script a page at a time at the bottom of the screen. Fire and the
 * down and right arrows show the whole page while it is typed out, else turn to the next page;
 * the up and left arrows turn back; fire on the last page ends the script, so that isScript names
 * it until the panel closes (on the second frame after), and the script it hands on to starts
 * through GameScreen.startScript.
 */
public final class TalkPanel {
    private static final int MARGIN = 6;
    /** TextBox lays its text out in an area this high and 200 wide. */
    private static final int TEXT_HEIGHT = 67;
    private GameScreen game;
    private boolean active = false;
    private TalkEvent event = null;
    /** Shows the speech of this line a page at a time, typed out; each speech starts a page. */
    private TextBox box = new TextBox();
    private int line = 0;
    private int page = 0;
    private boolean ended = false;
    private boolean endSeen = false;

    public TalkPanel(GameScreen game) {
        this.game = game;
        // The text area is 200 wide, centred across the screen, with its top TEXT_HEIGHT plus two
        // margins above the bottom.
        this.box.setLayout((game.width - 200) / 2, game.height - TEXT_HEIGHT - 2 * MARGIN, 200, TEXT_HEIGHT, 0, 0, Fonts.font,
                0, 0xFF0000, 2, 2);
    }

    /** Opens or closes the panel; closing forgets the script. */
    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            // Closing clears the event, so isScript answers false from then on.
            this.event = null;
            this.ended = false;
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void start(TalkEvent event) {
        this.event = event;
        this.ended = false;
        // Clearing endSeen restarts the two-frame close for the new script.
        this.endSeen = false;
        this.box.reset();
        // A script with no lines shows nothing; turn then returns false, so the first fire ends
        // it.
        if (event.lines.length > 0) {
            show(0, 0);
        }
    }

    /**
     * Shows this page of the speech of this line, or its last page if it has fewer. TextBox turns
     * pages only onwards, so this starts from the speech's first page.
     */
    private void show(int line, int page) {
        this.line = line;
        this.box.setText(this.event.lines[line]);
        // Each earlier page is revealed and then passed. The loop stops early at the speech's last
        // page, so this.page holds the page actually reached. Asking for page 2 passes two pages.
        for (this.page = 0; this.page < page; this.page++) {
            this.box.showWholePage();
            if (this.box.isAllShown()) {
                break;
            }
            this.box.advancePage();
        }
    }

    /**
     * Shows the whole page while it is still typed out, else turns to the next page, of this speech
     * or the next; false on the script's last page.
     */
    private boolean turn() {
        if (this.event.lines.length == 0) {
            return false;
        }
        // The order matters: finish typing first, then turn within the speech, then move to the
        // next speech.
        if (!this.box.isFinished()) {
            this.box.showWholePage();
        } else if (!this.box.isAllShown()) {
            this.box.advancePage();
            this.page++;
        } else if (this.line < this.event.lines.length - 1) {
            show(this.line + 1, 0);
        } else {
            return false;
        }
        return true;
    }

    /** Whether the script that has just ended is this one. */
    public final boolean isScript(int scriptId) {
        return this.event != null && this.ended && this.event.scriptId == scriptId;
    }

    public final GameItem getItem(int id) {
        return GameItem.create(id);
    }

    private boolean isPaging() {
        return this.active && this.event != null && !this.ended;
    }

    public final void pressUp() {
        pressLeft();
    }

    public final void pressDown() {
        pressRight();
    }

    public final void pressLeft() {
        if (isPaging() && this.page > 0) {
            show(this.line, this.page - 1);
        } else if (isPaging() && this.line > 0) {
            // Integer.MAX_VALUE lands on the last page of the previous speech.
            show(this.line - 1, Integer.MAX_VALUE);
        }
    }

    public final void pressRight() {
        if (isPaging()) {
            turn();
        }
    }

    public final void pressFire() {
        // Only a false from turn, meaning the last page is already finished, goes on to end the
        // script.
        if (!isPaging() || turn()) {
            return;
        }
        // ended makes isPaging false, which stops paging, typing and drawing.
        this.ended = true;
        if (this.event.next > 0) {
            this.game.startScript(this.event.next);
        }
    }

    /** Types one more character of the page; an ended script closes on the second frame after. */
    public final void update(long frame) {
        if (isPaging()) {
            this.box.revealNextChar();
        }
        // The first call after the end sets endSeen and the second closes the panel.
        if (this.active && this.ended) {
            if (this.endSeen) {
                setActive(false);
            }
            this.endSeen = true;
        }
    }

    public final void draw(Graphics g) {
        if (!isPaging()) {
            return;
        }
        // The panel starts one margin above the text area and is TEXT_HEIGHT plus two margins
        // tall. On a 320-high screen it runs from 235 down to 314.
        int y = this.game.height - TEXT_HEIGHT - 3 * MARGIN;
        g.setColor(0xFFFFFF);
        g.fillRect(MARGIN, y, this.game.width - 2 * MARGIN, TEXT_HEIGHT + 2 * MARGIN);
        g.setColor(0x202040);
        g.drawRect(MARGIN, y, this.game.width - 2 * MARGIN - 1, TEXT_HEIGHT + 2 * MARGIN - 1);
        this.box.drawText(g);
    }
}
