package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one chat panel: shows a message, or a list of messages one after another, over the
 * game. HudScreen drives it.
 */
public final class ChatPanel {
    private static ChatPanel instance = null;

    private ChatPanel() {
    }

    public static ChatPanel getInstance(GameScreen game) {
        if (instance == null) {
            instance = new ChatPanel();
        }
        return instance;
    }

    public final void show(String message, int color, Font font) {
    }

    public final void show(String[] messages, int color, Font font) {
    }

    /** Moves on to the next message. */
    public final void advance() {
    }

    /** Whether every message has been shown. */
    public final boolean isShown() {
        return false;
    }

    public final void paint(Graphics g, int y) {
    }

    public final void setVisible(boolean visible) {
    }
}
