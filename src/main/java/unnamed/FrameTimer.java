/*
 * Runs a one-shot countdown against the wall clock, started by setRunning, start or setAutoReset
 * and answered by tick or its three aliases.
 */
package unnamed;

/**
 * A wall-clock countdown (System.currentTimeMillis). It is idle until started; once its time has
 * passed, tick/poll/isDone/reset answer true once and stop it.
 */
public final class FrameTimer {
    private long duration;
    private long startTime;
    private boolean running;

    public FrameTimer() {
        this(0L);
    }

    public FrameTimer(long duration) {
        this.duration = duration;
    }

    /** Starts the timer again (true) or stops it (false); the callers call it after each period. */
    public final void setAutoReset(boolean autoReset) {
        setRunning(autoReset);
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void setRunning(boolean running) {
        this.running = running;
        // The clock restarts even when stopping, so a later setRunning(true) always times a full
        // period.
        this.startTime = System.currentTimeMillis();
    }

    public final void start(boolean running) {
        setRunning(running);
    }

    public final void start(long duration) {
        this.duration = duration;
        setRunning(true);
    }

    /** True once when the time has passed; the timer then stops. */
    public final boolean tick() {
        // With a duration of 0, the first tick after starting answers true.
        if (!this.running || System.currentTimeMillis() - this.startTime < this.duration) {
            return false;
        }
        // Stopping here makes every later tick false until the timer is started again.
        setRunning(false);
        return true;
    }

    public final boolean poll() {
        return tick();
    }

    public final boolean isDone() {
        return tick();
    }

    public final boolean reset() {
        return tick();
    }
}
