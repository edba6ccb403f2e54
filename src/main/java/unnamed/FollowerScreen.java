/*
 * Draws the current map as a small overview that fills the screen between a title line and a clock
 * line. The scene's pixel size is cut into 16-pixel tiles, and each tile becomes one square cell.
 * Doors are then drawn on top, followed by the lead hero's spot. Nothing is drawn while the screen
 * is inactive, and fire only makes it inactive.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * The map view (screens[1], key 7 and the left menu's second entry): the current map drawn whole,
 * walls grey and ground green, its doors, the hero's place, the map's name and the time.
 */
public final class FollowerScreen extends BaseScreen2 {
    private static final int WALL = 0x606060, GROUND = 0x3C783C, DOOR = 0x00FF00, HERO = 0xFF0000;
    private GameScreen game;

    public FollowerScreen(GameScreen game) {
        this.game = game;
    }

    /** Fire closes the map. */
    public boolean confirm() {
        setActive(false);
        return false;
    }

    public void draw(Graphics g) {
        if (!this.active) {
            return;
        }
        CollisionVertical map = this.game.scene;
        int tile = 16;
        // Tile counts come from the pixel size. For example, a 640x480 map gives 40 columns and 30
        // rows.
        int cols = map.getWidth() / tile;
        int rows = map.getHeight() / tile;
        // The largest whole cell that fits the map between the title and the clock lines.
        int cell = Math.max(1, Math.min((this.game.width - 20) / cols, (this.game.height - 60) / rows));
        // The map is centred in the space left over. On a 240x320 screen with that map, cell =
        // min(220/40, 260/30) = 5, so left = 20 and top = 30 + (260 - 150) / 2 = 85.
        int left = (this.game.width - cols * cell) / 2;
        int top = 30 + (this.game.height - 60 - rows * cell) / 2;
        g.setColor(0);
        g.fillRect(0, 0, this.game.width, this.game.height);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Each tile is judged only by whether its top-left pixel is blocked.
                g.setColor(map.isBlocked(c * tile, r * tile) ? WALL : GROUND);
                g.fillRect(left + c * cell, top + r * cell, cell, cell);
            }
        }
        g.setColor(DOOR);
        for (int i = 0; i < map.doors.length; i++) {
            // Door entries are in tiles: [1] is the column, [0] the row, [5] the width and [6] the
            // height.
            g.fillRect(left + map.doors[i][1] * cell, top + map.doors[i][0] * cell, map.doors[i][5] * cell, map.doors[i][6] * cell);
        }
        Actor hero = this.game.actors[0];
        g.setColor(HERO);
        // The hero's pixel position is multiplied before dividing, so the scaling keeps its
        // fraction. The marker is at least 2 pixels so it still shows when cells are 1 pixel.
        g.fillRect(left + hero.getMapX() * cell / tile, top + hero.getMapY() * cell / tile, Math.max(cell, 2), Math.max(cell, 2));
        g.setFont(Fonts.DEFAULT);
        g.setColor(0xFFFFFF);
        g.drawString(map.getName(), this.game.width / 2, 6, Graphics.TOP | Graphics.HCENTER);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // Only the minute is zero-padded, so 9:05 shows as "9:05".
        g.drawString(now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute, this.game.width / 2,
                this.game.height - 6, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
