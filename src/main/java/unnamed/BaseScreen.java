/*
 * Declares the three calls GameScreen makes on a credits-style screen: stepping, drawing and key
 * release; subclasses supply all three.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn over the game in state 130 (the ending's credits), stepped, drawn and keyed by
 * GameScreen.
 */
abstract class BaseScreen {
    protected GameScreen owner;

    BaseScreen(GameScreen owner) {
        this.owner = owner;
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public abstract void keyReleased(int keyCode);
}
