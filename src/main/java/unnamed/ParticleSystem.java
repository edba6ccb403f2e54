/*
 * Animates a fixed number of specks, kept as fixed-point positions in eighths of a pixel, within
 * the area of the first clip it is painted with. Each paint moves every speck up by its speed and
 * sideways by a random wobble. A speck that has passed above the top is respawned at the bottom
 * with a new size, x position and speed.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The particle effect drawn over the title menu's background: specks of warm light that rise,
 * wavering, and come back in at the bottom once they have left the top.
 */
public final class ParticleSystem {
    // the small far specks are dimmer
    private static final int[] COLORS = {0xA06828, 0xFFC050, 0xFFF0B0};

    private final Random random = new Random();
    // positions in eighths of a pixel, speeds in eighths of a pixel per frame
    private final int[] posX;
    private final int[] posY;
    private final int[] speed;
    private final int[] size;
    private int width = 0;
    private int height = 0;

    public ParticleSystem(int count) {
        this.posX = new int[count];
        this.posY = new int[count];
        this.speed = new int[count];
        this.size = new int[count];
    }

    /** The first paint spreads the specks over the clip area; later ones come in at its bottom. */
    public final void paint(Graphics g) {
        // A width of 0 means the area has not been taken yet, so it is set on the first paint
        // only.
        if (this.width == 0) {
            // The right and bottom edges of the clip become the area's width and height.
            this.width = g.getClipX() + g.getClipWidth();
            this.height = g.getClipY() + g.getClipHeight();
            for (int i = 0; i < this.posX.length; i++) {
                // At first, specks start at random heights so the screen is filled at once.
                spawn(i, this.random.nextInt(this.height));
            }
        }
        for (int i = 0; i < this.posX.length; i++) {
            this.posY[i] -= this.speed[i];
            // The wobble is -2 to +2 eighths of a pixel each frame.
            this.posX[i] += this.random.nextInt(5) - 2;
            // The unary minus binds before the shift, so the limit is -size * 8. A size 2 speck
            // respawns once it is more than 2 pixels above the top.
            if (this.posY[i] < -this.size[i] << 3) {
                spawn(i, this.height);
            }
            // Sizes run 1 to 3, so size - 1 indexes COLORS.
            g.setColor(COLORS[this.size[i] - 1]);
            if (this.size[i] < 3) {
                // Sizes 1 and 2 are squares; size 3 is a filled circle 3 pixels wide.
                g.fillRect(this.posX[i] >> 3, this.posY[i] >> 3, this.size[i], this.size[i]);
            } else {
                g.fillArc(this.posX[i] >> 3, this.posY[i] >> 3, 3, 3, 0, 360);
            }
        }
    }

    private void spawn(int i, int y) {
        // The new x is random across the width, in eighths of a pixel.
        this.posX[i] = this.random.nextInt(this.width) << 3;
        this.posY[i] = y << 3;
        this.size[i] = 1 + this.random.nextInt(3);
        // bigger specks are nearer, so they rise faster
        this.speed[i] = this.size[i] * 2 + this.random.nextInt(4);
    }
}
