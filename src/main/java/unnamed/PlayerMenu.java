/*
 * Shows the rest-or-leave menu for an NPC. The menu is drawn centred, with the NPC's name above it
 * and a text label written over each image row. open only records the NPC whose name is drawn;
 * setActive shows or hides the menu. Choosing an entry by fire or by digit key either charges the
 * fee and refills every party member's HP and MP, or does nothing. Either way the menu then closes
 * and the game goes to state 30.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The service menu that NPCs 2 and 39 open in place of a shop: rest, which fills the HP and MP of
 * the whole party for a fee, or leave. Its entries are the rows of /ResUI/playermenu.png.
 */
public final class PlayerMenu {
    /** The fee for a rest. */
    public static final int PRICE = 10;
    /**
     * The labels are drawn over the image rows in this order: rest for the fee, then leave.
     */
    private static final String[] LABELS = {"休息：" + PRICE + "金币", "离开"};
    private GameScreen game;
    private NpcMenu menu = null;
    private Npc npc = null;

    public PlayerMenu(GameScreen game) {
        this.game = game;
        try {
            // The image is cut into 2 columns (normal and highlighted looks), 2 rows and 2
            // entries, with no backdrop.
            this.menu = new NpcMenu(Image.createImage("/ResUI/playermenu.png"), 2, 2, 2, null);
        } catch (IOException e) {
            // If the image fails to load, menu stays null.
            System.out.println("playermenu " + e);
        }
    }

    public final void setActive(boolean active) {
        this.menu.setActive(active);
    }

    public final void open(Npc npc) {
        // Only the NPC is recorded here; setActive opens the menu.
        this.npc = npc;
    }

    public final void pressUp() {
        this.menu.pressUp();
    }

    public final void pressDown() {
        this.menu.pressDown();
    }

    public final void pressLeft() {
    }

    public final void pressRight() {
    }

    /** Rest pays the fee when the money reaches it; either entry then closes the menu. */
    public final void pressFire() {
        if (!this.menu.isActive()) {
            return;
        }
        if (this.menu.getSelection() == 0) {
            // The money is read from the backpack screen kept in screens[0].
            BackpackScreen bag = (BackpackScreen) this.game.screens[0];
            // With exactly 10 gold the rest is paid and leaves 0; with 9 it is refused.
            if (bag.getCount() >= PRICE) {
                bag.spendMoney(PRICE);
                for (int i = 0; i < this.game.actors.length; i++) {
                    // Empty party slots are skipped.
                    if (this.game.actors[i] != null) {
                        this.game.actors[i].hp.setValue(this.game.actors[i].hp.getMax());
                        this.game.actors[i].mp.setValue(this.game.actors[i].mp.getMax());
                    }
                }
                this.game.messageBox.showMessage("生命和魔法已恢复");
            } else {
                this.game.messageBox.showMessage("金钱不足");
            }
        }
        setActive(false);
        // State 30 follows on either entry, whether the rest was paid, refused or skipped.
        this.game.setState(30);
    }

    /** Digit n chooses entry n (1 rest, 2 leave) as fire does on it; only while the menu is open. */
    public final void onNumberKey(int digit) {
        if (this.menu.isActive() && digit >= 1 && digit <= LABELS.length) {
            // pressDown wraps, so the loop always reaches the entry. From entry 0, digit 2 takes
            // one press.
            while (this.menu.getSelection() != digit - 1) {
                this.menu.pressDown();
            }
            this.pressFire();
        }
    }

    /** The NPC's name over the entries, centred on the screen. */
    public final void draw(Graphics g) {
        if (!this.menu.isActive()) {
            return;
        }
        int x = (this.game.width - this.menu.getWidth()) / 2;
        int y = (this.game.height - this.menu.getHeight()) / 2;
        // The height of one entry, used to place each label.
        int h = this.menu.getHeight() / LABELS.length;
        this.menu.draw(g, x, y);
        // The name is bottom-anchored 2 pixels above the menu's top edge.
        TextBox.drawOutlinedString(g, this.npc.getName(), this.game.width / 2, y - 2, 0xffffff, 0, Graphics.HCENTER | Graphics.BOTTOM);
        for (int i = 0; i < LABELS.length; i++) {
            TextBox.drawOutlinedString(g, LABELS[i], this.game.width / 2, y + i * h + 2, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
