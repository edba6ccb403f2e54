/*
 * Draws the in-game heads-up display and the full-screen save and media dialogs, and turns key
 * presses into HUD actions. The constructor loads the UI images first, then sizes the mini map and
 * tip line from them. Each frame, update slides the mini map and status panel away from the
 * current actor, and draw paints the panel bars, mini map, exits and a scrolling tip. menuCursor
 * picks the shown actor from game.actors; draw, refresh, getCurrentActor and getIcon all read it.
 * prepareFullScreen must run before the dialog paints, pendingAction 0 selects save mode, and
 * pressFire or pressLeft writes the slot under selectCursor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudScreen extends BaseScreen2 {
    private GameScreen game;
    private SpriteSheet missionIcons;
    private Image itemImage;
    private Image hpImage;
    private Image mpImage;
    private Image expImage;
    private Image panelImage;
    private Image smallMapImage;
    private Image buttonImage;
    private Image buttonStringImage;
    private Rect mapRect;
    private int smallMapWidth;
    private int smallMapHeight;
    private int mapX;
    private int mapY;
    private Rect portraitRect;
    private int panelX;
    private int panelY;
    /**
     * Index into game.actors of the actor the HUD shows; refresh and selectActor move it.
     */
    private Cursor menuCursor;
    private NpcMenu npcMenu;
    private Image splashImage;
    private Image loadImage;
    private Image loadItemImage;
    /**
     * Picks the save slot, 0 or 1, in the full-screen dialog; pressUp and pressDown move it in
     * states 10 and 125.
     */
    private Cursor selectCursor;
    /**
     * -1 until setPage is called; 0 puts drawFullScreen and applySaveSlot in save mode, and 1
     * shows another soft-key label and writes nothing.
     */
    private int pendingAction;
    private SpriteSheet mediaSprite;
    private FrameTimer saveTimer;
    private EffectLayer tipLine;
    private final String[] tips;
    /**
     * Mini-map pixel offsets of each exit, built by setMapDots and null until then.
     */
    private short[][] mapDots;
    private ChatPanel chatPanel;
    private FrameTimer chatTimer;
    private static SpriteSheet keyHint;
    private Actor iconActor;
    private SpriteSheet icon;

    public HudScreen(GameScreen game) {
        this.game = null;
        this.missionIcons = null;
        this.itemImage = null;
        this.hpImage = null;
        this.mpImage = null;
        this.expImage = null;
        this.panelImage = null;
        this.smallMapImage = null;
        this.buttonImage = null;
        this.buttonStringImage = null;
        this.mapRect = null;
        this.smallMapWidth = 0;
        this.smallMapHeight = 0;
        this.mapX = 0;
        this.mapY = 0;
        this.portraitRect = null;
        this.panelX = 0;
        this.panelY = 0;
        this.menuCursor = null;
        this.npcMenu = null;
        this.splashImage = null;
        this.loadImage = null;
        this.loadItemImage = null;
        this.selectCursor = null;
        this.pendingAction = -1;
        this.mediaSprite = null;
        this.saveTimer = null;
        this.tipLine = EffectLayer.getInstance();
        this.tips = new String[]{"*其实每个城镇的旅店是用来保存进度的*", "*数字键7是查看地图的快捷键*", "*数字键9是任务查看的快捷键*", "*数字键3是当前显示角色切换的快捷键*", "*数字键1是查看背包的快捷键，当物品已经被选择时，可以按下左右键来取消已经选择的物品*", "*某些物品，使用的时候只对当前显示的角色有效*", "*在某些友善的地图区域会有专门的飞行员提供强大的交通工具--飞机*", "*如果你想看时间，只需要打开地图就可以了，不用退出游戏*", "*背包要是满了，那么怪物掉落的物品将不能被拾取*", "*当背包栏满的时候，新的大背包将会替换已经装备的小背包，而且替换下来的背包不返还*", "*玩家升级之后，可能会获得新的技能*", "*微缩地图的绿色点表示出口*", "*数字键0可以隐藏和开启UI，隐藏UI可以提高游戏速率*", "*按键#是打开技能栏的快捷键*", "*按键*是打开角色的快捷键*", "*用来换高级装备的徽章，都可以在达隆郡的走私商人那里买到，不过价格不菲！*", "*达隆郡的走私商人会出售各种珍惜物品！*"};
        this.mapDots = null;
        this.chatPanel = null;
        this.chatTimer = null;
        this.game = game;
        this.menuCursor = new Cursor(0, 3, 0);

        try {
            this.npcMenu = new NpcMenu(Image.createImage("/ResUI/npcmenu.png"), 2, 3, 3, null);
        } catch (IOException e) {
            System.out.println("NPC菜单出错");
            e.printStackTrace();
        }

        // The HUD images must load before the mini map size is read below; if smallmap.png fails,
        // the size stays 0 and the map sits 5 px in from the right edge.
        this.loadHudImages();
        this.loadButtonImages();
        if (this.smallMapImage != null) {
            this.smallMapWidth = this.smallMapImage.getWidth();
            this.smallMapHeight = this.smallMapImage.getHeight();
        }

        // Example: a screen 240 wide and a mini map 60 wide give mapX 175, so the map ends 5 px in
        // from the right edge.
        this.mapX = this.game.width - this.smallMapWidth - 5;
        this.mapY = 0;
        this.mapRect = new Rect(this.mapX, this.mapY, this.smallMapWidth, this.smallMapHeight);
        this.panelX = 0;
        this.panelY = 0;
        this.portraitRect = new Rect(0, this.panelY, 46, 28);
        this.selectCursor = new Cursor(0, 2, 0);
        this.saveTimer = new FrameTimer(2000L);
        this.chatTimer = new FrameTimer(1800L);
        // The tip box is one character height plus 5 px of padding.
        int boxHeight = TextBox.getCharWidth(Fonts.DEFAULT) + 5;
        // The tip line spans the gap between the two soft-key buttons: it starts one button width
        // in, is the screen width minus two button widths wide, and sits 2 px above the bottom. It
        // reads buttonImage, so loadButtonImages must have run first.
        this.tipLine.configure(this.offsetX + this.buttonImage.getWidth(), this.offsetY + (this.game.height - boxHeight - 2), this.game.width - (this.buttonImage.getWidth() << 1), boxHeight, 3, 16766720, 16711680, 2, Fonts.DEFAULT, false, false);
        this.chatPanel = ChatPanel.getInstance(this.game);
    }

    public final void setHudVisible(boolean hide) {
        this.chatPanel.setVisible(false);
    }

    public final void showMessage(String message) {
        // Starting chatTimer lets drawMessage advance the text on its own.
        this.chatPanel.show(message, 3071, Fonts.DEFAULT);
        this.chatTimer.setRunning(true);
    }

    public final void showMessages(String[] messages) {
        this.chatPanel.show(messages, 3071, Fonts.DEFAULT);
        this.chatTimer.setRunning(true);
    }

    public final void next() {
        this.chatPanel.advance();
    }

    public final boolean isDone() {
        return this.chatPanel.isShown();
    }

    /**
     * Paints the chat panel each frame; outside state 130, each firing of chatTimer advances the
     * panel and keeps the timer running only while isShown reports false.
     */
    public final void drawMessage(Graphics g) {
        this.chatPanel.paint(g, 10);
        if (this.game.getState() != 130 && this.chatTimer.tick()) {
            this.chatTimer.setRunning(!this.chatPanel.isShown());
            this.chatPanel.advance();
        }

    }

    static {
        // keyHint is shared by every instance and loaded once with the class; if loading fails it
        // stays null.
        keyHint = null;

        try {
            keyHint = new SpriteSheet(Image.createImage("/ResCGame/keyfire.png"), 1, 2, 0);
        } catch (IOException e) {
            System.out.println("加载按钮提示图错误");
        }

    }

    /**
     * Draws the current keyHint frame centred on x,y (anchor 3 is HCENTER|VCENTER), then steps the
     * frame so repeated paints animate.
     */
    public static final void drawContinueArrow(Graphics g, int x, int y, int anchor) {
        keyHint.drawFrame(g, x, y, 3);
        keyHint.advanceFrame();
    }

    public final void update(long time) {
        if (this.visible) {
            // slide the mini map away while the current actor stands beneath it
            if (this.mapRect.contains(this.game.actors[this.menuCursor.getIndex()].x, this.game.actors[this.menuCursor.getIndex()].y)) {
                // While the actor is under the map, the map rises 6 px per update until it is at
                // or above mapRect.y minus the map height, fully off the top.
                if (this.mapY > this.mapRect.y - this.mapRect.height) {
                    this.mapY -= 6;
                }
            } else if (this.mapY < this.mapRect.y + this.itemImage.getHeight()) {
                this.mapY += 6;
            } else if (this.mapY > this.mapRect.y) {
                this.mapY = this.mapRect.y + this.itemImage.getHeight();
            }

            // The portrait panel works the same way: with the 28 px height it climbs to -30 while
            // the actor is inside portraitRect, then returns in 6 px steps to 0.
            if (this.portraitRect.contains(this.game.actors[this.menuCursor.getIndex()].x, this.game.actors[this.menuCursor.getIndex()].y)) {
                if (this.panelY > -this.portraitRect.height) {
                    this.panelY -= 6;
                }
            } else if (this.panelY < this.portraitRect.y) {
                this.panelY += 6;
            }
        }

    }

    /**
     * Scales each exit into mini-map pixels: columns 1 and 5 summed give x, and columns 0 and 6
     * give y. The code multiplies before dividing so integer math keeps precision. Example: a map
     * 60 wide and 300 + 20 on a map 640 wide give 60 * 320 / 640 = 30.
     */
    public final void setMapDots(int[][] exits, int mapWidth, int mapHeight) {
        this.mapDots = new short[exits.length][2];

        for(int index = 0; index < exits.length; ++index) {
            this.mapDots[index][0] = (short)(this.smallMapWidth * (exits[index][1] + exits[index][5]) / mapWidth);
            this.mapDots[index][1] = (short)(this.smallMapHeight * (exits[index][0] + exits[index][6]) / mapHeight);
        }

    }

    public final void drawTalkHint(Graphics g, int x, int y) {
        drawContinueArrow(g, x, y, 3);
        this.npcMenu.paint(g, x, y);
    }

    public final int getSelection() {
        return this.npcMenu.getSelection();
    }

    public final void draw(Graphics g) {
        if (this.visible) {
            g.setColor(255, 255, 0);
            // Outside state 40 the soft keys show label rows 1 and 0.
            if (this.game.getState() != 40) {
                this.paintSoftKeys(g, 1, 0);
            }

            int panelTop = this.panelY;
            if (this.panelImage != null) {
                g.drawImage(this.panelImage, 0, panelTop, 0);
            }
            if (this.hpImage != null) {
                // Each bar is cut from the top of its image, with the height scaled by value /
                // (max - 1) and wrapped by % (height + 1). Anchor 36 is BOTTOM|LEFT, so the bar
                // stands on panelTop + 26. Example: a 20 px image, value 50 and max 101 give 20 *
                // 50 / 100 = 10 px.
                g.drawRegion(this.hpImage, 0, 0, this.hpImage.getWidth(), this.hpImage.getHeight() * this.game.actors[this.menuCursor.getIndex()].hp.getValue() / (this.game.actors[this.menuCursor.getIndex()].hp.getMax() - 1) % (this.hpImage.getHeight() + 1), 0, 2, panelTop + 26, 36);
            }
            if (this.mpImage != null) {
                g.drawRegion(this.mpImage, 0, 0, this.mpImage.getWidth(), this.mpImage.getHeight() * this.game.actors[this.menuCursor.getIndex()].mp.getValue() / (this.game.actors[this.menuCursor.getIndex()].mp.getMax() - 1) % (this.mpImage.getHeight() + 1), 0, 39, panelTop + 26, 36);
            }
            if (this.expImage != null) {
                // The experience bar scales its width instead and is drawn from the top-left at x
                // 10.
                g.drawRegion(this.expImage, 0, 0, this.expImage.getWidth() * this.game.actors[this.menuCursor.getIndex()].exp.getValue() / (this.game.actors[this.menuCursor.getIndex()].exp.getMax() - 1) % (this.expImage.getWidth() + 1), this.expImage.getHeight(), 0, 10, panelTop + 21, 0);
            }
            if (this.game != null && this.game.messageBox.getIcon() != null) {
                this.game.messageBox.getIcon().paint(g, 10, panelTop + 2);
            }

            int mapLeft = this.mapX;
            int mapTop = this.mapY;
            if (this.smallMapImage != null) {
                g.drawImage(this.smallMapImage, mapLeft, mapTop, 0);
                g.setColor(16711680);
                // A red 2x2 marker for the current actor, its map position scaled to the mini map
                // as in setMapDots, plus a 3 px offset.
                g.fillRect(mapLeft + this.smallMapWidth * this.game.actors[this.menuCursor.getIndex()].getMapX() / this.game.scene.getWidth() + 3, mapTop + this.smallMapHeight * this.game.actors[this.menuCursor.getIndex()].getMapY() / this.game.scene.getHeight() + 3, 2, 2);
                if (this.mapDots != null) {
                    g.setColor('\uff00');

                    for(int index = 0; index < this.mapDots.length; ++index) {
                        g.fillRect(mapLeft + this.mapDots[index][0], mapTop + this.mapDots[index][1], 2, 2);
                    }
                }

                // Anchor 24 is TOP|RIGHT, so the item image and the scene name sit flush right at
                // the top of the screen.
                g.drawImage(this.itemImage, this.game.width, 0, 24);
                g.setFont(Fonts.DEFAULT);
                TextBox.drawOutlinedString(g, this.game.scene.getName(), this.game.width - 4, 0, 16747520, 0, 24);
            }
            // The tip line only runs while the actor at index 0 is not busy. It scrolls every
            // other frame, and a new random tip is picked when scroll returns true.
            if (this.itemImage != null && !this.game.actors[0].isBusy()) {
                this.tipLine.paint(g, false);
                if (this.game.frameCount % 2 == 0 && this.tipLine.scroll(1, 100L)) {
                    this.tipLine.setText(this.tips[MathUtil.random(0, this.tips.length)]);
                }
            }
        }

    }

    public final void drawOverlay(Graphics g) {
        if (this.splashImage != null) {
            // Anchor 40 is BOTTOM|RIGHT, pinning the image to the bottom-right corner.
            g.drawImage(this.splashImage, this.game.width, this.game.height, 40);
        }

    }

    public final void drawQuestMark(Graphics g, int x, int y, int frame) {
        this.missionIcons.setFrameIndex(frame);
        this.missionIcons.drawFrame(g, x, y);
    }

    public final void showRandomTip() {
        if (this.tipLine != null && this.tips != null) {
            this.tipLine.setText(this.tips[MathUtil.random(0, this.tips.length)]);
        }

    }

    public final void setPage(int action) {
        this.pendingAction = action;
    }

    /**
     * Needs prepareFullScreen first. The media sprite shows frame 0 when sound is on and frame 1
     * when it is off, centred on loadImage.
     */
    public final void drawAutoFight(Graphics g) {
        g.drawImage(this.loadImage, 0, 0, 0);
        this.mediaSprite.setFrameIndex(this.game.soundEnabled ? 0 : 1);
        this.mediaSprite.drawFrame(g, (this.loadImage.getWidth() - this.mediaSprite.getCellWidth()) / 2, (this.loadImage.getHeight() - this.mediaSprite.getCellHeight()) / 2);
        this.paintSoftKeys(g, 5, 4);
    }

    public final void paintAbout(Graphics g) {
        g.drawImage(this.loadImage, 0, 0, 0);
        // Only the right soft key, label 4, is shown here.
        this.paintSoftKeys(g, -1, 4);
    }

    public final void paintOperation(Graphics g) {
        g.drawImage(this.loadImage, 0, 0, 0);
        this.paintSoftKeys(g, -1, 4);
    }

    /**
     * Two slot boxes are stacked 10 px apart around the centre. With a height of 320 and boxes 60
     * high, the first sits at (320 - 120 - 10) / 2 = 95 and the second at 165.
     */
    public final void drawFullScreen(Graphics g) {
        g.fillRect(0, 0, this.game.width, this.game.height);
        g.drawImage(this.loadImage, 0, 0, 0);
        g.drawImage(this.loadItemImage, (this.game.width - this.loadItemImage.getWidth()) / 2, (this.game.height - (this.loadItemImage.getHeight() << 1) - 10) / 2, 0);
        g.drawImage(this.loadItemImage, (this.game.width - this.loadItemImage.getWidth()) / 2, this.game.height / 2 + 5, 0);
        if (this.game != null && this.game.saveManager != null) {
            g.setColor(16747520);
            g.drawString(this.game.saveManager.getSlotInfo(0), (this.game.width - this.loadItemImage.getWidth()) / 2 + 62, (this.game.height - (this.loadItemImage.getHeight() << 1) - 10) / 2 + 10, 0);
            g.drawString(this.game.saveManager.getSlotInfo(1), (this.game.width - this.loadItemImage.getWidth()) / 2 + 62, this.game.height / 2 + 15, 0);
        }

        // The highlight moves by box height plus 10 per slot index, so index 1 gives 95 + 70 =
        // 165, matching the second box.
        SpriteSheet.draw(g, (this.game.width - this.loadItemImage.getWidth()) / 2, (this.game.height - (this.loadItemImage.getHeight() << 1) - 10) / 2 + this.selectCursor.getIndex() * (10 + this.loadItemImage.getHeight()), this.loadItemImage.getWidth(), this.loadItemImage.getHeight());
        // In save mode the warning appears when the selected slot already holds data.
        if (!this.game.saveManager.isSlotEmpty(this.selectCursor.getIndex()) && this.pendingAction == 0) {
            g.setFont(Fonts.DEFAULT);
            g.drawString("将要覆盖原有资源!", 80, 250, 0);
        }

        switch(this.pendingAction) {
            case 0:
                this.paintSoftKeys(g, 3, 4);
                // The saved notice stays up while saveTimer runs; applySaveSlot starts it.
                if (this.saveTimer.isRunning()) {
                    String text = "已保存";
                    int textWidth = TextBox.measureText(text, Fonts.DEFAULT);
                    int textHeight = TextBox.getCharWidth(Fonts.DEFAULT);
                    TextBox.drawLabelBox(g, text, (this.game.width - textWidth) / 2, (this.game.height - textHeight) / 2, Fonts.DEFAULT, 0, 8900346);
                    this.saveTimer.tick();
                }
                break;
            case 1:
                this.paintSoftKeys(g, 2, 4);
                return;
            default:
        }
    }

    /**
     * A label of -1 leaves that corner empty.
     */
    private void paintSoftKeys(Graphics g, int leftLabel, int rightLabel) {
        if (this.buttonImage != null && this.buttonStringImage != null) {
            if (leftLabel != -1) {
                g.drawImage(this.buttonImage, 0, this.game.height, 36);
                // Labels are 13 px rows of one strip image, so label 3 is cut from y 39; the
                // modulo keeps the row inside the image.
                g.drawRegion(this.buttonStringImage, 0, leftLabel * 13 % this.buttonStringImage.getHeight(), 25, 13, 0, 4, this.game.height - 2, 36);
            }

            if (rightLabel != -1) {
                g.drawImage(this.buttonImage, this.game.width, this.game.height, 40);
                g.drawRegion(this.buttonStringImage, 0, rightLabel * 13 % this.buttonStringImage.getHeight(), 25, 13, 0, this.game.width - 4, this.game.height - 2, 40);
            }

        }
    }

    private void loadButtonImages() {
        try {
            this.buttonImage = Image.createImage("/ResUI/button.png");
            this.buttonStringImage = Image.createImage("/ResUI/buttonString.png");
        } catch (IOException e) {
            System.out.println((new StringBuffer("软键按钮资源图加载失败")).append(e).toString());
        }

    }

    /**
     * All HUD images load in one try block, so one failure leaves that image and every later one
     * null; draw tests several of them for null before use.
     */
    private void loadHudImages() {
        try {
            this.missionIcons = new SpriteSheet(Image.createImage("/ResUI/misionIcon.png"), 4, 1, 0);
            this.itemImage = Image.createImage("/ResUI/item.png");
            this.hpImage = Image.createImage("/ResUI/hp.png");
            this.mpImage = Image.createImage("/ResUI/mp.png");
            this.expImage = Image.createImage("/ResUI/exp.png");
            this.panelImage = Image.createImage("/ResUI/plpanle.png");
            this.smallMapImage = Image.createImage("/ResUI/smallmap.png");
            this.mediaSprite = new SpriteSheet(Image.createImage("/ResUI/media.png"), 2, 1, 0);
            this.splashImage = Image.createImage("/ResUI/mg1.png");
        } catch (IOException e) {
            System.out.println((new StringBuffer("Frame加载失败")).append(e).toString());
        }

    }

    /**
     * Steps the cursor until it lands on an actor that is present and active, then resets the
     * skill panel held in screens[4] to its first page and cursor.
     */
    public final void refresh() {
        // advance to the next present and active actor
        do {
            this.menuCursor.next();
        } while(this.game.actors[this.menuCursor.getIndex()] == null || !this.game.actors[this.menuCursor.getIndex()].isActive());

        ((SkillPanel)this.game.screens[4]).resetPage();
        ((SkillPanel)this.game.screens[4]).resetPosition();
        ((SkillPanel)this.game.screens[4]).cursor = 0;
    }

    public final void selectActor(int index) {
        // Empty actor slots are ignored, so the cursor never points at a null actor through this
        // method.
        if (this.game.actors[index] != null) {
            this.menuCursor.setIndex(index);
        }
    }

    public final boolean isMenuOpen() {
        return this.npcMenu.isShown();
    }

    public final void setMenuOpen(boolean shown) {
        this.npcMenu.setShown(shown);
    }

    public final boolean canUseIndex(int index) {
        return false;
    }

    public final boolean canHandleObject(Object obj) {
        return false;
    }

    public final int getActorIndex() {
        // Returns 0 when no menuCursor exists.
        return this.menuCursor != null ? this.menuCursor.getIndex() : 0;
    }

    public final Actor getCurrentActor() {
        return this.game != null && this.game.actors != null ? this.game.actors[this.getActorIndex()] : null;
    }

    /**
     * Shows or hides the whole HUD.
     */
    public final void setActive(boolean active) {
        this.visible = active;
    }

    /**
     * Key 0 hides the HUD, and shows it again.
     */
    public final void onKeyZero() {
        this.visible = !this.visible;
    }

    /**
     * The portrait drawn in the status panel: the shown character's own sheet, facing down. It is
     * cut once for each character shown.
     */
    public final SpriteSheet getIcon() {
        // If loading fails, icon becomes null but iconActor is kept, so the load is not retried
        // until the shown actor changes.
        if (this.iconActor != this.getCurrentActor()) {
            this.iconActor = this.getCurrentActor();
            try {
                this.icon = new SpriteSheet(Image.createImage(this.iconActor.resourcePath), 3, 4, 1);
                this.icon.setFrameIndex(1);
            } catch (IOException e) {
                this.icon = null;
            }
        }
        return this.icon;
    }

    /**
     * The current actor's skills, whose texts the skill panel shows by its cursor.
     */
    public final ActionQueue getPages() {
        return this.getCurrentActor().skills;
    }

    public final boolean canHandleKey(Object obj, int key) {
        return false;
    }

    /**
     * Moves the NPC menu when it is shown, and the slot cursor in states 10 and 125; it always
     * reports the key as handled.
     */
    public final boolean pressUp() {
        if (this.npcMenu.isShown()) {
            this.npcMenu.moveUp();
        }

        if (this.game.getState() == 10 || this.game.getState() == 125) {
            this.selectCursor.previous();
        }

        return true;
    }

    public final boolean pressFire() {
        // Confirms the NPC menu when it is shown, then tries to save as pressLeft does.
        if (this.npcMenu.isShown()) {
            this.npcMenu.confirm();
        }

        this.applySaveSlot();
        return true;
    }

    public final boolean pressLeft() {
        this.applySaveSlot();
        return true;
    }

    public final void pressLeftSoft() {
        // In states 10 and 70 this toggles sound and starts or stops the music to match.
        if (this.game.getState() == 10 || this.game.getState() == 70) {
            this.game.soundEnabled = !this.game.soundEnabled;
            this.game.musicPlayer.setPlaying(this.game.soundEnabled);
        }

    }

    public final int getSelectedIndex() {
        return this.selectCursor.getIndex();
    }

    /**
     * Only acts in state 125 with pendingAction 0. It snapshots the actors, scene, backpack
     * screen, screens[3] and plane map, writes them to the slot under selectCursor, calls
     * saveManager.refresh and starts saveTimer so drawFullScreen shows the saved notice.
     */
    private void applySaveSlot() {
        if (this.game.getState() == 125) {
            switch(this.pendingAction) {
                case 0:
                    this.game.saveManager.isSlotEmpty(this.selectCursor.getIndex());
                    this.game.saveManager.captureState(this.game.actors, this.game.scene, (BackpackScreen)this.game.screens[0], (CollisionSide)this.game.screens[3], this.game.planeMap);
                    this.game.saveManager.writeSlot(this.selectCursor.getIndex());
                    this.game.saveManager.refresh();
                    this.saveTimer.setRunning(true);
                    break;
                case 1:
                    return;
            }
        }

    }

    public final boolean pressRight() {
        if (this.game.getState() == 125 || this.game.getState() == 70) {
            // This returns to state 30 and drops the dialog images. prepareFullScreen must run again
            // before any paint method that draws loadImage or loadItemImage.
            this.game.setState(30);
            this.release();
        }

        return true;
    }

    /**
     * The mirror of pressUp, moving both cursors forward.
     */
    public final boolean pressDown() {
        if (this.npcMenu.isShown()) {
            this.npcMenu.moveDown();
        }

        if (this.game.getState() == 10 || this.game.getState() == 125) {
            this.selectCursor.next();
        }

        return true;
    }

    /**
     * Must run before drawFullScreen, drawAutoFight, paintAbout or paintOperation, which draw
     * these images; release sets them back to null.
     */
    public final void prepareFullScreen() {
        try {
            this.loadImage = Image.createImage("/ResUI/load.png");
            this.loadItemImage = Image.createImage("/ResUI/loaditem.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void release() {
        this.loadImage = null;
        this.loadItemImage = null;
    }
}
