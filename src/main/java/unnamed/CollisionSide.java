/*
 * Keeps the accepted quests in order of arrival and, separately, the id of the story's current
 * quest, which finishing that quest moves to its successor. The backpack copies its item counts in
 * through addItem and clearItems. Every change to the counts or the quest list re-runs checkItems,
 * which flips item quests between under way (1) and ready (2). The lookup methods let the story
 * ask which quest an NPC marks or a region hands in. Drawing and cursor keys act only while the
 * panel is active, which beginFight ends.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The quest log (screens[3], key 9): the accepted quests and their states, drawn as a list with
 * the chosen quest's text under it; the lookups and changes the story runs through; the current
 * quest (the next one of the story, which the save keeps as its currentQuest); and a copy of the
 * backpack's items, by which a quest that asks for items is ready (state 2) while they are there.
 */
public final class CollisionSide extends BaseScreen2 {
    private static final int MARGIN = 8;
    private GameScreen game;
    private Vector quests = new Vector();
    /**
     * The story starts at quest 1.
     */
    private int current = 1;
    /** Item id to the amount the backpack holds. */
    private Hashtable items = new Hashtable();
    private int cursor = 0;
    /** The current quest as read from its file, while it isn't accepted. */
    private ItemId offer = null;

    public CollisionSide(GameScreen game) {
        this.game = game;
        this.x = 10;
        this.y = 30;
        this.width = 220;
        this.height = 260;
    }

    /** The accepted quest of this id, finished or not; null if there is none. */
    public final ItemId getQuest(int questId) {
        // A linear scan over the accepted quests; the first match wins.
        for (int i = 0; i < this.quests.size(); i++) {
            ItemId quest = (ItemId) this.quests.elementAt(i);
            if (quest.hasId(questId)) {
                return quest;
            }
        }
        return null;
    }

    /** The current quest once accepted and until finished; otherwise null. */
    public final ItemId getActiveQuest() {
        // Null both before the current quest is accepted and after it is done.
        ItemId quest = getQuest(this.current);
        return quest != null && !quest.isDone() ? quest : null;
    }

    public final int getCurrentQuestId() {
        return this.current;
    }

    /** The active quest where it is handed in in this region; otherwise null. */
    public final ItemId findQuestForMap(int region) {
        ItemId quest = getActiveQuest();
        return quest != null && quest.region == region ? quest : null;
    }

    /**
     * The quest whose mark this NPC shows: the active quest; before it is accepted, null for the
     * NPC that gives it (the offer mark), and the quest itself for any other NPC.
     */
    public final ItemId findQuestByNpc(int npcId) {
        ItemId quest = getActiveQuest();
        // Nothing accepted yet for the current quest: its offer is read once and reused until the
        // current id changes.
        if (quest == null && getQuest(this.current) == null) {
            if (this.offer == null || !this.offer.hasId(this.current)) {
                this.offer = new ItemId(this.current);
            }
            quest = this.offer;
            if (quest.getNpcId() == npcId) {
                // The giver gets null, which the caller shows as the offer mark, while every other
                // NPC gets the quest.
                return null;
            }
        }
        return quest;
    }

    public final void addQuest(ItemId quest) {
        // A quest already in the log is ignored. Checking items right away makes a quest whose
        // items are already held start out ready.
        if (getQuest(quest.getId()) == null) {
            this.quests.addElement(quest);
            checkItems();
        }
    }

    /** Finishes the quest; finishing the current one makes the quest that follows it current. */
    public final void completeQuest(int questId) {
        ItemId quest = getQuest(questId);
        // A quest finished without being accepted is still logged, so later lookups find it done.
        if (quest == null) {
            quest = new ItemId(questId);
            this.quests.addElement(quest);
        }
        quest.state = ItemId.DONE;
        // Only finishing the current quest advances the story; finishing any other quest leaves
        // current as it is.
        if (questId == this.current) {
            this.current = quest.next;
        }
    }

    public final void setQuestState(int questId, int state) {
        ItemId quest = getQuest(questId);
        setQuest(quest != null ? quest : new ItemId(questId), state);
    }

    public final void setQuestStatus(ItemId quest, int state) {
        setQuestState(quest.getId(), state);
    }

