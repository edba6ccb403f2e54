/*
 * Loads game items from resource files by id and keeps them as stacks with a count. The static
 * create reads only the file's first int, the kind, and picks a subclass. That subclass fills the
 * fields from the same file by its id. The getters read whichever field the chosen reader filled,
 * so getColor checks the subclass. The count is the only state that changes after loading, through
 * addCount and removeCount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of the backpack, the shop and the equipment slots, read from
 * "/ResCObject/CObject<id>.cob". ConsumableItem and BackgroundItem (the bags) read the file into
 * these fields; the fields a getter reads have one name in both, the others keep each reader's
 * own name.
 */
public abstract class GameItem implements Drawable {
    // Read by both readers, in file order.
    /** First int of the file: the kind (0 equipment, 1 usable, 2 quest item, 3 bag), not the item's id. */
    protected int id = 0;
    protected int value = 0;
    protected String name = null;
    protected String description = null;
    protected int price = 0;
    /** The item's id, the N of CObjectN.cob. */
    protected int itemId = 0;
    protected int weight = 0;
    protected boolean stackable = false;
    protected boolean usable = false;
    protected int sellPrice = 0;
    protected Image image = null;
    // Read by ConsumableItem only.
    /** Equipment: the slot; usable items: 0 restores HP, 1 MP. */
    protected int type = 0;
    protected String imagePath = null;
    protected int maxStack = 0;
    protected int level = 0;
    protected int sortOrder = 0;
    protected int rarity = 0;
    /** Equipment: attack, defense. */
    protected int[] effects = null;
    /**
     * Three zeros until a reader fills them.
     */
    protected int[] extra = new int[3];
    protected int state = 0;
    // Read by BackgroundItem only.
    protected String iconPath = null;
    protected int gridHeight = 0;
    protected int stackLimit = 0;
    protected int slotCount = 0;
    protected int effectType = 0;
    protected int effectDuration = 0;
    protected int[] extraValues = null;
    protected int flags = 0;
    /** Units in this stack; a new item is one unit. */
    protected int count = 1;

    /**
     * A new item of this id: a BackgroundItem for a bag (kind 3), a ConsumableItem otherwise, or
     * null when there is no such file.
     */
    public static final GameItem create(int id) {
        // The resource name is built from the id, so id 12 reads "/ResCObject/CObject12.cob".
        InputStream in = GameItem.class.getResourceAsStream("/ResCObject/CObject" + id + ".cob");
        if (in == null) {
            return null;
        }
        int kind = 0;
        try {
            // Only the kind is read here, and the stream is closed; the subclass is handed just
            // the id.
            kind = new DataInputStream(in).readInt();
            in.close();
        } catch (IOException e) {
            // A failed read gives null, the same as a missing file.
            return null;
        }
        if (kind == 3) {
            return new BackgroundItem(id);
        }
        return new ConsumableItem(id);
    }

    public static final GameItem load(int id, InputStream in) {
        return create(id);
    }

    public final String getData() {
        return null;
    }

    public final int getId() {
        return itemId;
    }

    public final int getItemId() {
        return getId();
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * The colour of the name and text in the bag, 0xRRGGBB: f15 of the file, which each reader
     * keeps in its own field.
     */
    public final int getColor() {
        return this instanceof BackgroundItem ? effectDuration : rarity;
    }

    public final int getKind() {
        return id;
    }

    public final boolean isKind(int kind) {
        return id == kind;
    }

    public final int getType() {
        return getKind();
    }

    /** The equipment slot (0-5) of a kind 0 item: the second int of the file. */
    public final int getSlot() {
        return type;
    }

    public final int getWeight() {
        return weight;
    }

    public final int getPrice() {
        return price;
    }

    public final int getUnitValue() {
        return sellPrice;
    }

    public final boolean isSellable() {
        // A sell price of zero or less marks the item as unsellable.
        return sellPrice > 0;
    }

    public final boolean isStackable() {
        return stackable;
    }

    public final int getCount() {
        return count;
    }

    public final void addCount(int amount) {
        // Neither maxStack nor stackLimit is checked here.
        count += amount;
    }

    public final void removeCount(int amount) {
        count -= amount;
    }

    public final void draw(Graphics g, int x, int y) {
        // An item without an image draws nothing.
        if (image != null) {
            // In MIDP an anchor of 0 means TOP|LEFT, so x, y is the image's top-left corner.
            g.drawImage(image, x, y, 0);
        }
    }
}
