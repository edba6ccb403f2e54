/*
 * Keeps ListNode objects in a singly linked chain from head. Each node is given its own position
 * when it is made, and after a removal the later nodes are renumbered, so a node's index always
 * equals its place. Every lookup walks from head, so get, add and remove take longer the further
 * along the position is. The capacity limits only add and put. Cursor and total are separate
 * values kept for the list's users, and clear resets the cursor but not the total.
 */
package unnamed;

/**
 * A list of ListNodes addressed by position, up to a capacity: the backpack's items, the shop's
 * stock, an actor's skills. It also keeps the selected position (the skill in use) and a running
 * total (the backpack's money).
 */
public final class ActionQueue {
    /**
     * The first node, or null when the list is empty; every other node is reached through next.
     */
    private ListNode head = null;
    private int count = 0;
    private int capacity;
    private int cursor = 0;
    private int total = 0;

    public ActionQueue() {
        // No practical limit, so a list built this way never reports full.
        this(Integer.MAX_VALUE);
    }

    public ActionQueue(int capacity) {
        this.capacity = capacity;
    }

    /** The node at this position, or null. */
    public ListNode get(int index) {
        // A negative index, an index past the end, and any index on an empty list all give null,
        // so callers test for null rather than catching an exception.
        if (index < 0 || index >= this.count) {
            return null;
        }
        ListNode node = this.head;
        for (int i = 0; i < index; i++) {
            node = node.next;
        }
        return node;
    }

    public ListNode slot(int index) {
        return get(index);
    }

    public ListNode getEntry(int index) {
        return get(index);
    }

    public int size() {
        return this.count;
    }

    public boolean isEmpty() {
        return this.count == 0;
    }

    public boolean isFull() {
        return this.count >= this.capacity;
    }

    public boolean hasItem(int index) {
        return index >= 0 && index < this.count;
    }

    public boolean isValid(int index) {
        return hasItem(index);
    }

    /** Appends at the end; false when full. */
    public boolean add(Object data) {
        if (isFull()) {
            return false;
        }
        // The new node takes the current count as its index, so the third node added gets index 2.
        ListNode node = new ListNode(this, data, this.count);
        if (this.head == null) {
            this.head = node;
        } else {
            get(this.count - 1).next = node;
        }
        this.count++;
        return true;
    }

    /** Replaces the payload at this position, or appends when the position is past the end. */
    public boolean put(int index, Object data) {
        ListNode node = get(index);
        if (node == null) {
            // A position past the end appends at the next free place rather than at that position.
            // For example, put(5, x) on a two-node list stores x at index 2, and a full list
            // refuses it.
            return add(data);
        }
        node.value = data;
        return true;
    }

    /** Removes the node at this position; the ones after it move up by one. */
    public boolean remove(int index) {
        if (!hasItem(index)) {
            return false;
        }
        // Taking out the first node only moves head; otherwise the node before it is linked past
        // the removed one.
        if (index == 0) {
            this.head = this.head.next;
        } else {
            ListNode before = get(index - 1);
            before.next = before.next.next;
        }
        this.count--;
        // The node now at this position and every node after it move down one index. For example,
        // remove(1) on nodes 0, 1, 2 and 3 turns the old 2 and 3 into 1 and 2.
        for (ListNode node = get(index); node != null; node = node.next) {
            node.index--;
        }
        return true;
    }

    public void clear() {
        this.head = null;
        this.count = 0;
        // The total is kept, so the backpack's money survives a clear.
        this.cursor = 0;
    }

    /** Empties the list before it is filled anew (an actor's skills on loading a save). */
    public void update() {
        clear();
    }

    public void setCapacity(int capacity) {
        // Lowering the capacity below the current count removes nothing; the list just reports
        // full and refuses add.
        this.capacity = capacity;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void addTotal(int amount) {
        this.total += amount;
    }

    public void reduceTotal(int amount) {
        this.total -= amount;
    }
}
