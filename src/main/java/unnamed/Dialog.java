/*
 * Reads one animation resource into three short tables and a single image, in the order the file
 * stores them. Nothing is drawn here; callers index the tables frame by frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Animation data of an actor or a skill effect, loaded by id from /ResFight/{mode}{id}.dg:
 * sequences[anim][frame][0] picks a part set, parts[set][i] (from i = 2) is {region, transform,
 * dx, dy}, and regions[r] is {image, x, y, w, h}. GameActor.drawSprite and SkillPanel.drawSkill
 * draw from these three arrays and images.
 */
public final class Dialog {
    /** The mode a skill effect is loaded with. */
    public static String defaultMode = "skill";
    public short[][][] sequences = null;
    public short[][][] parts = null;
    public short[][] regions = null;
    public Image[] images = null;
    /** Kinds 61 and 71 are drawn twice by SkillPanel.drawSkill. */
    public int kind;

    /**
     * The file holds the image path, the kind, the regions (a count and rows), the part sets and
     * the sequences (each a count of sets, each set a count and rows); a row is a count and ints.
     */
    public Dialog(int id, String mode) {
        // mode becomes the file-name prefix, so mode skill and id 5 read /ResFight/skill5.dg.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/ResFight/" + mode + id + ".dg"));
        try {
            String image = in.readUTF();
            this.kind = in.readInt();
            this.regions = readRows(in);
            this.parts = readSets(in);
            this.sequences = readSets(in);
            in.close();
            // The single image is loaded after the tables, so a region's image index can only be
            // 0. If a read fails earlier, the tables not yet reached and images stay null.
            this.images = new Image[] {Image.createImage(image)};
        } catch (IOException e) {
            System.out.println("dialog " + mode + id);
            e.printStackTrace();
        }
    }

    private static short[][] readRows(DataInputStream in) throws IOException {
        short[][] rows = new short[in.readInt()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readInt()];
            for (int j = 0; j < rows[i].length; j++) {
                // Values are read as ints but kept as shorts, so each must fit in -32768..32767.
                rows[i][j] = (short) in.readInt();
            }
        }
        return rows;
    }

    private static short[][][] readSets(DataInputStream in) throws IOException {
        short[][][] sets = new short[in.readInt()][][];
        for (int i = 0; i < sets.length; i++) {
            // A set is itself a list of rows, so parts and sequences share this one reader.
            sets[i] = readRows(in);
        }
        return sets;
    }
}
