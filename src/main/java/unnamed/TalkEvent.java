package unnamed;

/**
 * A talk script handed to TalkPanel, named by its id.
 */
public final class TalkEvent {
    public final int scriptId;

    public TalkEvent(int scriptId) {
        this.scriptId = scriptId;
    }
}
