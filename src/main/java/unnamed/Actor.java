package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A character: on the map one of the party (actors[0] is the hero, actors[1] and [2] follow),
 * in battle a fighting unit (the enemies; the heroes fight as PlayerActor). It keeps its stats,
 * skills, equipment and animation state in the fields of GameActor; the static part keeps the
 * story flags and the per-map state that SaveManager saves.
 */
public class Actor extends GameActor {

    /** The frame an actor is shown with: direction, action, frame and transform. */
    public static final class Motion {
        public int direction;
        public int action;
        public int frame;
        public int transform;

        public void setAction(int action) {
            this.action = action;
        }
    }

    public int x;
    public int y;
    public int screenX;
    public int screenY;
    public int facing;
    public int gold;
    public int moveAction;
    public boolean actionDone;
    public boolean instantCast;
    public boolean defeated;
    public boolean escaped;
    public Motion motion = new Motion();

    public Actor(int index, GameScreen game) {
    }

    // Story flags and per-map state

    public static void setFlag(int flag, byte value) {
    }

    public static boolean hasFlag(int flag) {
        return false;
    }

    public static void changeMap(int mapId, int entry, boolean fade, CollisionVertical scene) {
    }

    public static void updateAll(CollisionVertical scene) {
    }

    public static int count() {
        return 0;
    }

    public static byte[] getSavedBytes() {
        return null;
    }

    public static void setSavedBytes(byte[] bytes) {
    }

    public static int[][][] getSavedGrid() {
        return null;
    }

    public static void setSavedGrid(int[][][] grid) {
    }

    // Party member on the map

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void update(CollisionVertical scene) {
    }

    public void draw(Graphics g) {
    }

    public void drawOverlay(Graphics g) {
    }

    public void draw(Graphics g, int x, int y, int action, int frame, int direction, int transform) {
    }

    public boolean updateAnimation(int action, long time, boolean loop, int direction) {
        return false;
    }

    public void restartAnimation(int action) {
    }

    public Motion getAnimation() {
        return this.motion;
    }

    public int getAction() {
        return this.currentAction;
    }

    public void refresh(int action) {
    }

    public void startMoveUp() {
    }

    public void startMoveDown() {
    }

    public void startMoveLeft() {
    }

    public void startMoveRight() {
    }

    public void stopMoveUp() {
    }

    public void stopMoveDown() {
    }

    public void stopMoveLeft() {
    }

    public void stopMoveRight() {
    }

    public void setFlags(boolean up, boolean down, boolean left, boolean right) {
    }

    public void resetAction() {
    }

    public int getMapX() {
        return 0;
    }

    public int getMapY() {
        return 0;
    }

    public int getTileX() {
        return this.tileX;
    }

    public int getTileY() {
        return this.tileY;
    }

    public void initPosition(CollisionVertical scene, int mapId, int entry, int col, int row) {
    }

    /** Arrival in a city by the flight map. */
    public void showCity(CollisionVertical scene, int mapId, int entry, int col, int row) {
        initPosition(scene, mapId, entry, col, row);
    }

    public void setFollowTarget(Actor target) {
    }

    public void attachTo(Actor target) {
        setFollowTarget(target);
    }

    /** The index of the actor this one follows. */
    public int getSaveIndex() {
        return 0;
    }

    // Items and stats

    public boolean useItem(GameItem item, CollisionVertical scene) {
        return false;
    }

    public void equipItem(GameItem item) {
    }

    public void equip(GameItem item) {
        equipItem(item);
    }

    public void unequipItem(GameItem item) {
    }

    public void setEquippedId(int slot, int itemId) {
    }

    public void setEquipSlot(int slot, int itemId) {
        setEquippedId(slot, itemId);
    }

    public int[] getEquippedIds() {
        return null;
    }

    public void setEquippedIds(int[] itemIds) {
    }

    public boolean hasEquipped(int itemId) {
        return false;
    }

    public void setLevel(int level) {
    }

    public int getLevel() {
        return 0;
    }

    public void addExp(int exp) {
    }

    public int getAttack() {
        return 0;
    }

    public int getDefense() {
        return 0;
    }

    public int getSkillCount() {
        return 0;
    }

    // The saved state (SaveManager)

    public Cursor getMainSprite() {
        return this.hp;
    }

    public Cursor getGhostSprite() {
        return this.mp;
    }

    public Cursor getSizeSprite() {
        return this.stamina;
    }

    public Cursor getAuxSprite() {
        return this.exp;
    }

    public Cursor getSprite() {
        return this.sprite;
    }

    public int getSpriteIndex() {
        return this.spriteIndex;
    }

    public void setSpriteIndex(int index) {
        this.spriteIndex = index;
    }

    public int getAnimFinished() {
        return this.animFinished ? 1 : 0;
    }

    public void setAnimFinished(int finished) {
        this.animFinished = finished != 0;
    }

    public int isNeedsRedraw() {
        return this.needsRedraw ? 1 : 0;
    }

    public void setNeedsRedraw(int redraw) {
        this.needsRedraw = redraw != 0;
    }

    public int[] getEnergy() {
        return this.energy;
    }

    public void setEnergy(int[] energy) {
        this.energy = energy;
    }
}
