package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A popup menu cut from an image strip: one column per look (normal, highlighted), one row per
 * entry, drawn over an optional backdrop. GameScreen's two soft-key menus and HudScreen's NPC menu
 * are NpcMenus.
 */
public final class NpcMenu {
    private Image image;
    private int cols;
    private int rows;
    private int count;
    private Image background;
    private boolean active = false;

    public NpcMenu(Image image, int cols, int rows, int count, Image background) {
        this.image = image;
        this.cols = cols;
        this.rows = rows;
        this.count = count;
        this.background = background;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setShown(boolean shown) {
        this.setActive(shown);
    }

    public final boolean isShown() {
        return this.isActive();
    }

    /** The highlighted entry. */
    public final int getSelection() {
        return 0;
    }

    public final void pressUp() {
    }

    public final void moveUp() {
        this.pressUp();
    }

    public final void pressDown() {
    }

    public final void moveDown() {
        this.pressDown();
    }

    public final void confirm() {
    }

    public final void draw(Graphics g, int x, int y) {
    }

    public final void paint(Graphics g, int x, int y) {
        this.draw(g, x, y);
    }

    /** One entry's width. */
    public final int getWidth() {
        return this.image.getWidth() / this.cols;
    }

    /** The height of all entries. */
    public final int getHeight() {
        return this.image.getHeight() / this.rows * this.count;
    }
}
