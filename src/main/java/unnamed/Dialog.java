package unnamed;

/**
 * Animation data of an actor or a skill effect, loaded by id: sequences[anim][frame][0] picks a
 * part set, parts[set][i] (from i = 2) is {region, transform, dx, dy}, and regions[r] is {image,
 * x, y, w, h}. GameActor.drawSprite and SkillPanel.drawSkill draw from these three arrays.
 */
public final class Dialog {
    /** The mode a skill effect is loaded with. */
    public static String defaultMode = null;
    public short[][][] sequences = null;
    public short[][][] parts = null;
    public short[][] regions = null;
    /** Kinds 61 and 71 are drawn twice by SkillPanel.drawSkill. */
    public int kind;

    public Dialog(int id, String mode) {
    }
}
