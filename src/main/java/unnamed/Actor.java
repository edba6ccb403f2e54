/*
 * Loads a character from a .ro resource and then serves two roles: a party member walked across
 * the map, and the holder of stats, skills and equipment that battles and saves read. Each map
 * frame, update(scene) moves the hero by its key flags, or a companion after its leader, and then
 * derives the screen position from the scene's offset, which draw uses. The static methods move
 * the whole party: changeMap and initPosition load a map, placeParty puts every member on one
 * tile, and updateAll aligns them with the camera. Every constructor overwrites the static game,
 * so the static calls need an actor to have been built first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

        public final void setAction(int action) {
            this.action = action;
        }
    }

    /**
     * Copies of screenX and screenY, rewritten by every place call.
     */
    public int x;
    public int y;
    public int screenX;
    public int screenY;
    /**
     * Direction 0 is up, 1 down, 2 left and 3 right, as the startMove methods set it. It is also
     * the sheet row that draw picks.
     */
    public int facing;
    public int gold;
    public int moveAction;
    public boolean actionDone;
    public boolean instantCast;
    public boolean defeated;
    public boolean escaped;
    public Motion motion = new Motion();

    /** Story flags, saved by SaveManager. */
    private static byte[] flags = new byte[64];
    /** Per map and tile layer: 1 where the story hid the layer, saved by SaveManager. */
    private static int[][][] savedGrid = new int[43][2][1];
    /**
     * Set by every constructor, so the most recently built actor decides which actors array the
     * static calls walk.
     */
    private static GameScreen game;
    /**
     * The scene last passed to placeParty or update. refresh and getMapMusic read it, and
     * getMapMusic needs one of those calls to have happened first.
     */
    private static CollisionVertical current;
    /** Pixels a frame on the map. */
    private static final int STEP = 4;

    /**
     * Built from resourcePath. draw picks its row by direction and its column by frame.
     */
    private SpriteSheet sheet;
    /**
     * Null for the party member who walks by its own flags; set for a companion, which chases this
     * actor instead.
     */
    private Actor leader;
    /**
     * Held-key flags that the startMove methods set and the stopMove methods clear. Opposite flags
     * may both be set, and update then lets up beat down and left beat right.
     */
    private boolean up;
    private boolean down;
    private boolean left;
    private boolean right;
    /** Rows {skill id, level it is learnt at}. */
    private int[][] learnTable;
    /** What the equipment adds: attack, defense. */
    private int[] bonus = new int[2];

    /**
     * Hero index from /ResRole/Role{index}.ro: name, sheet, HP, MP, exp to the next level, stamina
     * range, crit %, money, then the skills and the levels they are learnt at.
     */
    public Actor(int index, GameScreen game) {
        this(index, "/ResRole/Role", game);
    }

    /** An enemy reads /ResEnemy/Enemy{id}.ro in the same format; its exp is what beating it pays. */
    public Actor(int index, String file, GameScreen game) {
        // Every actor built, enemies included, replaces the static game.
        Actor.game = game;
        this.spriteId = index;
        this.active = true;
        this.visible = true;
        this.facing = 1;
        this.motion.direction = 1;
        // The level, where Skill.applyEffect reads it and SaveManager saves it.
        this.sprite = new Cursor(1, 1000, 1);
        this.skills = new ActionQueue();
        this.energy = new int[] {-1, -1, -1, -1, -1, -1};
        // The resource name is the prefix, the index and ".ro", so hero 2 reads /ResRole/Role2.ro.
        // On an IOException the fields read so far stay set, the rest keep their defaults, and no
        // sheet is built.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(file + index + ".ro"));
        try {
            this.name = in.readUTF();
            this.resourcePath = in.readUTF();
            int value = in.readInt();
            // Bars start full. Each max is given one above the file's number, and addExp subtracts
            // that one back, so a file HP of 100 gives value 100 with max 101.
            this.hp = new Cursor(0, value + 1, value);
            value = in.readInt();
            this.mp = new Cursor(0, value + 1, value);
            // Exp starts empty; the number read is the exp needed for the next level, stored one
            // higher like the other maxima.
            this.exp = new Cursor(0, in.readInt() + 1, 0);
            value = in.readInt();
            // The file holds the stamina minimum and then the maximum, and the value starts at the
            // minimum. Java evaluates the arguments left to right, which keeps that read order.
            this.stamina = new Cursor(value, in.readInt(), value);
            this.attack = in.readInt();
            this.gold = in.readInt();
            this.learnTable = new int[in.readInt()][2];
            for (int i = 0; i < this.learnTable.length; i++) {
                this.learnTable[i][0] = in.readInt();
                this.learnTable[i][1] = in.readInt();
            }
            in.close();
            this.sheet = new SpriteSheet(Image.createImage(this.resourcePath), 3, 4, 1);
            // Run at load so that the table's skills at or below the starting level are present
            // from the start.
            learnSkills();
        } catch (IOException e) {
            System.out.println("role " + index);
            e.printStackTrace();
        }
    }

    // Story flags and per-map state

    public static void setFlag(int flag, byte value) {
        flags[flag] = value;
    }

    public static boolean hasFlag(int flag) {
        return flags[flag] != 0;
    }

    /** Loads the map and sets the party at its entry; fade plays the map change. */
    public static void changeMap(int mapId, int entry, boolean fade, CollisionVertical scene) {
        // The map is loaded first so that the entry point and the blocked tiles belong to the new
        // map. The entry point holds the row first and the column second, hence the swapped
        // arguments.
        scene.loadMap(mapId);
        int[] point = scene.getEntryPoint(entry);
        placeParty(scene, point[1], point[0]);
        if (fade) {
            scene.playChange();
        }
    }

    /** Sets the party again on the map and under the camera (after a fight). */
    public static void updateAll(CollisionVertical scene) {
        // The camera follows the hero before anyone is placed, so every screen position is worked
        // out against the new camera.
        scene.follow(game.actors[0]);
        for (int i = 0; i < game.actors.length; i++) {
            if (game.actors[i] != null) {
                game.actors[i].place(scene);
            }
        }
    }

    /** The music of the current map. */
    public static int getMapMusic() {
        return current.musicTable[current.getMapId()];
    }

    public static byte[] getSavedBytes() {
        return flags;
    }

    public static void setSavedBytes(byte[] bytes) {
        flags = bytes;
    }

    public static int[][][] getSavedGrid() {
        return savedGrid;
    }

    public static void setSavedGrid(int[][][] grid) {
        savedGrid = grid;
    }

    /** Sets the party on tile (col, row) and the camera on the hero. */
    private static void placeParty(CollisionVertical scene, int col, int row) {
        current = scene;
        // All members land on the same tile. A companion then stands still until the hero is more
        // than 16 px away, when update starts it walking.
        for (int i = 0; i < game.actors.length; i++) {
            if (game.actors[i] != null) {
                game.actors[i].setTilePosition(col, row);
            }
        }
        updateAll(scene);
    }

    private void place(CollisionVertical scene) {
        // The screen position is the map pixel minus the scene's offset. For example, pixel 200
        // with a scene x of 80 draws at 80 on screen.
        this.screenX = this.pixelX - scene.x;
        this.screenY = this.pixelY - scene.y;
        this.x = this.screenX;
        this.y = this.screenY;
    }

    /** Moves by (dx, dy) unless a corner of the 16 px box lands on a blocked tile. */
    private void tryMove(CollisionVertical scene, int dx, int dy) {
        // Checks all four corners of the 16 x 16 box at the new spot. One blocked corner cancels
        // the whole step, and update calls this once per axis so that a wall on one axis still
        // lets the other through. tileX and tileY follow the pixel values here.
        int nx = this.pixelX + dx;
        int ny = this.pixelY + dy;
        if (scene.isBlocked(nx, ny) || scene.isBlocked(nx + 15, ny) || scene.isBlocked(nx, ny + 15) || scene.isBlocked(nx + 15, ny + 15)) {
            return;
        }
        this.pixelX = this.tileX = nx;
        this.pixelY = this.tileY = ny;
    }

    private void face(int direction) {
        this.facing = direction;
        this.motion.direction = direction;
    }

    // Party member on the map

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    /**
     * One frame on the map: the hero walks by its move flags and the map answers around it; a
     * companion walks after the actor it follows, a tile behind.
     */
    public final void update(CollisionVertical scene) {
        // An inactive actor neither moves nor animates, and keeps its current frame.
        if (!this.active) {
            return;
        }
        current = scene;
        this.moving = false;
        if (this.leader == null) {
            // A locked scene stops the walking, but the hero still passes through scene.update
            // below.
            if (!scene.locked) {
                int dx = this.left ? -STEP : (this.right ? STEP : 0);
                int dy = this.up ? -STEP : (this.down ? STEP : 0);
                // A diagonal is two separate moves, x first, so sliding along a wall works.
                this.moving = dx != 0 || dy != 0;
                tryMove(scene, dx, 0);
                tryMove(scene, 0, dy);
            }
            // Only the actor with sprite id 0 drives the map's checks around it.
            if (this.spriteId == 0) {
                scene.update(this);
            }
        } else {
            int dx = this.leader.pixelX - this.pixelX;
            int dy = this.leader.pixelY - this.pixelY;
            // More than 64 px away by summed distance, the companion jumps to the leader's tile: a
            // leader at pixel (160, 96) puts it on tile (10, 6).
            if (Math.abs(dx) + Math.abs(dy) > 64) {
                setTilePosition(this.leader.pixelX / 16, this.leader.pixelY / 16);
            } else if (Math.abs(dx) + Math.abs(dy) > 16) {
                this.moving = true;
                if (Math.abs(dx) > Math.abs(dy)) {
                    face(dx < 0 ? 2 : 3);
                    this.pixelX = this.tileX = this.pixelX + (dx < 0 ? -STEP : STEP);
                } else {
                    face(dy < 0 ? 0 : 1);
                    this.pixelY = this.tileY = this.pixelY + (dy < 0 ? -STEP : STEP);
                }
            }
        }
        if (this.moving) {
            // While moving, the frame advances on every third update and runs 0, 1, 2, 0.
            if (++this.timer % 3 == 0) {
                this.motion.frame = (this.motion.frame + 1) % 3;
            }
        } else {
            this.motion.frame = 0;
        }
        place(scene);
    }

    public final void draw(Graphics g) {
        if (this.active) {
            // Passes facing as the direction, which selects the sheet row.
            draw(g, this.screenX, this.screenY, this.motion.action, this.motion.frame, this.facing, 0);
        }
    }

    /** The visable.png effect after a change of visibility. */
    public final void drawOverlay(Graphics g) {
        if (this.active && visibleEffect != null) {
            drawEffect(g, this.screenX, this.screenY, 0);
        }
    }

    /** The frame of the walking sheet: column frame of row direction. */
    public final void draw(Graphics g, int x, int y, int action, int frame, int direction, int transform) {
        this.sheet.setFrameIndex(direction);
        this.sheet.setColumn(frame);
        this.sheet.paint(g, x, y);
    }

    /** Steps the walking frames; true after the last one when loop is set. */
    public final boolean updateAnimation(int action, long time, boolean loop, int direction) {
        this.motion.action = action;
        this.motion.direction = direction;
        // The frame advances only when time is a multiple of 4. From frame 0 it reaches 1 at t=4
        // and 2 at t=8, and at t=12 it stays at 2 and returns loop; in every other case it returns
        // false.
        if (time % 4 == 0 && ++this.motion.frame >= 3) {
            this.motion.frame = 2;
            return loop;
        }
        return false;
    }

    public final void restartAnimation(int action) {
        this.motion.action = action;
        this.motion.frame = 0;
    }

    public final Motion getAnimation() {
        return this.motion;
    }

    public final int getAction() {
        return this.currentAction;
    }

    public final void refresh(int action) {
        this.motion.action = action;
        // Recomputes the screen position from the last scene, so the actor is redrawn where it
        // stands.
        if (current != null) {
            place(current);
        }
    }

    public final void startMoveUp() {
        this.up = true;
        face(0);
    }

    public final void startMoveDown() {
        this.down = true;
        face(1);
    }

    public final void startMoveLeft() {
        this.left = true;
        face(2);
    }

    public final void startMoveRight() {
        this.right = true;
        face(3);
    }

    public final void stopMoveUp() {
        this.up = false;
    }

    public final void stopMoveDown() {
        this.down = false;
    }

    public final void stopMoveLeft() {
        this.left = false;
    }

    public final void stopMoveRight() {
        this.right = false;
    }

    public final void setFlags(boolean up, boolean down, boolean left, boolean right) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
    }

    /** Back to the standing frame. */
    public final void resetAction() {
        this.motion.frame = 0;
    }

    public final int getMapX() {
        return this.pixelX;
    }

    public final int getMapY() {
        return this.pixelY;
    }

    public final int getTileX() {
        return this.tileX;
    }

    public final int getTileY() {
        return this.tileY;
    }

    /**
     * Loads map mapId and sets the party on tile (col, row); mode 0 plays the map change (a
     * flight's arrival), -1 not (a loaded game).
     */
    public final void initPosition(CollisionVertical scene, int mode, int mapId, int col, int row) {
        scene.loadMap(mapId);
        placeParty(scene, col, row);
        // Any mode of zero or more plays the change; only a negative mode skips it.
        if (mode >= 0) {
            scene.playChange();
        }
    }

    /** Arrival in a city by the flight map. */
    public final void showCity(CollisionVertical scene, int mode, int mapId, int col, int row) {
        initPosition(scene, mode, mapId, col, row);
    }

    public final void setFollowTarget(Actor target) {
        this.leader = target;
    }

    public final void attachTo(Actor target) {
        setFollowTarget(target);
    }

    /** The index of the actor this one follows. */
    public final int getSaveIndex() {
        return this.leader == null ? -1 : this.leader.getIndex();
    }

    // Items and stats

    /** A usable item (kind 1) restores HP (type 0) or MP (type 1) by its bonus; false for any other. */
    public final boolean useItem(GameItem item, CollisionVertical scene) {
        if (item == null || !item.isKind(1) || !item.usable) {
            return false;
        }
        // Type 1 restores MP, and every other type restores HP. The cast expects every usable
        // kind-1 item to be a ConsumableItem.
        Cursor bar = item.type == 1 ? this.mp : this.hp;
        bar.setValue(bar.getValue() + ((ConsumableItem) item).getBonusValue());
        return true;
    }

    /** Puts the item's id in its slot (energy holds the six equipped ids, -1 for none). */
    public final void equipItem(GameItem item) {
        setEquippedId(item.getSlot(), item.getId());
    }

    public final void equip(GameItem item) {
        equipItem(item);
    }

    public final void unequipItem(GameItem item) {
        // Clears the slot only while it still holds this id, so unequipping an item that has
        // already been replaced leaves the newer one in place.
        if (this.energy[item.getSlot()] == item.getId()) {
            setEquippedId(item.getSlot(), -1);
        }
    }

    public final void setEquippedId(int slot, int itemId) {
        this.energy[slot] = itemId;
        // setEnergy is called on every change so that the bonus totals are recomputed from the
        // slots.
        setEnergy(this.energy);
    }

    public final void setEquipSlot(int slot, int itemId) {
        setEquippedId(slot, itemId);
    }

    public final int[] getEquippedIds() {
        // Returns the live array. Changes should go through setEquippedId, because writing into
        // the array directly leaves the bonus stale.
        return this.energy;
    }

    public final void setEquippedIds(int[] itemIds) {
        setEnergy(itemIds);
    }

    public final boolean hasEquipped(int itemId) {
        for (int i = 0; i < this.energy.length; i++) {
            if (this.energy[i] == itemId) {
                return true;
            }
        }
        return false;
    }

    public final void setLevel(int level) {
        this.sprite.setValue(level);
    }

    public final int getLevel() {
        return this.sprite.getLevel();
    }

    /**
     * Exp reaching the bar's end raises the level: the rest carries over, the bar grows by half,
     * HP, MP and the blow's range grow, HP and MP refill, and the level's skills are learnt.
     */
    public final void addExp(int exp) {
        // Worked case: value 90 plus 30 gives 120 against a stored max of 101, that is 100 needed.
        // One level up leaves 20, and the need grows to 150 (stored 151).
        int value = this.exp.getValue() + exp;
        // The loop allows one large gain to raise several levels at once, checking each time
        // against the new, larger bar.
        while (value >= this.exp.getMax() - 1) {
            value -= this.exp.getMax() - 1;
            this.sprite.increment();
            this.exp.setMax((this.exp.getMax() - 1) * 3 / 2 + 1);
            this.hp.setMax(this.hp.getMax() + 10);
            this.hp.setValue(this.hp.getMax());
            this.mp.setMax(this.mp.getMax() + 5);
            this.mp.setValue(this.mp.getMax());
            // Stamina's range moves up: 5 to 9 becomes 6 to 11, and the value drops to the new
            // minimum.
            this.stamina.setMin(this.stamina.getMin() + 1);
            this.stamina.setValue(this.stamina.getMin());
            this.stamina.setMax(this.stamina.getMax() + 2);
            // Each new level is checked for skills right away, so a multi-level jump misses none.
            learnSkills();
        }
        this.exp.setValue(value);
    }

    /** Adds the skills of the table learnt by this level that the actor lacks. */
    private void learnSkills() {
        for (int i = 0; i < this.learnTable.length; i++) {
            if (this.learnTable[i][1] <= getLevel() && SkillPanel.findSkill(this.learnTable[i][0], this.skills) == null) {
                addAction(this.learnTable[i][0], 0);
            }
        }
    }

    /** The attack the equipment adds. */
    public final int getAttack() {
        return this.bonus[0];
    }

    /** The defense the equipment adds. */
    public final int getDefense() {
        return this.bonus[1];
    }

    public final int getSkillCount() {
        return this.skills.size();
    }

    // The saved state (SaveManager)

    public final Cursor getHp() {
        return this.hp;
    }

    public final Cursor getMp() {
        return this.mp;
    }

    public final Cursor getStamina() {
        return this.stamina;
    }

    public final Cursor getExp() {
        return this.exp;
    }

    public final Cursor getSprite() {
        return this.sprite;
    }

    public final int getSpriteIndex() {
        return this.spriteIndex;
    }

    public final void setSpriteIndex(int index) {
        this.spriteIndex = index;
    }

    public final int getAnimFinished() {
        return this.animFinished ? 1 : 0;
    }

    public final void setAnimFinished(int finished) {
        this.animFinished = finished != 0;
    }

    public final int isNeedsRedraw() {
        return this.needsRedraw ? 1 : 0;
    }

    public final void setNeedsRedraw(int redraw) {
        this.needsRedraw = redraw != 0;
    }

    public final int[] getEnergy() {
        return this.energy;
    }

    /** Sets the equipped ids and sums what their items add, attack and defense. */
    public final void setEnergy(int[] energy) {
        this.energy = energy;
        // A fresh array each time keeps the totals from piling up over repeated calls. The slots
        // array itself is kept, not copied.
        this.bonus = new int[2];
        for (int i = 0; i < energy.length; i++) {
            GameItem item = GameItem.create(energy[i]);
            // Only each item's first two effects count, as attack and defense. Ids for which
            // GameItem.create gives null add nothing.
            for (int j = 0; item != null && j < this.bonus.length && j < item.effects.length; j++) {
                this.bonus[j] += item.effects[j];
            }
        }
    }
}
