/*
 * Loads one map at a time from a binary resource into flat per-tile arrays, then answers the
 * hero's per-frame questions against them. Each frame, update moves the wandering NPCs, picks the
 * NPC within reach, fires the first door holding the hero's centre tile, and rolls an encounter
 * when the hero enters a new grass tile; follow then re-centres the camera. isBlocked, isInArea
 * and isAtExit test positions against the same tile grid. drawBackground paints the visible window
 * of the layers from the camera offsets that follow computes. GameScreen supplies the screen size,
 * and Actor's saved grid holds each map's layer visibility across loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map: its tile layers under the camera (x, y), collision, doors, NPCs, trigger areas
 * and exits, random encounters, music and the map change. A map is read from
 * /ResMap/map{id}.map (see README, "Resources and data"); a new game starts in map 2.
 */
public final class CollisionVertical {
    private GameScreen game;
    /**
     * Side of one square tile in pixels; every pixel-to-tile conversion here divides by it.
     */
    private int tileSize;
    /** Camera offset in pixels. */
    public int x = 0;
    public int y = 0;
    /** 0 normal, 1 while the map change plays. */
    public int mode = 0;
    /**
     * While true, update skips the door test, so a playing map change cannot start another one.
     */
    public boolean locked = false;
    /**
     * Raised by update when a grass step meets monsters; set back to false by loadMap and
     * setEncounter.
     */
    public boolean encounter = false;
    /**
     * Mirrors talkNpc != null after each update, but setNearNpc can override it until the next
     * frame.
     */
    public boolean nearNpc = false;
    /**
     * When several NPCs are in reach, the last one in npcs wins, since the search keeps
     * overwriting this field.
     */
    public Npc talkNpc = null;
    public Npc[] npcs = null;
    public int npcCount = 0;
    /** Per door: row, column, target map, target entry, unused, width and height in tiles. */
    public int[][] doors = new int[0][];
    /** Music per map id, -1 for the normal track. */
    public int[] musicTable = new int[43];
    public Transition transition = new Transition();
    public Weather weather = null;
    public MapEffect[] effects = null;
    public int effectCount = 0;
    public Marker marker = null;
    public MapAnimation[] animations = null;
    public int animCount = 0;
    public int animIndex = -1;
    public Trigger[] triggers = null;

    /**
     * -1 until the first loadMap; it indexes musicTable and Actor's saved grid.
     */
    private int mapId = -1;
    private String name = null;
    private int columns = 0;
    private int rows = 0;
    private int region = 0;
    /** Tile layers, row by row; 0 is no tile, k the k-th tile of tiles.png. */
    private byte[][] layers = null;
    /** Per tile: 0 free, 1 blocked, 2 grass where monsters are met. */
    private byte[] collision = null;
    /** Per entry: row and column. */
    private int[][] entries = null;
    /** Per NPC: what its function entry does (0 trade, 1 flight, 3 inn, -1 none). */
    private int[] interactions = null;
    /**
     * Per NPC, in the same order as npcs and interactions, the talk used outside quests.
     */
    private int[] defaultTalks = null;
    /** Percent of grass steps that meet monsters. */
    private int rate = 0;
    private int[] enemies = null;
    /**
     * The last monster drawn from enemies; it is kept until the next encounter replaces it.
     */
    private int enemyId = 0;
    /** Per trigger area and per exit: id, row, column, width and height in tiles. */
    private int[][] areas = null;
    private int[][] exits = null;
    private Image tiles = null;
    private Actor hero = null;
    /**
     * Tile index of the hero's centre at the previous update; loadMap resets it to -1, so the
     * first tile of a new map can roll an encounter.
     */
    private int lastTile = -1;
    private Random random = new Random();

