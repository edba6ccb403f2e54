package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The service menu that NPCs 2 and 39 open in place of a shop.
 */
public final class PlayerMenu {
    private GameScreen game;
    private boolean active = false;
    private Npc npc = null;

    public PlayerMenu(GameScreen game) {
        this.game = game;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void open(Npc npc) {
        this.npc = npc;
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

    public void onNumberKey(int digit) {
    }

    public void draw(Graphics g) {
    }
}
