/*
 * Runs the main menu as two nested state machines. state picks the screen: the sliding entry list,
 * the save-slot album, or one of the info screens. subState picks the panel's phase:
 * SHOW_OTHERMENU slides the panel in, CARTS_MENU waits for keys, and SHOW_MENU slides it out
 * before the chosen entry is acted on. tick forwards to update, which drives slideMenu and the
 * screen changes, while draw renders the current screen and the press methods move cursor or
 * forward keys to game.messageBox. Choosing the first entry starts the game and drops this
 * screen's resources.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen {

    private MIDlet midlet;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private SpriteSheet borderSprite;
    private Image movemenuImage;
    private SpriteSheet cartSprite1;
    private SpriteSheet cartSprite2;
    private int menuX = 0;
    private int menuY = 0;
    /**
     * Direction of the next slide: true slides the panel down into view, false slides it up.
     * slideMenu flips it whenever a slide ends.
     */
    private boolean slidingIn = true;
    /**
     * slideMenu moves nothing while this is false; each finished slide clears it.
     */
    private boolean animating = true;
    private int itemOffsetX = 0;
    private int itemOffsetY = 0;
    private int state = -1;
    private int subState = -1;
    private Cursor cursor = null;
    private int[] cursorMap = null;
    /**
     * Pixels moved per slide frame. It grows by 2 each frame and only resetLayout sets it back to
     * 4, so a slide-out starts at the speed the slide-in ended with.
     */
    private int stepSize = 0;
    /**
     * Makes the first slide-out frame nudge the panel down 8 pixels before it starts rising.
     */
    private boolean firstStep = true;
    private ParticleSystem particles;
    private GameScreen game = null;
    private Image menuBackground = null;
    private Image aboutImage = null;
    private Image operationImage = null;

    public MenuScreen(int width, int height, MIDlet midlet, GameScreen game) {
        this.game = game;
        this.midlet = midlet;
        screenWidth = width;
        screenHeight = height;
        loadBorderImages();
        state = SLIDING_MENU;
        subState = SHOW_OTHERMENU;
        // cursor must exist before loadCarts runs, because its resetLayout call uses
        // cursor.setValue.
        cursor = new Cursor(0, 6, 0);
        // Maps each menu entry to the state it opens
        cursorMap = new int[7];
        cursorMap[0] = SELECT_IMAGE;
        cursorMap[1] = CHECK_ALBUM;
        cursorMap[2] = SELECT_OPERATION;
        cursorMap[3] = CHECK_QUESTS;
        cursorMap[4] = CHECK_ABOUT;
        cursorMap[5] = BACK_NOTIFY;
        loadCarts();
        particles = new ParticleSystem(50);
        loadBackground();
        System.gc();
    }

    private void loadBackground() {
        try {
            menuBackground = Image.createImage("/ResMenu/menuback.png");
        } catch (IOException ex) {
            System.out.println("加载菜单背景光出错");
            ex.printStackTrace();
        }
    }

    private void loadCarts() {
        try {
            cartSprite1 = new SpriteSheet(Image.createImage("/ResMenu/carts_1.png"), 1, 6, 0);
            cartSprite2 = new SpriteSheet(Image.createImage("/ResMenu/carts_2.png"), 1, 6, 0);
            movemenuImage = Image.createImage("/ResMenu/movemenu.png");
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("移动菜单资源加载失败!").append(ex).toString());
        }
        // resetLayout reads the size of movemenuImage, so it has to run after the images are
        // loaded.
        resetLayout();
    }

    private void resetLayout() {
        stepSize = 4;
        // The panel is placed flush with the right edge and fully above the screen, raised by its
        // own height plus 32. An image 200 pixels high therefore starts at menuY -232.
        menuX = screenWidth - movemenuImage.getWidth();
        menuY = -movemenuImage.getHeight() - 32;
        itemOffsetX = 26;
        itemOffsetY = 55;
        cursor.setValue(0);
        subState = SHOW_OTHERMENU;
    }

    private void loadBorderImages() {
        try {
            borderSprite = new SpriteSheet(Image.createImage("/ResMenu/border.png"), 2, 1, 0);
            aboutImage = Image.createImage("/ResMenu/about.png");
            operationImage = Image.createImage("/ResMenu/caozuo.png");
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append(ex).append("菜单资源加载失败!").append(ex).toString());
        }
    }

    // Advances the menu panel slide; returns true once the slide has finished
    private boolean slideMenu() {
        // Each finished slide flips slidingIn, so slides alternate between in and out. animating
        // must be set again to start the next one.
        if (animating) {
            // While slidingIn is set and menuY is negative, the panel moves down, since a negative
            // menuY is always below screenHeight % stepSize. The step grows by 2 each frame,
            // giving 4, 6, 8 pixels and so on.
            if (slidingIn && menuY < screenHeight % stepSize) {
                menuY += stepSize;
                // Reaching 0 ends the slide-in. The extra 8 pixels are overwritten, because update
                // pins menuY to 0 in CARTS_MENU.
                if (menuY >= 0) {
                    slidingIn = false;
                    animating = false;
                    menuY += 8;
                    return true;
                }
            } else {
                // Sliding out: the first frame moves the panel down 8 pixels, and later frames
                // move it up by stepSize until it is a full screen height above the top.
                if (firstStep) {
                    menuY += 8;
                    firstStep = false;
                } else {
                    menuY -= stepSize;
                }
                // Ending the slide-out sets slidingIn and firstStep again, so the next slide
                // starts as a slide-in.
                if (menuY <= -screenHeight) {
                    slidingIn = true;
                    animating = false;
                    firstStep = true;
                    return true;
                }
            }
            stepSize += 2;
        }
        return false;
    }

    /**
     * Moves the entry cursor only while the list waits for input, and forwards the key to
     * messageBox on the album screen; it always returns true.
     */
    public final boolean pressDown() {
        switch (state) {
            case SLIDING_MENU:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.next();
                        break;
                }
                break;
            case CHECK_ALBUM:
                game.messageBox.pressDown();
                break;
        }
        return true;
    }

    /**
     * Unlike pressDown, the waiting phase of CHECK_QUESTS, BACK_NOTIFY, CHECK_ABOUT and
     * SELECT_OPERATION also moves the menu cursor here. resetLayout puts that cursor back to 0 on
     * return to the list.
     */
    public final boolean pressUp() {
        switch (state) {
            case SLIDING_MENU:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.previous();
                        break;
                }
                break;
            case CHECK_ALBUM:
                game.messageBox.pressUp();
                break;
            case CHECK_QUESTS:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.previous();
                        break;
                }
                break;
            case BACK_NOTIFY:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.previous();
                        break;
                }
                break;
            case CHECK_ABOUT:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.previous();
                        break;
                }
                break;
            case SELECT_OPERATION:
                switch (subState) {
                    case CARTS_MENU:
                        cursor.previous();
                        break;
                }
                break;
        }
        return true;
    }

    public final boolean pressLeftSoft() {
        // Acts only in the waiting phase: the album loads the selected slot, and the quest screen
        // forwards the key to messageBox.
        if (subState == CARTS_MENU) {
            switch (state) {
                case CHECK_ALBUM:
                    if (game != null && game.saveManager != null && game.messageBox != null) {
                        // Only a slot that holds a save is loaded; it marks the game ready and
                        // starts loading.
                        if (!game.saveManager.isSlotEmpty(game.messageBox.getSelectedIndex())) {
                            game.saveManager.loadSlot(game.messageBox.getSelectedIndex());
                            game.ready = true;
                            game.setState(20);
                            game.startLoading();
                        }
                    }
                    break;
                case CHECK_QUESTS:
                    game.messageBox.pressLeftSoft();
                    break;
            }
        }
        return true;
    }

    /**
     * From any sub-screen this returns to the list. resetLayout sets the slide-in phase and
     * animating restarts slideMenu; slidingIn is already true, because the slide-out that left the
     * list set it.
     */
    public final boolean pressRightSoft() {
        switch (state) {
            case CHECK_ALBUM:
            case CHECK_QUESTS:
            case CHECK_ABOUT:
            case SELECT_OPERATION:
                state = SLIDING_MENU;
                resetLayout();
                animating = true;
                break;
        }
        return true;
    }

    /**
     * In the list, fire only starts the slide-out; update handles the chosen entry after slideMenu
     * reports that the slide has finished.
     */
    public final boolean pressFire() {
        switch (state) {
            case SLIDING_MENU:
                switch (subState) {
                    case CARTS_MENU:
                        animating = true;
                        subState = SHOW_MENU;
                        game.messageBox.prepareFullScreen();
                        break;
                }
                break;
            case CHECK_ALBUM:
                game.messageBox.pressFire();
                break;
            case BACK_NOTIFY:
                switch (subState) {
                    case CARTS_MENU:
                        midlet.notifyDestroyed();
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Every new screen starts in the slide-in phase, and the callers in update replace it with
     * CARTS_MENU straight away.
     */
    private void setState(int newState) {
        state = newState;
        subState = SHOW_OTHERMENU;
    }

    private void drawItems(Graphics g) {
        if (movemenuImage != null) {
            g.drawImage(movemenuImage, menuX, menuY, 0);
        }
        if (cartSprite1 != null) {
            int yShift = 0;
            // Item i is drawn i times (cartSprite2 cell height + yShift) below the first, where
            // yShift is the value left by the previous pass: 0 for item 0, 12 for items 1 to 4,
            // and 20 for item 5. With a 20-pixel cell, items land at offsets 0, 32, 64, 96, 128
            // and 200. The highlighted entry comes from cartSprite2 and the rest from cartSprite1.
            for (int i = 0; i < 6; i++) {
                if (cursor.getValue() == i) {
                    g.drawImage(cartSprite2.getFrames()[i], menuX + itemOffsetX, menuY + itemOffsetY + i * (cartSprite2.getCellHeight() + yShift), 0);
                } else {
                    g.drawImage(cartSprite1.getFrames()[i], menuX + itemOffsetX, menuY + itemOffsetY + i * (cartSprite2.getCellHeight() + yShift), 0);
                }
                if (i == 4) {
                    yShift = 20;
                } else {
                    yShift = 12;
                }
            }
        }
    }

    private void drawBackground(Graphics g) {
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, 0);
        }
        if (particles != null) {
            particles.paint(g);
        }
        if (borderSprite != null) {
            // Frame 1 of the border sheet is drawn flush with the right edge.
            g.drawImage(borderSprite.getFrames()[1], screenWidth - borderSprite.getCellWidth(), 0, 0);
        }
    }

    /**
     * Acts on subState alone, so the same phases apply on every screen. Sub-screens sit in
     * CARTS_MENU, where menuY is held at 0.
     */
    private void update(long frameCount) {
        switch (subState) {
            case SHOW_MENU:
                if (slideMenu()) {
                    // Runs once per finished slide-out and branches on the screen mapped to the
                    // highlighted entry.
                    switch (cursorMap[cursor.getValue()]) {
                        case CHECK_ALBUM:
                            // The album opens on page 1, and the save manager is refreshed before
                            // slot keys are accepted.
                            game.messageBox.setPage(1);
                            setState(cursorMap[cursor.getValue()]);
                            resetLayout();
                            // setState and resetLayout both set the slide-in phase, so CARTS_MENU
                            // has to be assigned after them for the screen to open waiting for
                            // keys.
                            subState = CARTS_MENU;
                            game.saveManager.refresh();
                            break;
                        case CHECK_QUESTS:
                        case CHECK_ABOUT:
                        case SELECT_OPERATION:
                            setState(cursorMap[cursor.getValue()]);
                            resetLayout();
                            subState = CARTS_MENU;
                            break;
                        case BACK_NOTIFY:
                            midlet.notifyDestroyed();
                            break;
                        case SELECT_IMAGE:
                            // Starts the game, then releases the menu's images, cursor, particles
                            // and its game and midlet references so System.gc can reclaim them.
                            game.setState(20);
                            game.startLoading();
                            game.messageBox.release();

                            midlet = null;
                            borderSprite = null;
                            movemenuImage = null;
                            cartSprite1 = null;
                            cartSprite2 = null;
                            cursor = null;
                            particles = null;

                            game = null;
                            menuBackground = null;
                            System.gc();
                            break;
                    }
                }
                break;
            case SHOW_OTHERMENU:
                if (slideMenu()) {
                    // Once the slide-in ends, animating is set again so that slideMenu can run the
                    // slide-out after fire.
                    animating = true;
                    subState = CARTS_MENU;
                }
                break;
            case CARTS_MENU:
                menuY = 0;
                break;
        }
    }

    public final void draw(Graphics g) {
        // The list and BACK_NOTIFY draw the background and items in every phase; the other screens
        // draw only in CARTS_MENU.
        switch (state) {
            case SLIDING_MENU:
                switch (subState) {
                    case SHOW_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case SHOW_OTHERMENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case CARTS_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case ABOUTD_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                }
                break;
            case CHECK_ALBUM:
                switch (subState) {
                    case CARTS_MENU:
                        game.messageBox.drawFullScreen(g);
                        break;
                }
                break;
            case CHECK_QUESTS:
                switch (subState) {
                    case CARTS_MENU:
                        game.messageBox.drawAutoFight(g);
                        break;
                }
                break;
            case BACK_NOTIFY:
                switch (subState) {
                    case SHOW_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case SHOW_OTHERMENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case CARTS_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                    case ABOUTD_MENU:
                        drawBackground(g);
                        drawItems(g);
                        break;
                }
                break;
            case CHECK_ABOUT:
                switch (subState) {
                    case CARTS_MENU:
                        game.messageBox.paintAbout(g);
                        if (aboutImage != null) {
                            // Centred by arithmetic: a 240-wide screen and a 200-wide image give x
                            // 20.
                            g.drawImage(aboutImage, (game.width - aboutImage.getWidth()) / 2, (game.height - aboutImage.getHeight()) / 2, 0);
                        }
                }
                break;

            case SELECT_OPERATION:
                switch (subState) {
                    case CARTS_MENU:
                        game.messageBox.paintOperation(g);
                        if (operationImage != null) {
                            // Centred through the HCENTER | VCENTER anchor rather than by computed
                            // offsets.
                            g.drawImage(operationImage, (game.width) / 2, (game.height) / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                }
                break;

        }
    }

    /**
     * All six screen states forward to update; any other state value, such as SELECT_IMAGE, does
     * nothing.
     */
    public final void tick(long frameCount) {
        switch (state) {
            case SLIDING_MENU:
                update(frameCount);
                break;
            case CHECK_QUESTS:
                update(frameCount);
                break;
            case SELECT_OPERATION:
                update(frameCount);
                break;
            case CHECK_ALBUM:
                update(frameCount);
                break;
            case CHECK_ABOUT:
                update(frameCount);
                break;
            case BACK_NOTIFY:
                update(frameCount);
                break;
        }
    }
    /**
     * Values 1 to 8 are screens held in state and cursorMap, and 10 to 40 are slide phases held in
     * subState.
     */
    public static final int SLIDING_MENU = 1;
    public static final int CHECK_ALBUM = 2;
    public static final int CHECK_QUESTS = 3;
    public static final int BACK_NOTIFY = 4;
    public static final int SELECT_IMAGE = 5;
    public static final int CHECK_ABOUT = 6;
    public static final int SELECT_OPERATION = 8;
    public static final int SHOW_MENU = 10;
    public static final int SHOW_OTHERMENU = 20;
    public static final int CARTS_MENU = 30;
    public static final int ABOUTD_MENU = 40;
}
