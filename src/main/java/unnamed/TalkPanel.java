package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The talk panel: plays a talk script a page at a time at the bottom of the screen. Fire and the
 * down and right arrows turn to the next page, the up and left arrows back; fire on the last page
 * ends the script, so that isScript names it until the panel closes (on the second frame after),
 * and the script it hands on to starts through GameScreen.startScript.
 */
public final class TalkPanel {
    private static final int ROWS = 3;
    private static final int MARGIN = 6;
    private GameScreen game;
    private boolean active = false;
    private TalkEvent event = null;
    /** The pages of the script, each ROWS rows at most; each speech starts a page. */
    private Vector pages = new Vector();
    private int page = 0;
    private boolean ended = false;
    private boolean endSeen = false;

    public TalkPanel(GameScreen game) {
        this.game = game;
    }

    /** Opens or closes the panel; closing forgets the script. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.event = null;
            this.ended = false;
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void start(TalkEvent event) {
        this.event = event;
        this.page = 0;
        this.ended = false;
        this.endSeen = false;
        this.pages.removeAllElements();
        for (int i = 0; i < event.lines.length; i++) {
            addPages(this.pages, event.lines[i], this.game.width - 4 * MARGIN, Fonts.font, ROWS);
        }
    }

    /** Wraps the text to width and adds it to pages, each page at most rows rows (a String[]). */
    static void addPages(Vector pages, String text, int width, Font font, int rows) {
        Vector wrapped = wrap(text, width, font);
        for (int j = 0; j < wrapped.size(); j += rows) {
            String[] page = new String[Math.min(rows, wrapped.size() - j)];
            for (int k = 0; k < page.length; k++) {
                page[k] = (String) wrapped.elementAt(j + k);
            }
            pages.addElement(page);
        }
    }

    /** Whether the script that has just ended is this one. */
    public boolean isScript(int scriptId) {
        return this.event != null && this.ended && this.event.scriptId == scriptId;
    }

    public GameItem getItem(int id) {
        return GameItem.create(id);
    }

    private boolean isPaging() {
        return this.active && this.event != null && !this.ended;
    }

    public void pressUp() {
        pressLeft();
    }

    public void pressDown() {
        pressRight();
    }

    public void pressLeft() {
        if (isPaging() && this.page > 0) {
            this.page--;
        }
    }

    public void pressRight() {
        if (isPaging() && this.page < this.pages.size() - 1) {
            this.page++;
        }
    }

    public void pressFire() {
        if (!isPaging()) {
            return;
        }
        if (this.page < this.pages.size() - 1) {
            this.page++;
            return;
        }
        this.ended = true;
        if (this.event.next > 0) {
            this.game.startScript(this.event.next);
        }
    }

    public void update(long frame) {
        if (this.active && this.ended) {
            if (this.endSeen) {
                setActive(false);
            }
            this.endSeen = true;
        }
    }

    public void draw(Graphics g) {
        if (!isPaging() || this.pages.size() == 0) {
            return;
        }
        String[] text = (String[]) this.pages.elementAt(this.page);
        Font font = Fonts.font;
        int height = ROWS * font.getHeight() + 2 * MARGIN;
        int y = this.game.height - height - MARGIN;
        g.setColor(0x202040);
        g.fillRect(MARGIN, y, this.game.width - 2 * MARGIN, height);
        g.setColor(0xFFFFFF);
        g.drawRect(MARGIN, y, this.game.width - 2 * MARGIN - 1, height - 1);
        g.setFont(font);
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], 2 * MARGIN, y + MARGIN + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (this.pages.size() > 1) {
            g.drawString((this.page + 1) + "/" + this.pages.size(), this.game.width - 2 * MARGIN, y + height - 2,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** Cuts the text into rows no wider than width, at a space where a row has one. */
    static Vector wrap(String text, int width, Font font) {
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int space = -1;
            while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                end++;
            }
            if (end < text.length() && space > start) {
                end = space + 1;
            } else if (end == start) {
                end = start + 1;
            }
            rows.addElement(text.substring(start, end).trim());
            start = end;
        }
        return rows;
    }
}
