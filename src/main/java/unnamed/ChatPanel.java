/*
 * Shows one message or a list of messages in a white box near the top of the screen, a page at a
 * time. advance() first pages through the current message, then moves to the next message, and
 * after the last page closes the panel; isShown tells the caller when all of it has been seen.
 * getInstance hands out one panel per GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one chat panel: shows a message, or a list of messages one after another, over the
 * game, a page at a time. HudScreen drives it: advance() turns the page, and turning past the
 * last page closes the panel.
 */
public final class ChatPanel {
    private static final int MARGIN = 6;
    /** TextBox lays its text out in an area this high and 200 wide. */
    private static final int TEXT_HEIGHT = 67;
    /**
     * Replaced whenever getInstance is called with a different GameScreen.
     */
    private static ChatPanel instance = null;
    private GameScreen game;
    /** Shows the message of this index a page at a time, each page whole. */
    private TextBox box = new TextBox();
    private String[] messages = new String[0];
    private int index = 0;
    private int color = 0;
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
        this.messages = messages;
        // The 200 px text area is centered: on a 240 px wide screen it starts at x 20. The text
        // lays out from MARGIN relative to the box's top, which paint sets by translating. The
        // array needs at least one message.
        this.box.setLayout((this.game.width - 200) / 2, MARGIN, 200, TEXT_HEIGHT, 0, 0, font, color, color, 2, 2);
        show(0);
        this.visible = true;
    }

    private void show(int index) {
        this.index = index;
        this.box.setText(this.messages[index]);
        // Each page is shown in full at once, with no typing-out.
        this.box.showWholePage();
    }

    /** Moves on to the next page; past the last one the panel closes. */
    public final void advance() {
        if (!this.visible) {
            return;
        }
        // Pages within the current message come before the next message.
        if (!this.box.isAllShown()) {
            this.box.advancePage();
            this.box.showWholePage();
        } else if (this.index < this.messages.length - 1) {
            show(this.index + 1);
        } else {
            this.visible = false;
        }
    }

    /** Whether every page has been shown: the last one is up, or the panel is closed. */
    public final boolean isShown() {
        // True while the last message's last page is up, before advance closes the panel, so a
        // caller can react before the final press.
        return !this.visible || this.index == this.messages.length - 1 && this.box.isAllShown();
    }

    /** Draws the panel with its top at y. */
    public final void paint(Graphics g, int y) {
        if (!this.visible) {
            return;
        }
        g.setColor(0xFFFFFF);
        // The box is TEXT_HEIGHT plus a margin on each side, 79 px high, and the width minus a
        // margin on each side.
        g.fillRect(MARGIN, y, this.game.width - 2 * MARGIN, TEXT_HEIGHT + 2 * MARGIN);
        g.setColor(this.color);
        g.drawRect(MARGIN, y, this.game.width - 2 * MARGIN - 1, TEXT_HEIGHT + 2 * MARGIN - 1);
        // Translating by y moves the text to the box's top; the reverse translate restores the
        // origin for the caller's later drawing.
        g.translate(0, y);
        this.box.drawText(g);
        g.translate(0, -y);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
