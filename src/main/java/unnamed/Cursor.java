/*
 * Keeps one int within a range set by min and max, with three movement styles over it. next and
 * previous wrap round, increment and decrease stop at the ends, and stepForward and stepBack may
 * leave the range for isPastMax and isPastMin to detect. The many aliases all forward to these few
 * methods, so changing one core method changes every alias.
 */
package unnamed;

import java.util.Random;

/**
 * A bounded int counter over min..max-1 (max is a count, so Cursor(0, n, 0) indexes n entries).
 * It serves as the selection cursor of menus and grids, as the frame counter of sprite sheets,
 * as the page and character counters of text boxes, and as a value range (an actor's HP, a
 * skill's damage) that roll() draws from.
 */
public class Cursor {
    /**
     * One generator shared by all cursors for roll.
     */
    private static final Random random = new Random();
    protected int value;
    protected int minValue;
    protected int maxValue;

    public Cursor(int min, int max, int value) {
        this.minValue = min;
        this.maxValue = max;
        // Goes through clamp after min and max are set, so Cursor(0, 5, 9) starts at 4.
        setValue(value);
    }

    /** The value clamped to min..max-1 (to min when the range is empty). */
    private int clamp(int v) {
        if (v > this.maxValue - 1) {
            v = this.maxValue - 1;
        }
        return v < this.minValue ? this.minValue : v;
    }

    public final int getValue() {
        return this.value;
    }

    public final int getIndex() {
        return getValue();
    }

    public final int getFrame() {
        return getValue();
    }

    public final int getLevel() {
        return getValue();
    }

    public final void setValue(int value) {
        this.value = clamp(value);
    }

    public final void setIndex(int value) {
        setValue(value);
    }

    public final void setFrame(int value) {
        setValue(value);
    }

    public final int getMin() {
        return this.minValue;
    }

    public final int getMax() {
        return this.maxValue;
    }

    public final void setMin(int min) {
        // Neither setter re-clamps the value; call setValue afterwards if the value must lie in
        // the new range.
        this.minValue = min;
    }

    public final void setMax(int max) {
        this.maxValue = max;
    }

    /**
     * Restores a saved range: the value and the max are put back unclamped. A range rolled from
     * its min keeps its value there (an actor's stamina), so restoreRange puts the min back from
     * the value as well.
     */
    public final void restoreValue(int value) {
        this.value = value;
    }

    public final void restoreRange(int max) {
        this.maxValue = max;
        // Call after restoreValue, since the min is copied from the value currently held.
        this.minValue = this.value;
    }

    /** One step on, back to min after the last value. */
    public final void next() {
        // A value already past the end also wraps to min; with min 0 and max 3 the run is 0, 1, 2,
        // 0.
        this.value = this.value >= this.maxValue - 1 ? this.minValue : this.value + 1;
    }

    public final void advance() {
        next();
    }

    public final void moveNext() {
        next();
    }

    public final void selectNext() {
        next();
    }

    public final void step() {
        next();
    }

    /** One step back, round to the last value before min. */
    public final void previous() {
        // clamp keeps the wrap target at min when the range is empty.
        this.value = this.value <= this.minValue ? clamp(this.maxValue - 1) : this.value - 1;
    }

    public final void selectPrevious() {
        previous();
    }

    /** One step on, stopping at the last value. */
    public final void increment() {
        setValue(this.value + 1);
    }

    public final void increase() {
        increment();
    }

    public final void moveDown() {
        increment();
    }

    /** One step back, stopping at min. */
    public final void decrease() {
        setValue(this.value - 1);
    }

    public final void moveUp() {
        decrease();
    }

    /** One step on that may pass the last value; isPastMax tells. */
    public final void stepForward() {
        // No bound check, unlike increment, so the caller can see the value leave the range.
        this.value++;
    }

    /** One step back that may pass min; isPastMin tells. */
    public final void stepBack() {
        this.value--;
    }

    public final void rewind() {
        this.value = this.minValue;
    }

    public final boolean isFirst() {
        return this.value <= this.minValue;
    }

    public final boolean isAtStart() {
        return isFirst();
    }

    public final boolean isAtMax() {
        return this.value >= this.maxValue - 1;
    }

    public final boolean isLast() {
        return isAtMax();
    }

    public final boolean isAtEnd() {
        return isAtMax();
    }

    public final boolean isPastMax() {
        return this.value >= this.maxValue;
    }

    public final boolean isPastMin() {
        return this.value < this.minValue;
    }

    /** A random value from min to max, both included. */
    public final int roll() {
        // Unlike the index range, max is included here: min 3 and max 7 give nextInt(5), so 3 to
        // 7. A max below min yields min.
        return this.minValue + random.nextInt(Math.max(this.maxValue - this.minValue, 0) + 1);
    }
}