    /** Sets the state of the quest, adding it to the log first if it isn't there; a finished quest stays finished. */
    public final void setQuest(ItemId quest, int state) {
        // Adds the passed object when the log lacks it, otherwise changes the logged one, so any
        // state already on the logged quest wins over that on the passed object.
        ItemId known = getQuest(quest.getId());
        if (known == null) {
            known = quest;
            this.quests.addElement(known);
        }
        // DONE is final, so setting state 1 on a finished quest leaves it finished.
        known.state = known.isDone() ? ItemId.DONE : state;
    }

    public final ItemId[] getQuests() {
        ItemId[] list = new ItemId[this.quests.size()];
        // A copy, so callers can't change the log through the returned array.
        this.quests.copyInto(list);
        return list;
    }

    public final int getCurrentQuest() {
        return this.current;
    }

    public final void setCurrentQuest(int quest) {
        this.current = quest;
    }

    public final void clearItems() {
        this.items.clear();
        // With every count gone, any ready quest drops back to under way.
        checkItems();
    }

    public final void addItem(int itemId, int amount) {
        // A negative id is ignored; such ids are never counted.
        if (itemId < 0) {
            return;
        }
        Integer key = new Integer(itemId);
        Integer held = (Integer) this.items.get(key);
        // Amounts add to what is held, and a negative amount takes some away. For example, adding
        // 2 and then 1 of item 5 holds 3.
        this.items.put(key, new Integer(amount + (held != null ? held.intValue() : 0)));
        checkItems();
    }

    /** The amount of this item in the backpack, as last copied. */
    final int countItem(int itemId) {
        Integer held = (Integer) this.items.get(new Integer(itemId));
        return held != null ? held.intValue() : 0;
    }

    /** A quest under way that asks for items is ready while the backpack holds them all. */
    private void checkItems() {
        for (int i = 0; i < this.quests.size(); i++) {
            ItemId quest = (ItemId) this.quests.elementAt(i);
            ItemId.Requirement[] required = quest.getRequiredItems();
            // Quests with no item requirement and quests not in state 1 or 2 are never touched
            // here, so a finished quest stays finished.
            if (required.length == 0 || (!quest.inState(1) && !quest.inState(2))) {
                continue;
            }
            boolean held = true;
            for (int j = 0; j < required.length; j++) {
                // Every requirement must be met. Needing 3 of item 5 while 2 are held keeps the
                // quest at 1; one more makes it 2.
                held = held && countItem(required[j].getItemId()) >= required[j].getAmount();
            }
            quest.state = held ? 2 : 1;
        }
    }

    /** A fight starts: the log closes. */
    public final void beginFight() {
        setActive(false);
    }

    public final boolean pressUp() {
        // Moves only while the panel is open and the cursor can move, and returns true only then.
        if (this.active && this.cursor > 0) {
            this.cursor--;
            return true;
        }
        return false;
    }

    public final boolean pressDown() {
        if (this.active && this.cursor < this.quests.size() - 1) {
            this.cursor++;
            return true;
        }
        return false;
    }

    public final void draw(Graphics g) {
        if (!this.active) {
            return;
        }
        Font font = Fonts.font;
        // Each row is the font's height plus 2 px.
        int row = font.getHeight() + 2;
        g.setColor(0x203040);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xFFFFFF);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        g.setFont(font);
        int top = this.y + MARGIN;
        for (int i = 0; i < this.quests.size(); i++) {
            ItemId quest = (ItemId) this.quests.elementAt(i);
            if (i == this.cursor) {
                g.setColor(0x506080);
                g.fillRect(this.x + 2, top + i * row, this.width - 4, row);
            }
            // Finished quests are grey, ready ones gold, and the rest white.
            g.setColor(quest.isDone() ? 0x909090 : (quest.inState(2) ? 0xFFD700 : 0xFFFFFF));
            g.drawString(quest.name, this.x + MARGIN, top + i * row + 1, Graphics.TOP | Graphics.LEFT);
        }
        // With no quests the cursor stays at 0 and no text is drawn.
        if (this.cursor < this.quests.size()) {
            // The chosen quest's text starts halfway down the panel. Characters per line are the
            // inner width divided by character width plus 2, so 204 px with 12 px characters gives
            // 14.
            TextBox.drawColoredText(g, ((ItemId) this.quests.elementAt(this.cursor)).getText(), this.x + MARGIN, this.y + this.height / 2,
                    (this.width - 2 * MARGIN) / (TextBox.getCharWidth(font) + 2), font, 2, 0xFFFFFF, 0xFFD700);
        }
    }
}
