package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The particle effect drawn over the title menu's background.
 */
public final class ParticleSystem {

    public ParticleSystem(int count) {
    }

    public final void paint(Graphics g) {
    }
}
