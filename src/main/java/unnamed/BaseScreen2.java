/*
 * Gives every in-game panel do-nothing defaults, so GameScreen can send any key, step or quest
 * event to any panel. A panel answers only the calls it overrides. The press methods return true
 * only when an override handled the key, and the bare defaults report nothing handled. Three
 * separate flags mark shown or open, and each panel uses its own, as noted on each field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A panel of the in-game layer: the HUD, the flight map and the five screens of the left menu
 * (backpack, map view, role, quest log, skills). GameScreen drives every panel through these
 * calls; each panel overrides the ones it answers, and the rest do nothing.
 */
public abstract class BaseScreen2 {
    /** Shown and holding its images (HudScreen, RoleViewer). */
    public boolean visible = false;
    /** Shown and holding its images (BackpackScreen). */
    protected boolean enabled = false;
    /** Open for input (PlaneMapScreen). */
    protected boolean active = false;
    /**
     * The panel's bounds on screen; subclasses set them in their constructors.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int posX = 0;
    public int posY = 0;
    public int offsetX = 0;
    public int offsetY = 0;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /** Fire on the panel as a whole; answers whether it is still open. */
    public boolean confirm() {
        return false;
    }

    public boolean pressUp() {
        return false;
    }

    public boolean pressDown() {
        return false;
    }

    public boolean pressLeft() {
        return false;
    }

    public boolean pressRight() {
        return false;
    }

    public boolean pressFire() {
        return false;
    }

    public void update(long frame) {
    }

    public void draw(Graphics g) {
    }

    /** A new item of this id, as the backpack and the quests hand them out. */
    public GameItem findItem(int id) {
        // Builds a new item on every call, so two calls with the same id give two separate
        // objects.
        return GameItem.create(id);
    }

    /** Puts an object handed over by another panel at the given slot. */
    public boolean putItem(Object item, int index) {
        // By default nothing is accepted, so a panel that takes no handed-over objects reports
        // false.
        return false;
    }

    public boolean onKey(Object item, int index) {
        return false;
    }

    public void addQuest(ItemId quest) {
    }

    public void completeQuest(int questId) {
    }

    public void setQuestStatus(ItemId quest, int state) {
    }
}
