package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The talk and cut-scene panel: plays a talk script line by line, paged by the keys, and tells
 * GameScreen which script ended.
 */
public final class TalkPanel {
    private GameScreen game;
    private boolean active = false;
    private TalkEvent event = null;

    public TalkPanel(GameScreen game) {
        this.game = game;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void start(TalkEvent event) {
        this.event = event;
    }

    /** Whether the script played (or last played) is this one. */
    public boolean isScript(int scriptId) {
        return this.event != null && this.event.scriptId == scriptId;
    }

    public GameItem getItem(int id) {
        return GameItem.create(id);
    }

    public void pressUp() {
    }

    public void pressDown() {
    }

    public void pressLeft() {
    }

    public void pressRight() {
    }

    public void pressFire() {
    }

    public void update(long frame) {
    }

    public void draw(Graphics g) {
    }
}
