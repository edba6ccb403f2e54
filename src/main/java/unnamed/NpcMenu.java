/*
 * Implements a vertical popup menu whose entries are cut from one image. The image has cols
 * columns of looks and rows rows. count entries are drawn, each as the row with its index, so
 * count may be smaller than rows. The highlight moves only while the menu is active, wraps at both
 * ends, and returns to entry 0 each time the menu opens. Entry height is the image height divided
 * by rows; getWidth and getHeight give the area that callers centre.
 */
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
    private int selection = 0;

    public NpcMenu(Image image, int cols, int rows, int count, Image background) {
        this.image = image;
        this.cols = cols;
        this.rows = rows;
        this.count = count;
        this.background = background;
    }

    /** Opening the menu puts the highlight back on its first entry. */
    public final void setActive(boolean active) {
        // Only the change from closed to open resets the highlight; setting it open again keeps
        // the current entry.
        if (active && !this.active) {
            this.selection = 0;
        }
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
        return this.selection;
    }

    /** Moves the highlight up, round to the last entry; only while the menu is open. */
    public final void pressUp() {
        if (this.active) {
            // Adding count - 1 before the modulo avoids a negative result. With count 3, selection
            // 0 becomes (0 + 2) % 3 = 2.
            this.selection = (this.selection + this.count - 1) % this.count;
        }
    }

    public final void moveUp() {
        this.pressUp();
    }

    public final void pressDown() {
        if (this.active) {
            this.selection = (this.selection + 1) % this.count;
        }
    }

    public final void moveDown() {
        this.pressDown();
    }

    public final void confirm() {
    }

    /** Draws the open menu at x, y: the backdrop centred behind it, then each entry's row. */
    public final void draw(Graphics g, int x, int y) {
        if (!this.active) {
            return;
        }
        int w = this.getWidth();
        int h = this.image.getHeight() / this.rows;
        if (this.background != null) {
            // The backdrop is centred on the middle of the entries' area.
            g.drawImage(this.background, x + w / 2, y + this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < this.count; i++) {
            // Only an image with at least two columns shows a highlight look.
            int look = i == this.selection && this.cols > 1 ? 1 : 0;
            // The source cell is column look and row i, drawn untransformed with each entry
            // stacked below the last.
            g.drawRegion(this.image, look * w, i * h, w, h, 0, x, y + i * h, Graphics.TOP | Graphics.LEFT);
        }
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
        // For example, an image 100 tall with 2 rows and 2 entries gives 50 * 2 = 100.
        return this.image.getHeight() / this.rows * this.count;
    }
}
