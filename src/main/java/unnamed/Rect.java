/*
 * Keeps a mutable rectangle with a hit test and helpers for centring.
 */
package unnamed;

/**
 * A rectangle: the clip the backpack saves, the HUD's hit boxes and the panel items are centred in.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(int px, int py) {
        // The right and bottom edges are excluded: Rect(0, 0, 10, 10) contains (9, 9) but not (10,
        // 0).
        return px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
    }

    /** The x that centres something w wide in this rectangle. */
    public int centerX(int w) {
        // For example, x 20 and width 100 centre something 40 wide at 50. Anything wider than the
        // rectangle starts left of x.
        return this.x + (this.width - w) / 2;
    }

    public int centerY(int h) {
        return this.y + (this.height - h) / 2;
    }

    public int scaleX(int w) {
        return centerX(w);
    }

    public int scaleY(int h) {
        return centerY(h);
    }
}
