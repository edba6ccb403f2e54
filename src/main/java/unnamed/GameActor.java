/*
 * Holds the state of one sprite-driven character: tile and pixel position, stat Cursors, animation
 * counters, a skill queue, an optional Dialog and many public battle flags. Animation works in
 * three calls: setAction picks a sequence, stepAction advances its step on even frames, and
 * drawSprite paints the current step from the caller's lookup tables. addAction appends Skill
 * objects to skills and gives each a slot in rotation. setVisible raises needsRedraw, which lets
 * drawEffect play the static visibleEffect sheet that all actors share.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameActor {

    protected String name;
    protected String text = null;
    /**
     * Painted by drawAt; while null, drawAt paints nothing.
     */
    public Image image = null;
    protected String resourcePath = null;
    public int tileY;
    public int tileX;
    protected int pixelY = 0;
    protected int pixelX = 0;
    public Cursor hp = null;
    public Cursor mp = null;
    public Cursor stamina = null;
    public int spriteIndex = 0;
    public Cursor exp = null;
    public int extraCount = 0;
    protected int layer;
    protected boolean visible;
    public Cursor sprite;
    /**
     * Returned by both getKind and getIndex, and passed to Dialog by setMessage; it is -1 until
     * set.
     */
    public int spriteId = -1;
    /**
     * Entries hold Skill values. addAction, updateActions, getActionCount and getAction need it
     * non-null, while getNextActionKind falls back to slot 0 when it is null.
     */
    public ActionQueue skills = null;
    /**
     * Static, so every actor shares one sheet and its frame position; it stays null if the image
     * fails to load.
     */
    public static SpriteSheet visibleEffect = null;
    public boolean hidden;
    public boolean paused;
    public boolean dead;
    public boolean locked;
    public boolean moving;
    public boolean active;
    public int speed;
    public byte direction;
    public int[] energy;
    public boolean blocked;
    public boolean jumping;
    public int attack;
    public int maxHp;
    public boolean flash;
    public boolean immune;
    public boolean stunned;
    public int frameDelay;
    public int currentAction;
    public int timer;
    public int step;
    public int offsetX;
    public int offsetY;
    public int animStep;
    public boolean finished;
    public boolean busy;
    public byte kind;
    public int cost;
    public boolean ready;
    public boolean selected;
    public int priority;
    public boolean reverse;
    public int damage;
    public int range;
    public boolean collidable;
    public int angle;
    public int velocity;
    public boolean grounded;
    public boolean ended;
    public int score;
    public int lives;
    public int combo;
    public boolean pendingReset;
    public byte type;
    public Dialog dialog;
    /**
     * Set by stepAction when a sequence passes its last step and cleared by setAction; while it is
     * set, stepAction does not advance.
     */
    protected boolean animFinished = false;
    public boolean needsRedraw = false;
    // Battle state read and written by the skill effects in SkillPanel
    public boolean inPosition;
    public boolean knockedBack;
    public boolean dotActive;
    public int dotTurn;
    public int dotType;
    public int dotDamage;
    public int dotDuration;
    public boolean marked;
    public int markType;
    public int markTurn;
    public int markDuration;
    public boolean buffed;
    public int buffType;
    public int buffTurn;
    public int buffDuration;
    public int immuneTurn;
    public int immuneDuration;
    public int statusDuration;
    public boolean statusVisible;
    public int statBonus;
    public int side;
    public boolean guarding;
    public boolean hitPending;
    public boolean hitVisible;
    public int castAction;
    public int idleAction;

    /**
     * MIDP treats anchor 0 as TOP | LEFT, so (x, y) is the image's top-left corner.
     */
    public final void drawAt(Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, 0);
        }
    }

    /**
     * The tile and pixel fields all receive the scaled value, so (2, 3) sets tileX and pixelX to
     * 32 and tileY and pixelY to 48.
     */
    public final void setTilePosition(int x, int y) {
        pixelX = tileX = x * 16;
        pixelY = tileY = y * 16;
    }

    public final int getKind() {
        return spriteId;
    }

    public final void setTileY(int y) {
        tileY = y;
    }

    public final void setTileX(int x) {
        tileX = x;
    }

    public final int getPixelY() {
        return pixelY;
    }

    public final void setPixelY(int y) {
        pixelY = y;
    }

    public final int getPixelX() {
        return pixelX;
    }

    public final void setPixelX(int x) {
        pixelX = x;
    }

    public final int getLayer() {
        return layer;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final int getIndex() {
        return spriteId;
    }

    public final int getCurrentFrame() {
        return sprite.getValue();
    }

    public final String getName() {
        if (name != null) {
            return name;
        }
        return null;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Any call, showing or hiding, raises needsRedraw and so replays the effect in drawEffect.
     */
    public final void setVisible(boolean shown) {
        visible = shown;
        needsRedraw = true;
    }

    public final boolean isAlive() {
        return !dead;
    }

    /**
     * Returns -1 without stamina. The raised result uses integer halving, so a roll of 7 gives
     * 10.
     */
    public final int rollDamage() {
        if (stamina != null) {
            // A roll within attack out of 100 raises the result by half
            if (new Cursor(0, 100, 0).roll() <= attack) {
                int bound = stamina.roll();
                return bound + bound / 2;
            } else {
                return stamina.roll();
            }
        }
        return -1;
    }

    /**
     * A negative idx changes nothing and returns false. Otherwise clearing animStep and
     * animFinished lets stepAction play the new sequence from its first step.
     */
    public final boolean setAction(int idx) {
        if (idx >= 0) {
            currentAction = idx;
            animStep = 0;
            animFinished = false;
            return true;
        } else {
            return false;
        }
    }

    public final boolean stepAction(int idx, long frameCount, boolean flag, short[][][] sequences) {
        // Advances only for the running animation and only on even frames. Past the last step of
        // sequences[idx], it wraps to 0 and returns true once. Later calls return false until
        // setAction clears animFinished.
        if (currentAction == idx && frameCount % 2 == 0 && !animFinished && ++animStep >= sequences[idx].length) {
            animFinished = true;
            animStep = 0;
            return true;
        }
        return false;
    }

    public final boolean drawSprite(Graphics g, int offX, int offY, short[][] regions, short[][][] parts, short[][][] sequences, Image[] images) {
        // sequences[currentAction][animStep][0] selects a frame in parts, whose rows from index 2
        // are parts. In each part, [0] selects a regions row (image index, then source x, y,
        // width, height), [1] is the transform, and [2] and [3] are the offset. Anchor 20 is TOP |
        // LEFT.
        for (int i = 2; i < parts[sequences[currentAction][animStep][0]].length; i++) {
            g.drawRegion(images[regions[parts[sequences[currentAction][animStep][0]][i][0]][0]], regions[parts[sequences[currentAction][animStep][0]][i][0]][1], regions[parts[sequences[currentAction][animStep][0]][i][0]][2], regions[parts[sequences[currentAction][animStep][0]][i][0]][3], regions[parts[sequences[currentAction][animStep][0]][i][0]][4], parts[sequences[currentAction][animStep][0]][i][1], offX + parts[sequences[currentAction][animStep][0]][i][2], offY + parts[sequences[currentAction][animStep][0]][i][3], 20);
        }
        return true;
    }

    /**
     * The result of setAction is ignored, so a negative index leaves the action unchanged, and the
     * return value is always false.
     */
    public final boolean playAction(int animIndex) {
        this.setAction(animIndex);
        return false;
    }

    public final void updateActions() {
        this.skills.update();
    }

    /**
     * getNextActionKind runs after the append, so it sees the new skill as the last entry and
     * reads the slot of the one before it. The slot is assigned before applySlotPosition and
     * refreshText run.
     */
    public final void addAction(int skillId, int level) {
        skills.add(new Skill(skillId));
        ((Skill) this.skills.get(skills.size() - 1).value).setLevel(level);
        Skill action = (Skill) skills.get(skills.size() - 1).value;
        byte nextSlot = getNextActionKind();
        action.setSlot(nextSlot);
        ((Skill) skills.get(skills.size() - 1).value).applySlotPosition();
        ((Skill) skills.get(skills.size() - 1).value).refreshText();
    }

    // Slot after the previous action's slot, wrapping back to 0 at 4
    protected final byte getNextActionKind() {
        if (skills != null) {
            int count = skills.size();
            if (count == 1) {
                return (byte) 0;
            }
            if (this.skills.isValid(this.skills.size() - 1)) {
                // The second-last entry is the previous skill: slot 1 gives 2, and slot 3 gives 4,
                // which wraps to 0.
                if (((Skill) this.skills.get(skills.size() - 2).value).slot + 1 == 4) {
                    System.out.println("");
                    return (byte) 0;
                }
                return (byte) (((Skill) this.skills.get(skills.size() - 2).value).slot + 1);
            }
        }
        return (byte) 0;
    }

    public final int getActionCount() {
        return this.skills.size();
    }

    public final Skill getAction(int idx) {
        return ((Skill) this.skills.get(idx).value);
    }

    /**
     * Only the first call creates a Dialog; later calls keep the existing one even when the name
     * differs.
     */
    public final void setMessage(String name) {
        if (dialog == null) {
             this.dialog = new Dialog(spriteId, name);
        }
    }

    /**
     * Each call with needsRedraw set draws the sheet's current frame at (offX, offY) and then
     * advances it. The call in which the sheet reports a rewind still draws, but it clears
     * needsRedraw, so later calls draw nothing until setVisible runs again.
     */
    public final void drawEffect(Graphics g, int offX, int offY, int maxY) {
        if (needsRedraw) {
            if (visibleEffect.isFrameRewound()) {
                needsRedraw = false;
            }
            visibleEffect.drawFrame(g, offX, offY, 0);
            visibleEffect.advanceFrame();
        }
    }

    static {
        // Runs once when the class is initialised; on IOException it prints a message and the
        // sheet stays null.
        try {
            visibleEffect = new SpriteSheet(Image.createImage("/ResCGame/visable.png"), 2, 1, 0);
        } catch (IOException ex) {
            System.out.println("精灵消失特效图");
            ex.printStackTrace();
        }
    }

}
