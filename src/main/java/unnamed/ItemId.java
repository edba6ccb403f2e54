/*
 * Reads one quest's data from its resource file in a fixed order when constructed, then answers
 * questions about it. The state is the only field meant to change afterwards; state, name, region
 * and next are package-visible so other classes can move it. getText picks the log line by state,
 * and isAt tests a pixel against a rectangle on one map. When the file is missing, every field
 * keeps its default: state 1, an empty name, no texts, no rewards, no requirements, and a place on
 * map -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A quest, read by its id from "/ResQuest/Quest<id>.qt": its name, the NPC that gives it, the
 * region where it is handed in, the state it starts in, the quest that follows it, the log's text
 * for each state, the place isAt asks about, its rewards and the items it asks for. States: 0
 * handed in on arrival, 1 under way, 2 ready to hand in, 3 a later step, DONE finished.
 */
public final class ItemId {
    static final int DONE = 4;
    private int id;
    int state = 1;
    String name = "";
    private int npcId = -1;
    int region = -1;
    int next = 0;
    private String[] texts = new String[0];
    private int[] place = new int[] {-1, 0, 0, 0, 0};
    private int exp = 0;
    private int money = 0;
    private int[][] rewards = new int[0][];
    private Requirement[] required = new Requirement[0];

    public ItemId(int id) {
        this.id = id;
        InputStream in = getClass().getResourceAsStream("/ResQuest/Quest" + id + ".qt");
        if (in == null) {
            // A missing file is not an error; the quest simply has its defaults.
            return;
        }
        DataInputStream data = new DataInputStream(in);
        try {
            this.name = data.readUTF();
            this.npcId = data.readInt();
            this.region = data.readInt();
            // The file's starting state overrides the default of 1.
            this.state = data.readInt();
            this.next = data.readInt();
            // Each list is preceded by its length as an int.
            this.texts = new String[data.readInt()];
            for (int i = 0; i < this.texts.length; i++) {
                this.texts[i] = data.readUTF();
            }
            // The place is five ints in order: map id, x, y, width and height, as isAt reads them.
            for (int i = 0; i < this.place.length; i++) {
                this.place[i] = data.readInt();
            }
            this.exp = data.readInt();
            this.money = data.readInt();
            this.rewards = new int[data.readInt()][];
            for (int i = 0; i < this.rewards.length; i++) {
                // Java evaluates the two reads left to right, so the item id comes before the
                // amount.
                this.rewards[i] = new int[] {data.readInt(), data.readInt()};
            }
            this.required = new Requirement[data.readInt()];
            for (int i = 0; i < this.required.length; i++) {
                this.required[i] = new Requirement(data.readInt(), data.readInt());
            }
            data.close();
        } catch (IOException e) {
            // After a failed read, the fields read so far keep their file values and the rest keep
            // their defaults.
            e.printStackTrace();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final boolean hasId(int id) {
        return this.id == id;
    }

    public final int getState() {
        return this.state;
    }

    public final boolean inState(int state) {
        return this.state == state;
    }

    public final boolean hasStatus(int state) {
        return inState(state);
    }

    public final boolean isDone() {
        return this.state == DONE;
    }

    public final int getNpcId() {
        return this.npcId;
    }

    /** The log's text for the quest's state. */
    final String getText() {
        // A state with no text, such as DONE when fewer than five texts exist, gives an empty
        // string.
        return this.state < this.texts.length ? this.texts[this.state] : "";
    }

    /** Whether the pixel (px, py) of map mapId lies in the quest's place. */
    public final boolean isAt(int mapId, int px, int py) {
        // The right and bottom edges are excluded. With place {5, 32, 48, 16, 16}, pixel (40, 50)
        // on map 5 is inside but (48, 50) is not.
        return this.place[0] == mapId && px >= this.place[1] && px < this.place[1] + this.place[3]
                && py >= this.place[2] && py < this.place[2] + this.place[4];
    }

    public final int getExpReward() {
        return this.exp;
    }

    public final int getMoneyReward() {
        return this.money;
    }

    /** {itemId, amount} per reward. */
    public final int[][] getItemRewards() {
        // The quest's own array is returned, so changes a caller makes show here.
        return this.rewards;
    }

    public final Requirement[] getRequiredItems() {
        return this.required;
    }

    /** An item the quest asks for, and how many. */
    public static final class Requirement {
        private int itemId;
        private int amount;

        Requirement(int itemId, int amount) {
            this.itemId = itemId;
            this.amount = amount;
        }

        public final int getItemId() {
            return this.itemId;
        }

        public final int getAmount() {
            return this.amount;
        }
    }
}
