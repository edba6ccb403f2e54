package unnamed;

import java.util.Random;

/**
 * A bounded int counter over min..max-1 (max is a count, so Cursor(0, n, 0) indexes n entries).
 * It serves as the selection cursor of menus and grids, as the frame counter of sprite sheets,
 * as the page and character counters of text boxes, and as a value range (an actor's HP, a
 * skill's damage) that roll() draws from.
 */
public class Cursor {
    private static final Random random = new Random();
    protected int value;
    protected int minValue;
    protected int maxValue;

    public Cursor(int min, int max, int value) {
        this.minValue = min;
        this.maxValue = max;
        setValue(value);
    }

    /** The value clamped to min..max-1 (to min when the range is empty). */
    private int clamp(int v) {
        if (v > this.maxValue - 1) {
            v = this.maxValue - 1;
        }
        return v < this.minValue ? this.minValue : v;
    }

    public int getValue() {
        return this.value;
    }

    public int getIndex() {
        return getValue();
    }

    public int getFrame() {
        return getValue();
    }

    public int getLevel() {
        return getValue();
    }

    public void setValue(int value) {
        this.value = clamp(value);
    }

    public void setIndex(int value) {
        setValue(value);
    }

    public void setFrame(int value) {
        setValue(value);
    }

    public int getMin() {
        return this.minValue;
    }

    public int getMax() {
        return this.maxValue;
    }

    public void setMin(int min) {
        this.minValue = min;
    }

    public void setMax(int max) {
        this.maxValue = max;
    }

    /** The saved form of a range: the value as X, the max as Y (or row); restored unclamped. */
    public int getCellX() {
        return this.value;
    }

    public int getCellY() {
        return this.maxValue;
    }

    public int getCellRow() {
        return getCellY();
    }

    public void setCellX(int value) {
        this.value = value;
    }

    public void setCellY(int max) {
        this.maxValue = max;
    }

    public void setCellRow(int max) {
        setCellY(max);
    }

    /** One step on, back to min after the last value. */
    public void next() {
        this.value = this.value >= this.maxValue - 1 ? this.minValue : this.value + 1;
    }

    public void advance() {
        next();
    }

    public void moveNext() {
        next();
    }

    public void selectNext() {
        next();
    }

    public void step() {
        next();
    }

    /** One step back, round to the last value before min. */
    public void previous() {
        this.value = this.value <= this.minValue ? clamp(this.maxValue - 1) : this.value - 1;
    }

    public void selectPrevious() {
        previous();
    }

    /** One step on, stopping at the last value. */
    public void increment() {
        setValue(this.value + 1);
    }

    public void increase() {
        increment();
    }

    public void moveDown() {
        increment();
    }

    /** One step back, stopping at min. */
    public void decrease() {
        setValue(this.value - 1);
    }

    public void moveUp() {
        decrease();
    }

    /** One step on that may pass the last value; isPastMax tells. */
    public void stepForward() {
        this.value++;
    }

    /** One step back that may pass min; isPastMin tells. */
    public void stepBack() {
        this.value--;
    }

    public void rewind() {
        this.value = this.minValue;
    }

    public boolean isFirst() {
        return this.value <= this.minValue;
    }

    public boolean isAtStart() {
        return isFirst();
    }

    public boolean isAtMax() {
        return this.value >= this.maxValue - 1;
    }

    public boolean isLast() {
        return isAtMax();
    }

    public boolean isAtEnd() {
        return isAtMax();
    }

    public boolean isPastMax() {
        return this.value >= this.maxValue;
    }

    public boolean isPastMin() {
        return this.value < this.minValue;
    }

    /** A random value from min to max, both included. */
    public int roll() {
        return this.minValue + random.nextInt(Math.max(this.maxValue - this.minValue, 0) + 1);
    }
}
