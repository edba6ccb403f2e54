package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The current map: its tile layers under the camera (x, y), collision, doors, NPCs, trigger areas
 * and exits, random encounters, music and the map change.
 */
public final class CollisionVertical {
    private GameScreen game;
    private int tileSize;
    /** Camera offset in pixels. */
    public int x = 0;
    public int y = 0;
    /** 0 normal, 1 while the map change plays. */
    public int mode = 0;
    public boolean locked = false;
    public boolean encounter = false;
    public boolean nearNpc = false;
    public Npc talkNpc = null;
    public Npc[] npcs = null;
    public int npcCount = 0;
    /** Per door: row, column, ..., width and height in tiles at 5 and 6. */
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

    public CollisionVertical(int tileSize, GameScreen game) {
        this.tileSize = tileSize;
        this.game = game;
    }

    public int getMapId() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getRegion() {
        return 0;
    }

    public int getEntry(int index) {
        return 0;
    }

    public int getStart() {
        return 0;
    }

    public boolean isInArea(int areaId) {
        return false;
    }

    public boolean isAtExit(int exitId) {
        return false;
    }

    /** What the near NPC's function entry does: 0 trade, 1 flight, 3 inn. */
    public int getInteraction() {
        return -1;
    }

    public int getTalkId(int index) {
        return 0;
    }

    public int getDefaultTalk(int row, int column) {
        return 0;
    }

    public void setNearNpc(boolean nearNpc) {
        this.nearNpc = nearNpc;
    }

    /** The enemy met here; 10000 and up are bosses. */
    public int getEnemyId() {
        return 0;
    }

    public void setEncounter(boolean encounter) {
        this.encounter = encounter;
    }

    public void prepareFight() {
    }

    public void afterFight() {
    }

    public void setLayerVisible(int layer, boolean visible) {
    }

    public void drawBackground(Graphics g, int x, int y) {
    }

    /** The map change, drawn over the scene while mode is 1. */
    public static final class Transition {
        public boolean finished = false;
        public boolean running = false;

        public void draw(Graphics g) {
        }

        public void drawEnd(Graphics g) {
        }
    }

    /** Weather drawn over the map. */
    public static final class Weather {
        public void draw(Graphics g) {
        }
    }

    /** A map effect drawn behind and in front of the actors. */
    public static final class MapEffect {
        public void drawBack(Graphics g, int x, int y) {
        }

        public void drawFront(Graphics g, int x, int y) {
        }
    }

    /** The animated marker drawn on each door. */
    public static final class Marker {
        public void draw(Graphics g, int x, int y) {
        }

        public void nextFrame() {
        }
    }

    /** A scripted animation on the map. */
    public static final class MapAnimation {
        public void draw(Graphics g) {
        }

        public boolean isFinished() {
            return true;
        }
    }

    /** An event trigger on the map. */
    public static final class Trigger {
        public void setEnabled(boolean enabled) {
        }
    }
}
