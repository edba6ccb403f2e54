/*
 * Reads a talk script from its resource file in its constructor: an int for the next script, a
 * line count, then that many UTF strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A talk script handed to TalkPanel, read by its id from "/ResTalk/Talk<id>.tk": the script it
 * hands on to when it ends (0 for none), then its speeches, one a line.
 */
public final class TalkEvent {
    public final int scriptId;
    /** The script that plays when this one ends; 0 for none. */
    int next = 0;
    String[] lines = new String[0];

    public TalkEvent(int scriptId) {
        this.scriptId = scriptId;
        InputStream in = getClass().getResourceAsStream("/ResTalk/Talk" + scriptId + ".tk");
        if (in == null) {
            // A missing file leaves next at 0 and no lines.
            return;
        }
        DataInputStream data = new DataInputStream(in);
        try {
            this.next = data.readInt();
            String[] lines = new String[data.readInt()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = data.readUTF();
            }
            // Lines are stored only after all of them have been read, so a failed read leaves the
            // script empty.
            this.lines = lines;
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
