/*
 * Lets a caller draw any item at a pixel position without knowing its type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that draws itself at a position, such as an item icon in the backpack grid.
 */
public interface Drawable {
    public void draw(Graphics g, int x, int y);
}
