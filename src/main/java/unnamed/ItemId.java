package unnamed;

/**
 * A quest, loaded by its id: the NPC that gives it, where it is done, its state, the talk of
 * each state, its rewards and the items it asks for.
 */
public final class ItemId {
    private int id;
    private int state = 0;

    public ItemId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public boolean hasId(int id) {
        return this.id == id;
    }

    public int getState() {
        return this.state;
    }

    public boolean inState(int state) {
        return this.state == state;
    }

    public boolean hasStatus(int state) {
        return inState(state);
    }

    public boolean isDone() {
        return false;
    }

    public int getCount() {
        return this.state;
    }

    public int getNpcId() {
        return 0;
    }

    public boolean isAt(int mapId, int px, int py) {
        return false;
    }

    public int getExpReward() {
        return 0;
    }

    public int getMoneyReward() {
        return 0;
    }

    /** {itemId, amount} per reward. */
    public int[][] getItemRewards() {
        return new int[0][];
    }

    public Requirement[] getRequiredItems() {
        return null;
    }

    /** An item the quest asks for, and how many. */
    public static final class Requirement {
        private int itemId;
        private int amount;

        public int getItemId() {
            return this.itemId;
        }

        public int getAmount() {
            return this.amount;
        }
    }
}
