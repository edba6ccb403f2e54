/*
 * Draws four corner brackets in yellow and then restores the caller's color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the selection frame of grids and slot lists: the four corners of a rectangle.
 */
public final class Assets {
    private static final int COLOR = 0xFFFF00;

    public void draw(Graphics g, int x, int y, int w, int h) {
        int color = g.getColor();
        // Each arm is a quarter of the shorter side: a 40 x 20 box gets 5 px arms. right and
        // bottom are the box's last pixels inside it.
        int arm = Math.min(w, h) / 4;
        int right = x + w - 1;
        int bottom = y + h - 1;
        g.setColor(COLOR);
        g.drawLine(x, y, x + arm, y);
        g.drawLine(x, y, x, y + arm);
        g.drawLine(right, y, right - arm, y);
        g.drawLine(right, y, right, y + arm);
        g.drawLine(x, bottom, x + arm, bottom);
        g.drawLine(x, bottom, x, bottom - arm);
        g.drawLine(right, bottom, right - arm, bottom);
        g.drawLine(right, bottom, right, bottom - arm);
        g.setColor(color);
    }
}
