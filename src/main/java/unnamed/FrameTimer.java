package unnamed;

/**
 * A wall-clock countdown (System.currentTimeMillis). It runs from construction; once its time
 * has passed, tick/poll/isDone answer true once and stop it, or start the next period when it
 * resets itself.
 */
public final class FrameTimer {
    private long duration;
    private long startTime;
    private boolean running;
    private boolean autoReset = false;

    public FrameTimer() {
        this(0L);
    }

    public FrameTimer(long duration) {
        this.duration = duration;
        setRunning(true);
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        this.startTime = System.currentTimeMillis();
    }

    public void start(boolean running) {
        setRunning(running);
    }

    public void start(long duration) {
        this.duration = duration;
        setRunning(true);
    }

    /** True once when the time has passed; the timer then stops, or restarts when it resets itself. */
    public boolean tick() {
        if (!this.running || System.currentTimeMillis() - this.startTime < this.duration) {
            return false;
        }
        setRunning(this.autoReset);
        return true;
    }

    public boolean poll() {
        return tick();
    }

    public boolean isDone() {
        return tick();
    }
}