    public CollisionVertical(int tileSize, GameScreen game) {
        this.tileSize = tileSize;
        this.game = game;
        // Every map starts on the normal track; loadMap overwrites only the entry of the map it
        // reads, so maps not yet loaded read -1.
        for (int i = 0; i < this.musicTable.length; i++) {
            this.musicTable[i] = -1;
        }
        try {
            this.tiles = Image.createImage("/ResMap/tiles.png");
            this.marker = new Marker(new SpriteSheet(Image.createImage("/ResMap/door.png"), 2, 1, 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts at entry 0 of map 2, passing false where the door change in update passes true.
        Actor.changeMap(2, 0, false, this);
    }

    /** Reads map mapId and places its NPCs. */
    public final void loadMap(int mapId) {
        // The stream is read strictly in the file's order: header, layers, collision, then tables.
        // Reordering any read shifts every later field.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/ResMap/map" + mapId + ".map"));
        try {
            this.name = in.readUTF();
            this.columns = in.readInt();
            this.rows = in.readInt();
            this.region = in.readInt();
            this.musicTable[mapId] = in.readInt();
            // The layer count comes first, and each layer holds exactly columns × rows bytes, so a
            // 20 × 15 map needs 300 bytes per layer.
            this.layers = new byte[in.readInt()][this.columns * this.rows];
            for (int i = 0; i < this.layers.length; i++) {
                in.readFully(this.layers[i]);
            }
            this.collision = new byte[this.columns * this.rows];
            in.readFully(this.collision);
            // Each table is a row count followed by width ints per row; doors use seven columns,
            // and NPC rows use three (the Npc constructor argument, interaction, default talk).
            this.entries = readTable(in, 2);
            this.doors = readTable(in, 7);
            int[][] placed = readTable(in, 3);
            this.npcCount = placed.length;
            this.npcs = new Npc[this.npcCount];
            this.interactions = new int[this.npcCount];
            this.defaultTalks = new int[this.npcCount];
            for (int i = 0; i < this.npcCount; i++) {
                this.npcs[i] = new Npc(placed[i][0]);
                this.npcs[i].setShown(true);
                this.interactions[i] = placed[i][1];
                this.defaultTalks[i] = placed[i][2];
            }
            this.rate = in.readInt();
            this.enemies = new int[in.readInt()];
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i] = in.readInt();
            }
            this.areas = readTable(in, 5);
            this.exits = readTable(in, 5);
            in.close();
        } catch (IOException e) {
            System.out.println("map " + mapId);
            e.printStackTrace();
        }
        // These resets run after the read, so no near NPC, encounter or grass tile carries over
        // from the previous map.
        this.mapId = mapId;
        this.talkNpc = null;
        this.nearNpc = false;
        this.encounter = false;
        this.lastTile = -1;
        // The message box may not exist yet at the first load; when it does, it receives this
        // map's doors and size.
        if (this.game.messageBox != null) {
            this.game.messageBox.setMapDots(this.doors, this.columns, this.rows);
        }
    }

    /**
     * Shared by every table in the map file: width fixes the columns and the stream gives the row
     * count. A count of 0 gives an empty table, not null.
     */
    private static int[][] readTable(DataInputStream in, int width) throws IOException {
        int[][] table = new int[in.readInt()][width];
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < width; j++) {
                table[i][j] = in.readInt();
            }
        }
        return table;
    }

    /** Whether the pixel (px, py) is off the map or on a blocked tile. */
    public final boolean isBlocked(int px, int py) {
        if (px < 0 || py < 0 || px >= this.columns * this.tileSize || py >= this.rows * this.tileSize) {
            return true;
        }
        // Row-major index: pixel (35, 50) with 16-pixel tiles on a 20-column map is row 3, column
        // 2, tile 62. Grass (2) counts as free.
        return this.collision[py / this.tileSize * this.columns + px / this.tileSize] == 1;
    }

    /** Entry index of this map: its row and column. */
    public final int[] getEntryPoint(int index) {
        return this.entries[index];
    }

    /**
     * One frame of the map around the hero: the wandering NPCs walk, the near NPC is found, a
     * door changes the map, a grass step may meet monsters, and the camera follows.
     */
    public final void update(Actor hero) {
        // Stored so that inRect, used by doors, areas and exits, measures from this hero.
        this.hero = hero;
        for (int i = 0; i < this.npcCount; i++) {
            // Only NPCs with a move step walk; the rest stand still without an update call.
            if (this.npcs[i].getMoveStep() > 0) {
                this.npcs[i].update();
            }
        }
        // The hero's centre pixel, used both for NPC reach and for the grass tile.
        int cx = hero.getPixelX() + this.tileSize / 2;
        int cy = hero.getPixelY() + this.tileSize / 2;
        this.talkNpc = null;
        for (int i = 0; i < this.npcCount; i++) {
            // Reach is measured centre to centre, within 20 pixels on each axis; hidden NPCs are
            // skipped.
            if (this.npcs[i].isShown() && Math.abs(this.npcs[i].getX() + this.tileSize / 2 - cx) <= 20
                    && Math.abs(this.npcs[i].getY() + this.tileSize / 2 - cy) <= 20) {
                this.talkNpc = this.npcs[i];
            }
        }
        this.nearNpc = this.talkNpc != null;
        if (!this.locked) {
            // The first door holding the hero's centre tile wins. Returning at once leaves the
            // encounter test and the camera to the next frame, on the new map.
            for (int i = 0; i < this.doors.length; i++) {
                if (inRect(this.doors[i][0], this.doors[i][1], this.doors[i][5], this.doors[i][6])) {
                    Actor.changeMap(this.doors[i][2], this.doors[i][3], true, this);
                    return;
                }
            }
        }
        int tile = cy / this.tileSize * this.columns + cx / this.tileSize;
        // The roll happens only when the centre crosses into a different tile, so standing on
        // grass never rolls twice. With rate 10, nextInt(100) falls under 10 on one step in ten.
        if (tile != this.lastTile) {
            this.lastTile = tile;
            if (this.collision[tile] == 2 && this.enemies.length > 0 && this.random.nextInt(100) < this.rate) {
                this.enemyId = this.enemies[this.random.nextInt(this.enemies.length)];
                this.encounter = true;
            }
        }
        follow(hero);
    }

    /** Plays the map change over the new map; the hero waits while it plays. */
    public final void playChange() {
        this.mode = 1;
        this.locked = true;
        this.transition.start(this.game.width, this.game.height);
    }

    /** Centres the camera on the actor, within the map. */
    public final void follow(Actor actor) {
        this.hero = actor;
        // Centres on the actor's centre pixel, then limits the offset to the map. With 16-pixel
        // tiles, hero x 300, a 240-pixel screen and a 640-pixel map: 300 + 8 - 120 = 188, inside
        // 0..400.
        this.x = clamp(actor.getPixelX() + this.tileSize / 2 - this.game.width / 2, this.columns * this.tileSize - this.game.width);
        this.y = clamp(actor.getPixelY() + this.tileSize / 2 - this.game.height / 2, this.rows * this.tileSize - this.game.height);
    }

    private static int clamp(int v, int max) {
        if (max < 0) {
            // A map smaller than the screen gives a negative max, and half of it centres the map:
            // a 160-pixel map on a 240-pixel screen gets x = -40 and is drawn 40 pixels in.
            return max / 2;
        }
        return v < 0 ? 0 : (v > max ? max : v);
    }

    /** Whether the hero's centre is in the rectangle of tiles. */
    private boolean inRect(int row, int column, int width, int height) {
        if (this.hero == null) {
            return false;
        }
        // Uses the centre tile, not the top-left one: hero pixel x 30 with 16-pixel tiles is
        // column (30 + 8) / 16 = 2.
        int c = (this.hero.getPixelX() + this.tileSize / 2) / this.tileSize;
        int r = (this.hero.getPixelY() + this.tileSize / 2) / this.tileSize;
        // Width and height are in tiles, and the far edges are excluded.
        return c >= column && c < column + width && r >= row && r < row + height;
    }

    private boolean inTable(int[][] table, int id) {
        for (int i = 0; table != null && i < table.length; i++) {
            // Rows that share an id act together, so the hero in any one of them counts; a null
            // table answers false.
            if (table[i][0] == id && inRect(table[i][1], table[i][2], table[i][3], table[i][4])) {
                return true;
            }
        }
        return false;
    }

    public final int getMapId() {
        return this.mapId;
    }

    public final String getName() {
        return this.name;
    }

    /** Width in pixels. */
    public final int getWidth() {
        return this.columns * this.tileSize;
    }

    /** Height in pixels. */
    public final int getHeight() {
        return this.rows * this.tileSize;
    }

    public final int getRegion() {
        return this.region;
    }

    /** The entry index, or 0 where the map has no such entry. */
    public final int getEntry(int index) {
        return index < this.entries.length ? index : 0;
    }

    /** The map the save keeps. */
    public final int getStart() {
        return this.mapId;
    }

    public final boolean isInArea(int areaId) {
        return inTable(this.areas, areaId);
    }

    public final boolean isAtExit(int exitId) {
        return inTable(this.exits, exitId);
    }

    private int indexOfTalkNpc() {
        for (int i = 0; i < this.npcCount; i++) {
            // Compares by identity because interactions and defaultTalks share the index of npcs;
            // the result is -1 when no NPC is near.
            if (this.npcs[i] == this.talkNpc) {
                return i;
            }
        }
        return -1;
    }

    /** What the near NPC's function entry does: 0 trade, 1 flight, 3 inn. */
    public final int getInteraction() {
        int i = indexOfTalkNpc();
        return i < 0 ? -1 : this.interactions[i];
    }

    /** The near NPC's talk for its current quest in quest state index. */
    public final int getTalkId(int index) {
        if (this.talkNpc == null) {
            return 0;
        }
        // The talk comes from the NPC itself, by its quest index and the given quest state, not
        // from the map's tables.
        return this.talkNpc.getTile(this.talkNpc.questIndex, index);
    }

    /** The near NPC's talk outside its quests; the map keeps one per NPC. */
    public final int getDefaultTalk(int row, int column) {
        int i = indexOfTalkNpc();
        return i < 0 ? 0 : this.defaultTalks[i];
    }

    public final void setNearNpc(boolean nearNpc) {
        this.nearNpc = nearNpc;
    }

    /** The enemy met here; 10000 and up are bosses. */
    public final int getEnemyId() {
        return this.enemyId;
    }

    public final void setEncounter(boolean encounter) {
        this.encounter = encounter;
    }

    public final void prepareFight() {
    }

    public final void afterFight() {
    }

    /** Shows or hides a tile layer of this map; the choice is kept in Actor's saved grid. */
    public final void setLayerVisible(int layer, boolean visible) {
        // 0 means shown and 1 hidden, the flag drawBackground tests. It is stored per map and
        // layer, so it outlives this map's load.
        Actor.getSavedGrid()[this.mapId][layer][0] = visible ? 0 : 1;
    }

    /** Draws the layers under the camera, the last first, so layer 0 lies on top. */
    public final void drawBackground(Graphics g, int x, int y) {
        // First tile column and row under the camera. Both are negative when the map is smaller
        // than the screen, so the loops start at 0.
        int first = this.x / this.tileSize;
        int top = this.y / this.tileSize;
        for (int layer = this.layers.length - 1; layer >= 0; layer--) {
            if (Actor.getSavedGrid()[this.mapId][layer][0] != 0) {
                continue;
            }
            // One tile beyond the screen's tile count on each axis covers tiles cut by an
            // unaligned camera: a 320-pixel screen with 16-pixel tiles draws rows top to top + 21.
            for (int r = top < 0 ? 0 : top; r < this.rows && r <= top + this.game.height / this.tileSize + 1; r++) {
                for (int c = first < 0 ? 0 : first; c < this.columns && c <= first + this.game.width / this.tileSize + 1; c++) {
                    // tiles.png is one row of tiles; tile k is cut from x = (k - 1) × tileSize, so
                    // 0 stays empty.
                    int tile = this.layers[layer][r * this.columns + c];
                    if (tile > 0) {
                        g.drawRegion(this.tiles, (tile - 1) * this.tileSize, 0, this.tileSize, this.tileSize, 0,
                                c * this.tileSize - this.x + x, r * this.tileSize - this.y + y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /** The map change: black bars at the top and bottom open over the new map. */
    public static final class Transition {
        /**
         * The bars open fully in this many drawn frames.
         */
        private static final int STEPS = 10;
        public boolean finished = false;
        public boolean running = false;
        private int step = 0;
        private int width = 0;
        private int height = 0;

        public final void start(int width, int height) {
            this.width = width;
            this.height = height;
            this.step = 0;
            this.running = true;
            this.finished = false;
        }

        public final void draw(Graphics g) {
            // Each bar starts at half the height and loses a tenth of that per frame: with height
            // 320, step 0 gives two 160-pixel bars covering the screen, and step 5 gives 80.
            int bar = this.height * (STEPS - this.step) / STEPS / 2;
            g.setColor(0);
            g.fillRect(0, 0, this.width, bar);
            g.fillRect(0, this.height - bar, this.width, bar);
            // The step advances inside draw, so the change lasts ten draw calls however often
            // update runs.
            if (++this.step >= STEPS) {
                this.running = false;
                this.finished = true;
            }
        }

        public final void drawEnd(Graphics g) {
        }
    }

    /** Weather drawn over the map. */
    public static final class Weather {
        public final void draw(Graphics g) {
        }
    }

    /** A map effect drawn behind and in front of the actors. */
    public static final class MapEffect {
        public final void drawBack(Graphics g, int x, int y) {
        }

        public final void drawFront(Graphics g, int x, int y) {
        }
    }

    /** The animated marker drawn on each door. */
    public static final class Marker {
        private SpriteSheet sheet;

        public Marker(SpriteSheet sheet) {
            this.sheet = sheet;
        }

        public final void draw(Graphics g, int x, int y) {
            this.sheet.drawFrame(g, x, y);
        }

        public final void nextFrame() {
            this.sheet.advanceFrame();
        }
    }

    /** A scripted animation on the map. */
    public static final class MapAnimation {
        public final void draw(Graphics g) {
        }

        public final boolean isFinished() {
            return true;
        }
    }

    /** An event trigger on the map. */
    public static final class Trigger {
        public final void setEnabled(boolean enabled) {
        }
    }
}
