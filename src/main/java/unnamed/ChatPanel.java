package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one chat panel: shows a message, or a list of messages one after another, over the
 * game, a page at a time. HudScreen drives it: advance() turns the page, and turning past the
 * last page closes the panel.
 */
public final class ChatPanel {
    private static final int LINES = 4;
    private static final int MARGIN = 6;
    private static ChatPanel instance = null;
    private GameScreen game;
    /** The pages of all messages, each page LINES lines at most. */
    private Vector pages = new Vector();
    private int page = 0;
    private int color = 0;
    private Font font = null;
    private boolean visible = false;

    private ChatPanel(GameScreen game) {
        this.game = game;
    }

    public static ChatPanel getInstance(GameScreen game) {
        if (instance == null || instance.game != game) {
            instance = new ChatPanel(game);
        }
        return instance;
    }

    public final void show(String message, int color, Font font) {
        show(new String[] {message}, color, font);
    }

    public final void show(String[] messages, int color, Font font) {
        this.color = color;
        this.font = font;
        this.pages.removeAllElements();
        for (int i = 0; i < messages.length; i++) {
            TalkPanel.addPages(this.pages, messages[i], this.game.width - 4 * MARGIN, font, LINES);
        }
        this.page = 0;
        this.visible = true;
    }

    /** Moves on to the next page; past the last one the panel closes. */
    public final void advance() {
        if (this.visible && ++this.page >= this.pages.size()) {
            this.visible = false;
        }
    }

    /** Whether every page has been shown: the last one is up, or the panel is closed. */
    public final boolean isShown() {
        return !this.visible || this.page >= this.pages.size() - 1;
    }

    public final void paint(Graphics g, int y) {
        if (!this.visible) {
            return;
        }
        String[] text = (String[]) this.pages.elementAt(this.page);
        int lineHeight = this.font.getHeight();
        int height = LINES * lineHeight + 2 * MARGIN;
        g.setColor(0xFFFFFF);
        g.fillRect(MARGIN, y, this.game.width - 2 * MARGIN, height);
        g.setColor(this.color);
        g.drawRect(MARGIN, y, this.game.width - 2 * MARGIN - 1, height - 1);
        g.setFont(this.font);
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], 2 * MARGIN, y + MARGIN + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
