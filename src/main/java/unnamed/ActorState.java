/*
 * Holds one actor's saved values in public fields that default to zero, false or empty.
 * SaveManager fills and reads them directly. The owner passed to the constructor is not kept.
 */
package unnamed;

/**
 * The saved state of one actor, as SaveManager gathers it from an Actor, writes it to a record
 * store, reads it back and hands it to a rebuilt Actor.
 */
public final class ActorState {
    /**
     * Each bar is saved as a value and a max, matching Actor's hp, mp, stamina and exp.
     */
    public int hp = 0;
    public int maxHp = 0;
    public int mp = 0;
    public int maxMp = 0;
    public int stamina = 0;
    public int maxStamina = 0;
    public int exp = 0;
    public int maxExp = 0;
    public int spriteIndex = 0;
    public boolean visible = false;
    public int frame = 0;
    public int animFinished = 0;
    public int needsRedraw = 0;
    /** {code, arg} pairs; SaveManager resizes it to the actor's action count. */
    public int[][] actions = new int[0][2];
    /** The six equipment slots; the stream holds no length for it, so it is always this long. */
    public int[] energy = new int[6];
    /** The index of the actor this one follows. */
    public int index = 0;

    public ActorState(SaveManager owner) {
    }
}
