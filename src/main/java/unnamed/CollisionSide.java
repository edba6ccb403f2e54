package unnamed;

/**
 * The quest log (screens[3], key 9): the accepted quests and their states, the lookups and
 * changes the story runs through, and a copy of the backpack's items for the quests' checks.
 */
public final class CollisionSide extends BaseScreen2 {
    private GameScreen game;

    public CollisionSide(GameScreen game) {
        this.game = game;
    }

    public ItemId getQuest(int questId) {
        return null;
    }

    public ItemId getActiveQuest() {
        return null;
    }

    public int getCurrentQuestId() {
        return 0;
    }

    public ItemId findQuestForMap(int region) {
        return null;
    }

    public ItemId findQuestByNpc(int npcId) {
        return null;
    }

    public void setQuestState(int questId, int state) {
    }

    public void setItem(ItemId quest, int state) {
    }

    public ItemId[] getItems() {
        return new ItemId[0];
    }

    public int getCoins() {
        return 0;
    }

    public void setCoins(int coins) {
    }

    public void clearItems() {
    }

    public void addItem(int itemId, int amount) {
    }

    public void beginFight() {
    }
}
