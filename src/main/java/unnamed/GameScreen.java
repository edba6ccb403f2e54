/*
 * Runs the game as one state machine. The host calls keyPressed, keyReleased, update and paint,
 * and each of them switches on state: 0 splash, 10 title, 20 loading bar, 30 walking the map, 40
 * menus and sub-screens, 60 plane map, 70 auto-fight view, 80 battle, 110 intro, 125 full-screen
 * panel, and 130 script or story, refined by subState. The static create helpers at the end fill
 * the fields during loading and push the shared loadProgress toward 30. When a dialogue or battle
 * ends, it is matched against quest ids in screens[3], which yields items, flags, scripts or new
 * fights.
 */
package unnamed;

import GardaVex.MyMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Shared loading counter, kept between 1 and 30. It is reset to 1 before each load and raised
     * only through advanceLoading, which clamps it at 30. Paint in state 20 turns it into the bar
     * width and the percentage label, and leaves the loading screen only once it reaches 30.
     * Because it is static, every GameScreen and every loader thread see the same value.
     */
    public static int loadProgress = 1;

    /**
     * Shows a one-off paged message. It stops the leader, loads the text into messageBox and
     * enters state 130 with subState 10. In that mode paint draws the map with a continue arrow,
     * and each fire press calls messageBox.next until isDone sends the game back to state 30. The
     * talk panel is switched off so that its drawing and fire handling stay out of the message.
     */
    private void showMessage(String text) {
        stopActor(this.actors[0]);
        this.messageBox.showMessage(text);
        this.subState = 10;
        this.state = 130;
        this.talk.setActive(false);
    }

    /**
     * Logical screen size. The constructor always sets it to 240 by 320, and the loading bar, the
     * pop-up menu centring and the story text area are all computed from these two fields.
     */
    public int width = 0;
    //屏幕的高度
    public int height = 0;

    private int loadStep = 0;
    private int loadCounter = 0;
    private MyMidlet midlet = null;
    /**
     * Incremented once at the end of every update that does not throw out of the state switch. It
     * serves as the animation clock: door markers change frame when frameCount % 5 == 0, and
     * drawStory tests its end condition when frameCount % 4 == 0.
     */
    public int frameCount = 0;
    //用于存储当前功能的状态
    private int state = -1;
    /**
     * Start time of the current update. The end of update uses it to sleep for the rest of a 33 ms
     * step.
     */
    private long lastUpdateTime;
    /**
     * HUD layer. Besides drawing the HUD it holds the paged messages, the NPC interaction menu,
     * the party member selected with getActorIndex, and the full-screen panels drawn in states 70
     * and 125.
     */
    public HudScreen messageBox = null;
    /**
     * Refines state 130. The value is 2 while a script from startScript runs, 8 while a story page
     * from showStory is shown, and 10 while a message from showMessage waits for fire. At 9, paint
     * also draws the overlay.
     */
    private int subState = -1;
    private MenuScreen titleMenu = null;
    /**
     * Intro shown in state 110. Loading ends there instead of on the map when ready is false, and
     * releasing key -7 in state 110 calls skip.
     */
    public IntroStory intro = null;
    //背包的屏幕，角色属性屏幕等
    public BaseScreen2[] screens = null;

    /**
     * Party members. Index 0 is the leader and is read without null checks in many places; indexes
     * 1 and 2 are followers and may be null. createActors allocates three slots but fills only
     * slot 0. finishQuest for quest 5 creates slot 1, and talkToNpc for quest 10 creates slot 2.
     */
    public Actor[] actors = null;

    /**
     * Current map. It holds NPCs, doors, effects, the scroll offset (x, y), the encounter flag and
     * the transition. createScene builds it with 16, and the drawing code turns tile indexes into
     * pixels with << 4, which multiplies by 16.
     */
    public CollisionVertical scene = null;
    /**
     * The two pop-up menus built in initGame. menuLeft picks a sub-screen index that
     * handleLeftMenu acts on. menuRight picks a row of stateTable that handleRightMenu acts on.
     * When one is opened, showLeftMenu and showRightMenu close the other.
     */
    private NpcMenu menuLeft = null;
    public NpcMenu menuRight = null;
    /**
     * Maps menuRight selections to actions. createStateTable fills it as {0, 10, 30}: 0 returns to
     * the map, 10 opens the auto-fight view, and 30 tears the game down back to the title menu.
     */
    private int[] stateTable = null;

    /**
     * Battle controller, replaced by a new FightManager in every startFight. After a battle, the
     * fight-result branch of update still reads its won flag and its hasEnemy and hasEnemies
     * answers. It therefore has to survive from the end of state 80 until that branch has run.
     */
    public FightManager fight = null;
    private TalkPanel talk = null;
    private ShopScreen shop = null;
    /**
     * Initialised once in initGame. It is drawn on every frame in state 130.
     */
    private SlideAnimation slideAnim = null;
    public PlaneMapScreen planeMap = null;
    /**
     * Refreshed when the NPC interaction opens state 125, and applied by restoreSave when ready is
     * true.
     */
    public SaveManager saveManager = null;
    /**
     * When true, restoreSave applies the save, and the end of loading goes to the map (30) rather
     * than the intro (110). releaseAll clears it.
     */
    public boolean ready = false;
    //音乐管理器
    public MusicPlayer musicPlayer = null;
    //管理弹出的菜单
    private PlayerMenu playerMenu = null;
    /**
     * State to enter when the loading screen finishes. startFight sets it to 80 so the battle
     * starts once its data has loaded. With the reset value -1, paint instead picks 30 or 110 from
     * ready.
     */
    private int pendingState = -1;
    public SplashScreen splash = null;
    /**
     * Passed to every MusicPlayer call. Changing the track never overrides this sound choice.
     */
    public boolean soundEnabled = false;
    /**
     * The single buffer that encodeArgs returns. Every call overwrites the same four ints, so an
     * array obtained earlier changes when encodeArgs is called again.
     */
    private static int[] idBuf = new int[4];
    /**
     * Story text built by showStory. drawStory renders it only while it is non-null, and endStory
     * drops it.
     */
    private EffectLayer effect = null;
    /**
     * Set when a battle ends in state 80, and cleared after the next state-30 update has applied
     * quest rewards, map music and the item sync. Battle cleanup is thus split over two updates,
     * and the second runs with the map already active.
     */
    private boolean fightResultPending = false;
    /**
     * Asks the next state-130 paint to draw the map under the message. subState 10 sets it again
     * on every paint, so the map stays beneath paged messages.
     */
    private boolean redraw = false;
    /**
     * Extra quest NPC drawn over the map, separate from scene.npcs. Quests 11 and 21 create it,
     * and later fights hide it or finishQuest drops it. The quest-11 check in update creates it
     * only while the field is null.
     */
    public Npc npc = null;

    /**
     * Image for the current story page. Its height is where the story text starts.
     */
    private Image portrait = null;
    /**
     * While the value is 0 to 3, each state-30 update starts the leader moving up, down, left or
     * right respectively. At -1 nothing is forced.
     */
    private int pendingMove = -1;
    private Image smallMenuImage = null;
    /**
     * Paint leaves the loading screen only when this is true and loadProgress has reached 30.
     * Paint clears it again after switching state.
     */
    private boolean fadeDone = false;
    /**
     * Screen layered over the game, such as the credits created by endStory. It receives every key
     * release and every update before the state logic runs, and it is drawn in state 130 when
     * subState is 9.
     */
    private BaseScreen overlay = null;

    /**
     * Sets up only the splash screen. Everything else stays null until initGame and the loading
     * helpers run, which is why input and update do nothing in state 0. The size arguments are not
     * read; the screen is always 240 by 320.
     */
    public GameScreen(int screenWidth, int screenHeight, MyMidlet midlet) {
        this.width = 240;
        this.height = 320;
        this.midlet = midlet;
        this.splash = new SplashScreen(this);
        this.state = 0;
    }

    /**
     * Makes screens[index] the only open panel. Every screen, the player menu and the shop are
     * closed first, so two panels never take the same key.
     */
    private void activateScreen(int index) {
        deactivateScreens();
        this.screens[index].setActive(true);
    }

    /**
     * 关闭所有窗口和菜单
     */
    private void deactivateScreens() {
        // Null slots are skipped because releaseAll empties the array. menuLeft and menuRight are
        // left alone here, so callers that need them closed do it themselves.
        for (int i = 0; i < this.screens.length; ++i) {
            if (this.screens[i] != null) {
                this.screens[i].setActive(false);
            }
        }

        if (this.playerMenu != null) {
            this.playerMenu.setActive(false);
        }

        if (this.shop != null) {
            this.shop.setActive(false);
        }
    }

    // 按键按下
    public final void keyPressed(int key) {
        // The negative codes are device keys that the handlers route to soft keys, fire and
        // directions: -7 reaches pressRightSoft, -6 pressLeftSoft, -5 pressFire, -4 pressRight, -3
        // pressLeft, -2 pressDown and -1 pressUp. The codes 48 to 57 are the MIDP digit keys '0'
        // to '9'. Each key then switches on state, and most states ignore a key by returning.
        switch (key) {
            case -7:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        // On the title menu the soft keys act on press, while fire and up or down
                        // act on release (see keyReleased).
                        this.titleMenu.pressRightSoft();
                        return;
                    case 20:
                        return;
                    case 30:
                        this.closeDialog();
                        return;
                    case 40:
                        this.closeDialog();
                        return;
                    case 50:
                        return;
                    case 60:
                        // Closing the plane map on press returns to the map. The release handler
                        // runs the same check, which then finds the map already closed.
                        if (this.planeMap.isActive()) {
                            this.state = 30;
                            this.planeMap.setActive(false);
                            return;
                        }
                        break;
                    case 70:
                        this.messageBox.pressRight();
                        break;
                    case 80:
                        // In battle every key is passed to the fight with its code cast to byte,
                        // together with the HUD and the scene. The fight does all the
                        // interpretation.
                        this.fight.handleKey((byte) -7, this.messageBox, this.scene);
                        return;
                    case 110:
                        return;
                    case 125:
                        this.messageBox.pressRight();
                        return;
                    default:
                        break;
                }
                break;
            case -6:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        this.titleMenu.pressLeftSoft();
                        return;
                    case 20:
                        return;
                    case 30:
                        this.closeDialog();
                        return;
                    case 40:
                        this.closeDialog();
                        return;
                    case 50:
                        return;
                    case 60:
                        return;
                    case 70:
                        this.messageBox.pressLeftSoft();
                        break;
                    case 125:
                        this.messageBox.pressLeft();
                        return;
                    default:
                        break;
                }
                return;
            case -5:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        // Fire on the map first advances any running dialogue and the HUD, then
                        // checks positions in turn: areas 69 and 70, then an NPC in reach, then
                        // exits 35 to 37. These checks are not exclusive, so one press can trigger
                        // more than one of them.
                        if (this.talk != null) {
                            this.talk.pressFire();
                        }

                        this.messageBox.pressFire();
                        // Area 69 uses item 659 only once flag 42 is set; otherwise a fixed
                        // message is shown. findItem looks the item up in the backpack screen, and
                        // useItem runs on the party member selected in the HUD, which is not
                        // always the leader.
                        if (this.scene.isInArea(69)) {
                            if (Actor.hasFlag(42)) {
                                this.actors[this.messageBox.getActorIndex()].useItem(this.screens[0].findItem(659), this.scene);
                                // Re-runs setActive(true) on the members that are still active
                                // after the item use.
                                this.showActors();
                            } else {
                                this.messageBox.showMessage("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0437\u0430\u0439\u0434\u0438\u0442\u0435 \u043f\u043e\u0437\u0436\u0435");
                            }
                        } else if (this.scene.isInArea(70)) {
                            this.actors[this.messageBox.getActorIndex()].useItem(this.screens[0].findItem(652), this.scene);
                            this.showActors();
                        } else if (this.scene.nearNpc) {
                            // With the interaction menu open, fire runs the selected entry: 0
                            // talks, 1 starts the NPC's service chosen by getInteraction (shop or
                            // player menu, plane map, or full-screen panel), and 2 closes. The
                            // menu is closed afterwards in every case.
                            if (this.messageBox.isMenuOpen()) {
                                switch (this.messageBox.getSelection()) {
                                    case 0:
                                        this.talkToNpc();
                                        break;
                                    case 1:
                                        switch (this.scene.getInteraction()) {
                                            case 0: {
                                                Npc talkNpc = this.scene.talkNpc;
                                                this.state = 40;
                                                // NPC ids 2 and 39 open the player menu. Any other
                                                // NPC opens its shop next to the backpack, which is
                                                // put in mode 20 while the shop takes focus, all in
                                                // state 40.
                                                if (talkNpc.getId() != 2 && talkNpc.getId() != 39) {
                                                    this.shop.setActive(true);
                                                    if (talkNpc != null) {
                                                        this.shop.setShop(talkNpc.getShopId());
                                                    }

                                                    this.screens[0].setActive(true);
                                                    this.shop.setFocused(true);
                                                    ((BackpackScreen) this.screens[0]).setMode((byte) 20);
                                                } else {
                                                    this.playerMenu.setActive(true);
                                                    this.playerMenu.open(talkNpc);
                                                }

                                                this.closeDialog();
                                                break;
                                            }
                                            case 1: {
                                                this.closeDialog();
                                                // markMap gets the current map id on every use.
                                                // showMap and the switch to state 60 happen only
                                                // when the plane map is not already open.
                                                this.planeMap.markMap(this.scene.getMapId());
                                                int mapId = this.scene.getMapId();
                                                if (!this.planeMap.isActive()) {
                                                    this.planeMap.setActive(true);
                                                    this.planeMap.showMap(mapId);
                                                    this.state = 60;
                                                }
                                                break;
                                            }
                                            case 3:
                                                // Interaction 3 refreshes the save manager's data
                                                // and then shows the full-screen panel (state 125)
                                                // at page 0.
                                                this.state = 125;
                                                this.messageBox.prepareFullScreen();
                                                this.messageBox.setPage(0);
                                                this.saveManager.refresh();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        this.messageBox.setMenuOpen(false);
                                        break;
                                    default:
                                        break;
                                }

                                this.messageBox.setMenuOpen(false);
                            } else if (!this.messageBox.isMenuOpen() && !this.talk.isActive()) {
                                switch (this.scene.getInteraction()) {
                                    case 0:
                                    case 3:
                                        this.messageBox.setMenuOpen(true);
                                        break;
                                    case 1:
                                        this.planeMap.markMap(this.scene.getMapId());
                                        this.messageBox.setMenuOpen(true);
                                        break;
                                    default:
                                        this.talkToNpc();
                                        break;
                                }
                            } else {
                                this.talkToNpc();
                            }
                        }

                        // Exits 35 and 36 use their items only once flags 29 and 32 are set;
                        // talkToNpc sets those flags on accepting quests 24 and 25. Exit 37 uses
                        // item 661 with no flag check.
                        if (this.scene.isAtExit(35)) {
                            if (Actor.hasFlag(29)) {
                                this.actors[this.messageBox.getActorIndex()].useItem(this.screens[0].findItem(654), this.scene);
                            } else {
                                this.messageBox.showMessage("\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u043d\u0435 \u0431\u044b\u043b\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430.");
                            }
                        } else if (this.scene.isAtExit(36)) {
                            if (Actor.hasFlag(32)) {
                                this.actors[this.messageBox.getActorIndex()].useItem(this.screens[0].findItem(660), this.scene);
                            } else {
                                this.messageBox.showMessage("\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u043d\u0435 \u0431\u044b\u043b\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430.");
                            }
                        } else if (this.scene.isAtExit(37)) {
                            this.actors[this.messageBox.getActorIndex()].useItem(this.screens[0].findItem(661), this.scene);
                        }

                        // Unless this press left the interaction menu open, the leader's current
                        // action is reset.
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].resetAction();
                            return;
                        }
                        break;
                    case 40: {
                        // In state 40 a single fire press is passed down a fixed chain: follower
                        // screen, shop, purchase, role viewer and backpack, item use, the two
                        // pop-up menus and finally the player menu. Most of these calls are made
                        // whether or not that panel is open, so each step sees the changes made by
                        // the steps before it.
                        if (this.screens[1].isActive()) {
                            this.screens[1].confirm();
                            // Confirming may close the follower screen; in that case control
                            // returns to the map.
                            if (!this.screens[1].isActive()) {
                                this.state = 30;
                            }
                        }

                        if (this.shop != null) {
                            this.shop.pressFire();
                        }

                        GameItem shopItem;
                        // A purchase needs the shop open, the backpack idle and a selected shop
                        // item. The total is price times amount: 3 of an item priced 50 need
                        // getCount of at least 150. Money is taken only after addItem succeeds, so
                        // a purchase the backpack rejects costs nothing.
                        if (this.shop != null && this.shop.isActive() && ((BackpackScreen) this.screens[0]).isIdle()
                                && (shopItem = this.shop.getSelectedItem()) != null) {
                            int amount = this.shop.getAmount();
                            int itemId = shopItem.getId();
                            if (((BackpackScreen) this.screens[0]).getCount() >= shopItem.getPrice() * amount
                                    && ((BackpackScreen) this.screens[0]).addItem(itemId, amount)) {
                                ((BackpackScreen) this.screens[0]).spendMoney(shopItem.getPrice() * amount);
                            }
                        }

                        this.screens[2].pressFire();
                        this.screens[0].pressFire();
                        GameItem selected = ((BackpackScreen) this.screens[0]).getSelectedItem();
                        // Item actions need an active backpack cursor. Inside a shop the selected
                        // item is sold (sellSelected, then removeSelected) if it is sellable;
                        // outside a shop it is equipped or used according to getType.
                        if (this.screens[0].isActive() && ((BackpackScreen) this.screens[0]).isCursorActive()) {
                            if (this.shop != null && this.shop.isActive()) {
                                if (selected != null && selected.isSellable()) {
                                    ((BackpackScreen) this.screens[0]).sellSelected();
                                    ((BackpackScreen) this.screens[0]).removeSelected();
                                }
                            } else if (selected != null) {
                                switch (selected.getType()) {
                                    // Type 0 items are equipped through the role viewer. If that
                                    // pushes out an item, the old item goes back into the same
                                    // backpack slot; otherwise the slot is emptied.
                                    case 0: {
                                        GameItem replaced;
                                        if ((replaced = ((RoleViewer) this.screens[2]).equip(selected)) != null) {
                                            this.screens[0].putItem(replaced, ((BackpackScreen) this.screens[0]).getSelectedIndex());
                                            break;
                                        }
                                        ((BackpackScreen) this.screens[0]).removeSelected();
                                        break;
                                    }
                                    case 1:
                                    case 2:
                                    case 3:
                                        // Item 308 only does something on map 18 with an NPC in
                                        // reach. It gives item 321, or opens the backpack when the
                                        // backpack is full, and in both cases clears the near-NPC
                                        // flag.
                                        if (selected.getId() == 308) {
                                            if (this.scene.getMapId() == 18 && this.scene.nearNpc) {
                                                if (!((BackpackScreen) this.screens[0]).isFull()) {
                                                    ((BackpackScreen) this.screens[0]).giveItem(321);
                                                } else {
                                                    this.openBackpack();
                                                }
                                                this.scene.setNearNpc(false);
                                            }
                                            break;
                                        }
                                        // Items 312 to 315 work as a set: using any one of them
                                        // removes one of each and gives item 316. Every other item
                                        // of types 1 to 3 goes to useItem and is removed only when
                                        // useItem returns true.
                                        if (selected.getId() != 312 && selected.getId() != 313 && selected.getId() != 314
                                                && selected.getId() != 315) {
                                            if (this.actors[this.messageBox.getActorIndex()].useItem(selected, this.scene)) {
                                                ((BackpackScreen) this.screens[0]).removeSelected();
                                            }
                                            break;
                                        }
                                        ((BackpackScreen) this.screens[0]).removeItem(312, 1);
                                        ((BackpackScreen) this.screens[0]).removeItem(313, 1);
                                        ((BackpackScreen) this.screens[0]).removeItem(314, 1);
                                        ((BackpackScreen) this.screens[0]).removeItem(315, 1);
                                        ((BackpackScreen) this.screens[0]).giveItem(316);
                                        break;
                                    // A type 4 item that is used successfully also closes the
                                    // backpack and returns to the map.
                                    case 4:
                                        if (this.actors[this.messageBox.getActorIndex()].useItem(selected, this.scene)) {
                                            ((BackpackScreen) this.screens[0]).removeSelected();
                                            this.screens[0].setActive(false);
                                            this.state = 30;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Once quest 1 is in the log and role viewer slot 2 is filled,
                                // quest 1 is set to state 2. syncItems then makes the quest log's
                                // item list match the backpack again.
                                if (((CollisionSide) this.screens[3]).getQuest(1) != null) {
                                    if (((RoleViewer) this.screens[2]).isSlotFilled(2)) {
                                        this.rewardQuest(-1, 1);
                                    }
                                }
                                this.syncItems();
                            }
                        }

                        // While the role viewer is open, whatever takeUnequipped reports goes back
                        // into the backpack.
                        if (this.screens[2].isActive()) {
                            ((BackpackScreen) this.screens[0]).giveItem(((RoleViewer) this.screens[2]).takeUnequipped());
                        }
                        // The pop-up menus act after every panel has had the press.
                        // handleRightMenu may call releaseAll, which is why the player menu is
                        // null-checked afterwards.
                        this.handleLeftMenu();
                        this.handleRightMenu();
                        if (this.playerMenu != null) {
                            this.playerMenu.pressFire();
                            return;
                        }
                        break;
                    }
                    case 50:
                        return;
                    case 60:
                        this.planeMap.pressFire();
                        return;
                    case 80:
                        this.fight.handleKey((byte) -5, this.messageBox, this.scene);
                        return;
                    case 125:
                        this.messageBox.pressFire();
                        break;
                    case 130:
                        if (this.talk != null) {
                            this.talk.pressFire();
                        }

                        // In state 130, fire first advances the talk panel and then acts on
                        // subState. While a script runs (2), the script id decides the follow-up;
                        // while a message is shown (10), fire turns the page or closes the
                        // message.
                        switch (this.subState) {
                            case 2:
                                // Each isScript branch ends its script with a follow-up: a battle
                                // through startFight, changes to the quest log, story flags
                                // through Actor.setFlag, a message, or a story page. Enemy lists
                                // are packed with encodeArgs, so encodeArgs(10003, 10002, -1, 2)
                                // fights 10003 and 10002 together.
                                if (this.talk.isScript(100030)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10003, 10002, -1, 2), true);
                                    return;
                                }
                                if (this.talk.isScript(1005)) {
                                    this.showMessage("\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u0446\u0430\u0440\u044e, \u0433\u043e\u043b\u043e\u0432\u0443 \u043a\u043e\u0440\u043e\u043b\u044f \u0441 \u0432\u043e\u0441\u043a\u043b\u0438\u0446\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u043c \u0437\u043d\u0430\u043a\u043e\u043c, \u0432\u043e\u0441\u043a\u043b\u0438\u0446\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u043c \u0437\u043d\u0430\u043a\u043e\u043c, \u0447\u0442\u043e \u043e\u043d \u0438\u043c\u0435\u0435\u0442 \u043c\u0438\u0441\u0441\u0438\u044e, \u0447\u0442\u043e\u0431\u044b \u0434\u0430\u0442\u044c \u0432\u0430\u043c, \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043e\u0431\u0449\u0430\u0442\u044c\u0441\u044f \u0441, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0437\u0430\u0434\u0430\u043d\u0438\u0435");
                                    this.closeDialog();
                                    this.redraw = true;
                                    this.actors[0].setActive(true);
                                    return;
                                }
                                if (this.talk.isScript(6000)) {
                                    // Script 6000 adds quest 6. It places follower 1 16 pixels
                                    // left of the leader, makes it follow the leader, and equips
                                    // items 133 and 135 from the backpack into its slots 2 and 3.
                                    this.screens[3].addQuest(new ItemId(6));
                                    if (this.actors[1] != null) {
                                        this.actors[1].screenX = this.actors[0].screenX - 16;
                                        this.actors[1].screenY = this.actors[0].screenY;
                                        this.actors[1].getAnimation().setAction(3);
                                        this.actors[1].setFollowTarget(this.actors[0]);
                                    }
                                    this.actors[1].setEquipSlot(2, 133);
                                    this.actors[1].equip(this.screens[0].findItem(133));
                                    this.actors[1].setEquipSlot(3, 135);
                                    this.actors[1].equip(this.screens[0].findItem(135));
                                    Actor.setFlag(6, (byte) 1);
                                    this.showMessage("\u0421\u0438\u043b\u044c\u0432\u0430\u043d\u0430 \u043f\u043e\u0431\u0435\u0434\u0438\u043b \u0441\u043a\u0430\u0437\u043e\u0447\u043d\u044b\u0445 \u0441\u0443\u0449\u0435\u0441\u0442\u0432, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043c\u043e\u0447\u044c \u0432\u0435\u0440\u043d\u0443\u0442\u044c 20 \u043a\u043e\u0440\u043e\u0431\u043e\u043a \u0442\u043e\u0432\u0430\u0440\u043e\u0432, \u0432\u044b\u0441\u0448\u0438\u0435 \u044d\u043b\u044c\u0444\u044b, \u0438 \u043f\u043e\u0441\u043b\u0430\u043b \u0432 \u041b\u043e\u0440\u0434\u0435\u0440\u043e\u043d, \u041a\u043e\u0431\u043e\u043b\u044c\u0434 \u0410\u0433\u0430 \u041f\u0435\u0442\u0440 \u043e\u0441\u0442\u0430\u0432\u0438\u043b \u0432 \u043b\u0430\u0433\u0435\u0440\u0435 \u0433\u043e\u043b\u043e\u0432\u044b \u0447\u0435\u043b\u043e\u0432\u0435\u043a\u0430");
                                    return;
                                }
                                if (this.talk.isScript(7000)) {
                                    // Script 7000 makes follower 1 stop following and deactivates
                                    // it. The HUD is refreshed so the party display matches, then
                                    // quest 7 is added.
                                    if (this.actors[1] != null) {
                                        this.actors[1].setFollowTarget(null);
                                        this.actors[1].setActive(false);
                                        this.messageBox.refresh();
                                    }
                                    this.screens[3].addQuest(new ItemId(7));
                                    this.showMessage("\u0416\u0438\u0437\u043d\u0438 \u0421\u0438\u043b\u044c\u0432\u0430\u043d\u0430 \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u043e \u043d\u0430 \u043a\u0430\u0440\u0442\u0443, \u0432\u0430\u043c \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0441\u043e\u0431\u0438\u0440\u0430\u0442\u044c \u0444\u0440\u0430\u0433\u043c\u0435\u043d\u0442\u044b \u0433\u043e\u043b\u043e\u0432\u0443, \u0447\u0442\u043e\u0431\u044b \u0438\u0437\u0431\u0430\u0432\u0438\u0442\u044c\u0441\u044f \u043e\u0442 \u043b\u044e\u0434\u0435\u0439 \u0432\u043e\u043b\u0448\u0435\u0431\u043d\u043e\u0439 \u043f\u0430\u043b\u043e\u0447\u043a\u0438, \u0435\u0434\u0438\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u0441\u043f\u043e\u0441\u043e\u0431 \u0434\u043b\u044f \u0434\u0435\u0442\u043e\u043a\u0441\u0438\u043a\u0430\u0446\u0438\u0438, \u041a\u043e\u0431\u043e\u043b\u044c\u0434 \u0431\u043e\u043b\u044c\u0448\u0435 \u0441\u043b\u0435\u0432\u0430 \u0410\u0433\u0430 \u041f\u0438\u0442\u0435\u0440, \u0432\u043f\u0435\u0440\u0435\u0434!");
                                    return;
                                }
                                if (this.talk.isScript(7005)) {
                                    this.showMessage("\u0423\u0440\u043e\u043a\u0438 \u0433\u043b\u0443\u0431\u043e\u043a\u043e\u0435 \u043e\u0442\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435, \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043b\u0435\u043d\u044b \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0432 \u044d\u043a\u0441\u0442\u0440\u0435\u043d\u043d\u044b\u0445 \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u044f\u0445 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0444\u0430\u0440\u043c\u0430\u0446\u0435\u0432\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0445, \u0442\u0435\u043f\u0435\u0440\u044c \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043d\u0430\u0439\u0442\u0438 \u0440\u044f\u0434\u043e\u043c \u0441 \u0424\u0430\u0440\u0430\u0445 \u041d\u0438\u043b, \u043e\u043d \u0438\u043c\u0435\u0435\u0442 \u043c\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u043e\u0432 \u0444\u0430\u0440\u043c\u0430\u0446\u0435\u0432\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439!");
                                    return;
                                }
                                if (this.talk.isScript(11000)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10019, -1, -1, 1), true);
                                    this.screens[3].addQuest(new ItemId(11));
                                    return;
                                }
                                if (this.talk.isScript(11003)) {
                                    this.closeDialog();
                                    this.state = 30;
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(11));
                                    return;
                                }
                                if (this.talk.isScript(17102)) {
                                    // Script 17102 removes follower 2, adds quest 18 and shows a
                                    // story page. It then sets flag 42 and calls
                                    // Actor.changeMap(0, 1, true, scene). If the story image fails
                                    // to load, the error is printed and the flag and map change
                                    // still happen.
                                    this.actors[2] = null;
                                    this.messageBox.refresh();
                                    this.closeDialog();
                                    this.screens[3].addQuest(new ItemId(18));
                                    try {
                                        this.showStory(Image.createImage("/ResCGame/tc.png"),
                                                "\u042d\u043b\u044c\u0437\u0430\u0441 \u043f\u043e\u043b\u043d\u044b \u043d\u0435\u043d\u0430\u0432\u0438\u0441\u0442\u0438, \u043e\u043d \u0437\u043d\u0430\u043b, \u0441\u0442\u0438\u0445\u0438\u0439\u043d\u044b\u0435 \u0431\u0435\u0434\u0441\u0442\u0432\u0438\u044f, \u0432\u043e\u0435\u043d\u043d\u044b\u0435 \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a \u0438\u043d\u0444\u0438\u0446\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u044b\u0445 \u0436\u0438\u0437\u043d\u0438, \u043f\u043e\u044d\u0442\u043e\u043c\u0443 \u043e\u043d \u0441\u0434\u0435\u043b\u0430\u043b \u043e\u0447\u0435\u043d\u044c \u0442\u0440\u0443\u0434\u043d\u043e\u0435 \u0440\u0435\u0448\u0435\u043d\u0438\u0435 - \u043c\u044b\u0442\u044c \u0433\u043e\u0440\u043e\u0434! \u041e\u043d \u043b\u0438\u0447\u043d\u043e \u0443\u0431\u0438\u043b \u0432\u0441\u0435 \u0436\u0438\u0432\u043e\u0435 \u0447\u0443\u043c\u044b \u0438\u043d\u0444\u0435\u043a\u0446\u0438\u0438, \u043d\u0430 \u044d\u0442\u043e\u0442 \u0440\u0430\u0437, \u043a\u0430\u043a \u043a\u0440\u043e\u0432\u043e\u0436\u0430\u0434\u043d\u043e\u0433\u043e \u0437\u0432\u0435\u0440\u044f \u042d\u043b\u044c\u0437\u0430\u0441, \u043d\u0438\u043a\u0442\u043e \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d \u0436\u0438\u0437\u043d\u044c \u0435\u0433\u043e! \u0414\u0430\u0436\u0435 \u0435\u0433\u043e \u043d\u0430\u0441\u0442\u0430\u0432\u043d\u0438\u043a \u0423\u0442\u0435\u0440 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0431\u0435\u0434\u0438\u0442\u044c \u0435\u0433\u043e! \u041e\u043d \u043f\u043e\u0442\u0435\u0440\u044f\u043b? \u041e\u043d \u0443\u043f\u0430\u043b?");
                                    } catch (IOException e) {
                                        System.out.println("\u0420\u0435\u0437\u043d\u044f \u0438\u0441\u0442\u043e\u0440\u0438\u0438");
                                        e.printStackTrace();
                                    }
                                    Actor.setFlag(42, (byte) 1);
                                    Actor.changeMap(0, 1, true, this.scene);
                                    return;
                                }
                                if (this.talk.isScript(18001)) {
                                    // Script 18001 makes follower 2 follow follower 1 instead of
                                    // acting alone, shows a message and sets flag 42.
                                    this.actors[2].setFollowTarget(this.actors[1]);
                                    this.closeDialog();
                                    this.showMessage("(*\u6765\u5427\uff01\u963f\u5c14\u8428\u5c14\uff0c\u6700\u5f3a\u5927\u7684\u529b\u91cf\u5c31\u5728\u53ec\u5524\u7740\u4f60\uff0c\u4f60\u53ea\u9700\u8981\u7ee7\u7eed\u5f80\u524d\u8d70\u5c31\u53ef\u4ee5\u4e86\uff01\u6211\u4f1a\u8ba9\u4f60\u5f3a\u5927\uff0c\u6211\u4f1a\u7ed9\u4f60\u624b\u5203\u4ec7\u4eba\u7684\u673a\u4f1a\uff01*)\u8981\u5230\u8fbe\u6781\u5317\u4e4b\u5730\uff0c\u5fc5\u987b\u53bb\u627e\u7687\u57ce\u7801\u5934\u7684\u8239\u957f\uff0c\u53ea\u6709\u4ed6\u80fd\u5e26\u4f60\u53bb\u6781\u5317\u4e4b\u5730\uff01");
                                    Actor.setFlag(42, (byte) 1);
                                    return;
                                }
                                if (this.talk.isScript(18003)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10099, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(20004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10022, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(21000)) {
                                    this.closeDialog();
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(21));
                                    this.showMessage("\u041a\u0435\u0439\u0442 \u0438\u0434\u0451\u0442 \u0432 \u0422\u0435\u043c\u043d\u044b\u0439 \u041f\u043e\u0440\u0442\u0430\u043b, \u0447\u0442\u043e\u0431\u044b \u0441\u043b\u0435\u0432\u0430 \u043e\u0442 \u0440\u0430\u0437\u0432\u0430\u043b\u0438\u043d \u0432\u0434\u043e\u043b\u044c \u043f\u0443\u0442\u044c \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0432 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0438 \u043d\u0430\u0439\u0442\u0438 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0441\u043b\u0435\u0434\u044b Messenger!");
                                    Actor.setFlag(26, (byte) 1);
                                    return;
                                }
                                if (this.talk.isScript(21004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(19, 19, 19, 3), true);
                                    return;
                                }
                                if (this.talk.isScript(22000)) {
                                    this.closeDialog();
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(22));
                                    this.scene.setLayerVisible(0, false);
                                    this.showMessage("\u0421 \u0443\u0447\u0435\u0442\u043e\u043c \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0445 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u0439, \u0438\u043b\u0438 \u0441\u043f\u0435\u0448\u0438\u0442\u044c \u043e\u0431\u0440\u0430\u0442\u043d\u043e \u0432 Messenger \u044d\u0442\u043e! (* \u0412\u0430\u043c \u043d\u0435 \u043d\u0430\u0434\u043e \u0442\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u0440\u0435\u043c\u044f \u043d\u0430 \u043d\u0438\u0445! *)");
                                    return;
                                }
                                if (this.talk.isScript(24004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10009, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(25004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10018, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(29004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10012, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(30000)) {
                                    this.closeDialog();
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(30));
                                    this.scene.setLayerVisible(0, false);
                                    this.showMessage("\u0410\u043a\u0430\u043c\u0430 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044e \u043e\u0442 \u0442\u043e\u043c, \u0447\u0442\u043e \u0443 \u0432\u0430\u0441 \u0435\u0441\u0442\u044c \u043b\u0435\u0433\u0435\u043d\u0434\u0430\u0440\u043d\u044b\u0439 \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442 - \u0421\u043a\u043e\u0440\u0431\u044c, \u0447\u0442\u043e \u044d\u043a\u0432\u0438\u0432\u0430\u043b\u0435\u043d\u0442\u043d\u043e \u0438\u043c\u0435\u0442\u044c \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u0431\u0438\u0442\u044c \u0418\u043b\u043b\u0438\u0434\u0430\u043d\u0430! \u0418\u043b\u043b\u0438\u0434\u0430\u043d\u0430 \u043d\u0430 \u0433\u043b\u0443\u0431\u0438\u043d\u0435 \u0437\u0430\u043b\u0430 \u0432 \u0442\u0435\u043d\u0438, Shouren \u0432\u0440\u0430\u0433 \u043c\u043e\u043c\u0435\u043d\u0442 \u043d\u0430\u043a\u043e\u043d\u0435\u0446-\u0442\u043e!");
                                    Actor.setFlag(40, (byte) 1);
                                    return;
                                }
                                if (this.talk.isScript(30004)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10017, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(30005)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10017, -1, -1, 1), true);
                                    return;
                                }
                                if (this.talk.isScript(31000)) {
                                    this.closeDialog();
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(31));
                                    this.npc.setShown(false);
                                    this.actors[0].useItem(this.talk.getItem(657), this.scene);
                                    this.showMessage("\u0418\u043b\u043b\u0438\u0434\u0430\u043d \u043d\u0435 \u043e\u0436\u0438\u0434\u0430\u043b, \u0447\u0442\u043e \u0431\u0443\u0434\u0435\u0442 \u0441\u0438\u043b\u044c\u043d\u0435\u0435, \u0447\u0435\u043c \u043c\u043d\u043e\u0433\u0438\u0435 \u0441\u0435\u0431\u0435 \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u044c, \u043d\u043e, \u043a \u0441\u0447\u0430\u0441\u0442\u044c\u044e \u0443\u0437\u043d\u0430\u043b \u0441\u043f\u043e\u0441\u043e\u0431 \u0438\u043c\u0435\u0442\u044c \u0434\u0435\u043b\u043e \u0441 \u0418\u043b\u043b\u0438\u0434\u0430\u043d\u0430! \u041f\u0440\u043e\u0441\u0442\u043e \u0437\u0430\u0439\u0434\u0438\u0442\u0435 \u0432 \u043b\u0435\u0441, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u043f\u043e\u043b\u043e\u0432\u0438\u043d\u0443 Cenarion \u0411\u043e\u0433 \u043c\u043e\u0436\u0435\u0442!");
                                    return;
                                }
                                if (this.talk.isScript(32004)) {
                                    this.closeDialog();
                                    // Script 32004 is a random event. A roll above 40 from
                                    // MathUtil.randomInt(0, 100) fights enemy 26; any lower roll
                                    // gives item 312 and clears the scene's encounter flag. A roll
                                    // of 41 fights, and a roll of 40 gives the item.
                                    if (MathUtil.randomInt(0, 100) > 40) {
                                        this.startFight(encodeArgs(26, -1, -1, 1), true);
                                        return;
                                    }
                                    ((BackpackScreen) this.screens[0]).giveItem(312);
                                    this.scene.setEncounter(false);
                                    this.showMessage("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u0435\u0441\u0442\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u043c\u0443 \u0447\u0430\u0441\u0442\u0438\u0446");
                                    return;
                                }
                                if (this.talk.isScript(30003)) {
                                    this.closeDialog();
                                    this.startFight(encodeArgs(10024, -1, -1, 1), true);
                                    return;
                                }
                                // Script 30006 sets quest 30 to state 2 and shows the ending page.
                                // When that page ends, endStory finds quest 30 in state 2 and
                                // opens the credits overlay. If the image fails to load, control
                                // falls out of the branch without a story page.
                                if (this.talk.isScript(30006)) {
                                    this.closeDialog();
                                    ((CollisionSide) this.screens[3]).setQuestState(30, 2);
                                    try {
                                        this.showStory(Image.createImage("/ResMovie/endCG.png"),
                                                "\u041f\u043e\u0441\u043b\u0435 \u0434\u043e\u043b\u0433\u0438\u0445 \u043b\u0435\u0442 \u0432\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u0435\u0439 \u043f\u0443\u0441\u0442\u043e\u0442\u044b \u042d\u043b\u044c\u0437\u0430\u0441\u0430 \u0431\u0435\u0441\u043a\u043e\u043d\u0435\u0447\u043d\u043e \u0431\u043b\u0443\u0436\u0434\u0430\u044e\u0442 \u0432 \u043a\u0440\u0430\u0439\u043d\u0435\u043c \u0441\u0435\u0432\u0435\u0440\u0435 \u0437\u0435\u043c\u043b\u0438, \u043e\u043d \u043e\u0431\u044a\u0435\u0437\u0434\u0438\u043b \u0432\u0441\u044e \u0442\u0440\u0435\u043a\u043e\u0432 \u0438 \u0414\u0436\u0430\u0439\u043d\u0430! \u0415\u0441\u043b\u0438 \u0431\u044b \u0447\u0443\u0432\u0441\u0442\u0432\u043e \u043f\u044b\u0442\u0430\u0435\u0442\u0441\u044f \u0440\u0430\u0437\u044b\u0441\u043a\u0430\u0442\u044c! \u041f\u043e\u044d\u0442\u043e\u043c\u0443 \u0441\u0432\u043e\u0435\u0432\u043e\u043b\u0438\u0435 \u042d\u043b\u044c\u0437\u0430\u0441 \u043d\u0430\u0447\u0430\u043b \u043c\u0435\u0434\u043b\u0435\u043d\u043d\u043e \u0442\u0430\u044f\u0442\u044c \u0434\u043e \u043a\u043e\u043d\u0446\u0430. . . \u0424\u0440\u043e\u0441\u0442\u043c\u043e\u0440\u043d \u043f\u043e\u0431\u0435\u0434\u0443, \u043a\u043e\u0442\u043e\u0440\u0430\u044f \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0430 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u043e\u0431\u043e\u043b\u043e\u0447\u043a\u0438 \u042d\u043b\u044c\u0437\u0430\u0441, \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u0435\u0430\u043b\u044c\u043d\u044b\u0445 \u0432\u044b\u0440\u043e\u0436\u0434\u0435\u043d\u043d\u044b\u0445 \u043a\u043d\u044f\u0437\u044c!");
                                        return;
                                    } catch (IOException e) {
                                        System.out.println("\u041a\u043e\u043d\u0435\u0446 \u0438\u0433\u0440\u044b");
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 10:
                                // Each fire press shows the next page. Once isDone, the game
                                // returns to the map with one forced redraw. On any press, quest
                                // 26 is added when it is the current quest and no quest is active.
                                if (this.messageBox.isDone()) {
                                    this.state = 30;
                                    this.redraw = true;
                                } else {
                                    this.messageBox.next();
                                }
                                if (((CollisionSide) this.screens[3]).getCurrentQuestId() == 26
                                        && ((CollisionSide) this.screens[3]).getActiveQuest() == null) {
                                    ((CollisionSide) this.screens[3]).addQuest(new ItemId(26));
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case -4:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        // On the map a direction press starts the leader moving unless the
                        // interaction menu is open. The press is also offered to the talk panel
                        // and the HUD for their own menus, and the matching release in keyReleased
                        // stops the movement.
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].startMoveRight();
                        }

                        if (this.talk != null) {
                            this.talk.pressRight();
                        }

                        this.messageBox.pressRight();
                        return;
                    case 40:
                        // In state 40 a direction goes to every panel at once. The skill panel
                        // gets the current actor's skill list so that it can scroll.
                        this.screens[0].pressRight();
                        if (this.screens[3] != null) {
                            this.screens[3].pressRight();
                        }

                        this.screens[2].pressRight();
                        if (this.shop != null) {
                            this.shop.pressRight();
                        }

                        if (this.messageBox != null) {
                            ((SkillPanel) this.screens[4]).scrollRight(this.messageBox.getCurrentActor().skills);
                        }

                        this.playerMenu.pressRight();
                        return;
                    case 50:
                        return;
                    case 60:
                        this.planeMap.pressRight();
                        break;
                    case 80:
                        this.fight.handleKey((byte) -4, this.messageBox, this.scene);
                        return;
                    case 130:
                        return;
                    default:
                        break;
                }
                return;
            case -3:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].startMoveLeft();
                        }

                        if (this.talk != null) {
                            this.talk.pressLeft();
                        }

                        this.messageBox.pressLeft();
                        return;
                    case 40:
                        this.screens[0].pressLeft();
                        if (this.screens[3] != null) {
                            this.screens[3].pressLeft();
                        }

                        this.screens[2].pressLeft();
                        if (this.shop != null) {
                            this.shop.pressLeft();
                        }

                        if (this.messageBox != null) {
                            ((SkillPanel) this.screens[4]).pressLeft();
                        }

                        this.playerMenu.pressLeft();
                        return;
                    case 50:
                        return;
                    case 60:
                        this.planeMap.pressLeft();
                        break;
                    case 80:
                        this.fight.handleKey((byte) -3, this.messageBox, this.scene);
                        return;
                    case 130:
                        // In state 130 left goes to the backpack, quest log and role viewer, so a
                        // panel shown during a script can still be navigated.
                        this.screens[0].pressLeft();
                        if (this.screens[3] != null) {
                            this.screens[3].pressLeft();
                        }

                        this.screens[2].pressLeft();
                        return;
                    default:
                        break;
                }
                return;
            case -2:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].startMoveDown();
                        }

                        if (this.talk != null) {
                            this.talk.pressDown();
                        }

                        this.messageBox.pressDown();
                        return;
                    case 40:
                        if (this.screens[3] != null) {
                            this.screens[3].pressDown();
                        }

                        this.pressBackpackDown();
                        this.pressRoleDown();
                        // Down reaches the backpack and role viewer only through the guarding
                        // helpers. With a shop open, focus moves between panels: when the shop
                        // cursor leaves the bottom of the shop, the backpack takes focus at index
                        // 0.
                        if (this.shop != null && this.shop.isActive()) {
                            if (this.shop.isCursorActive()) {
                                this.shop.pressDown();
                                if (!this.shop.isCursorActive()) {
                                    ((BackpackScreen) this.screens[0]).setFocused(true);
                                    ((BackpackScreen) this.screens[0]).setCursorIndex(0);
                                }
                            } else if (((BackpackScreen) this.screens[0]).isCursorActive()) {
                                this.screens[0].pressDown();
                            }
                        }

                        this.menuLeft.pressDown();
                        this.menuRight.pressDown();
                        if (this.messageBox != null) {
                            ((SkillPanel) this.screens[4]).scrollDown(this.messageBox.getCurrentActor().getSkillCount());
                        }

                        this.playerMenu.pressDown();
                        return;
                    case 50:
                        return;
                    case 60:
                        this.planeMap.pressDown();
                        return;
                    case 80:
                        this.fight.handleKey((byte) -2, this.messageBox, this.scene);
                        return;
                    case 125:
                        this.messageBox.pressDown();
                        break;
                    case 130:
                        this.menuLeft.pressDown();
                        if (this.screens[3] != null) {
                            this.screens[3].pressDown();
                        }

                        this.pressBackpackDown();
                        this.pressRoleDown();
                        return;
                    default:
                        break;
                }
                return;
            case -1:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].startMoveUp();
                        }

                        if (this.talk != null) {
                            this.talk.pressUp();
                        }

                        this.messageBox.pressUp();
                        return;
                    case 40:
                        if (this.screens[3] != null) {
                            this.screens[3].pressUp();
                        }

                        this.pressBackpackUp();
                        this.pressRoleUp();
                        if (this.shop != null && this.shop.isActive()) {
                            if (this.shop.isCursorActive()) {
                                this.shop.pressUp();
                            }

                            // Going up past the backpack's first row hands focus back to the shop
                            // at index 19.
                            if (((BackpackScreen) this.screens[0]).isCursorActive()) {
                                this.screens[0].pressUp();
                                if (!((BackpackScreen) this.screens[0]).isCursorActive()) {
                                    this.shop.setFocused(true);
                                    this.shop.setCursorIndex(19);
                                }
                            }
                        }

                        this.menuLeft.pressUp();
                        this.menuRight.pressUp();
                        if (this.messageBox != null) {
                            ((SkillPanel) this.screens[4]).scrollUp(this.messageBox.getCurrentActor().getSkillCount());
                        }

                        this.playerMenu.pressUp();
                        return;
                    case 50:
                        return;
                    case 60:
                        this.planeMap.pressUp();
                        return;
                    case 80:
                        this.fight.handleKey((byte) -1, this.messageBox, this.scene);
                        return;
                    case 125:
                        this.messageBox.pressUp();
                        break;
                    case 130:
                        this.menuLeft.pressUp();
                        this.pressBackpackUp();
                        this.pressRoleUp();
                        return;
                    default:
                        break;
                }
                return;
            // Digits 0 to 2, 4 and 6 to 9 only act in state 40, where key - 48 gives the digit (52
            // gives 4). The same digit goes to the backpack, the shop and the player menu. Digits
            // 3 and 5 have their own branches below because they also act in state 30.
            case 48:
            case 49:
            case 50:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
                // 数字键：只在菜单状态下选择
                if (this.state == 40) {
                    ((BackpackScreen) this.screens[0]).onNumberKey(key - 48);
                    if (this.shop != null) {
                        this.shop.onNumberKey(key - 48);
                    }
                    if (this.playerMenu != null) {
                        this.playerMenu.onNumberKey(key - 48);
                        return;
                    }
                }
                return;
            // Key '3' refreshes the HUD on the map. In state 40 it refreshes only when nothing is
            // busy, and then also sends digit 3 to the panels.
            case 51:
                switch (this.state) {
                    case 30:
                        this.refreshMenu();
                        return;
                    case 40:
                        this.refreshMenu();
                        ((BackpackScreen) this.screens[0]).onNumberKey(3);
                        if (this.shop != null) {
                            this.shop.onNumberKey(3);
                        }
                        if (this.playerMenu != null) {
                            this.playerMenu.onNumberKey(3);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            // On the map, key '5' works as fire for the talk panel only.
            case 53:
                switch (this.state) {
                    case 30:
                        if (this.talk != null) {
                            this.talk.pressFire();
                            return;
                        }
                        break;
                    case 40:
                        ((BackpackScreen) this.screens[0]).onNumberKey(5);
                        if (this.shop != null) {
                            this.shop.onNumberKey(5);
                        }
                        if (this.playerMenu != null) {
                            this.playerMenu.onNumberKey(5);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls messageBox.refresh only when nothing is in the middle of an action. It always
     * refreshes on the map. In state 40 it refreshes only if the role viewer is not busy and, when
     * the backpack is open, the backpack is idle.
     */
    private void refreshMenu() {
        if (this.state == 30) {
            this.messageBox.refresh();
            return;
        }
        if (this.state == 40) {
            if (this.screens[0].isActive()) {
                if (((BackpackScreen) this.screens[0]).isIdle() && !((RoleViewer) this.screens[2]).isBusy()) {
                    this.messageBox.refresh();
                    return;
                }
            } else if (!((RoleViewer) this.screens[2]).isBusy()) {
                this.messageBox.refresh();
            }
        }
    }

    /**
     * Opens the follower screen from the map in state 40, or closes it together with the player
     * menu and returns to state 30. In any other case it does nothing.
     */
    private void toggleFollower() {
        if (!this.screens[1].isActive() && this.state == 30) {
            this.deactivateScreens();
            this.state = 40;
            this.screens[1].setActive(true);
            return;
        }
        if (this.screens[1].isActive()) {
            this.playerMenu.setActive(false);
            this.screens[1].setActive(false);
            this.state = 30;
        }
    }

    /**
     * Hides the talk panel and nothing else. state is left as it is, so callers set it themselves.
     */
    private void closeDialog() {
        if (this.talk != null) {
            this.talk.setActive(false);
        }
    }

    public final void setSubState(int subState) {
        this.subState = subState;
    }

    /**
     * From the map it opens the quest log in state 40, closes both pop-up menus and refreshes the
     * log's item copy with syncItems. If the log is already open, it closes everything and returns
     * to the map.
     */
    private void toggleQuestLog() {
        if (!this.screens[3].isActive() && this.state == 30) {
            this.deactivateScreens();
            this.screens[3].setActive(true);
            this.menuLeft.setActive(false);
            this.menuRight.setActive(false);
            this.state = 40;
            this.syncItems();
            return;
        }
        if (this.screens[3].isActive()) {
            this.deactivateScreens();
            this.menuLeft.setActive(false);
            this.menuRight.setActive(false);
            this.state = 30;
        }
    }

    /**
     * From the map it opens the backpack focused and not selling. Otherwise, whether the backpack
     * is open or another state-40 panel is, it closes all panels and menus and returns to the map.
     * With a shop open it does nothing.
     */
    private void toggleBackpack() {
        if (!this.screens[0].isActive() && this.state == 30) {
            this.deactivateScreens();
            this.screens[0].setActive(true);
            ((BackpackScreen) this.screens[0]).setFocused(true);
            ((BackpackScreen) this.screens[0]).setSelling(false);
            this.menuLeft.setActive(false);
            this.menuRight.setActive(false);
            this.state = 40;
            return;
        }
        if (!this.shop.isActive()) {
            this.deactivateScreens();
            this.menuLeft.setActive(false);
            this.menuRight.setActive(false);
            this.state = 30;
        }
    }

    /**
     * The backpack scrolls by itself only when neither the shop nor the role viewer is open. In
     * those two cases, the shop branch and pressRoleUp move focus between panels instead.
     */
    private void pressBackpackUp() {
        if (!this.shop.isActive() && !this.screens[2].isActive()) {
            this.screens[0].pressUp();
        }
    }

    private void pressBackpackDown() {
        if (!this.shop.isActive() && !this.screens[2].isActive()) {
            this.screens[0].pressDown();
        }
    }

    /**
     * With the role viewer open, down moves the viewer's cursor, and once that cursor leaves the
     * viewer the backpack takes focus at index 0. If the viewer cursor was already inactive, the
     * backpack cursor moves instead.
     */
    private void pressRoleDown() {
        if (this.screens[2].isActive()) {
            if (((RoleViewer) this.screens[2]).isCursorActive()) {
                this.screens[2].pressDown();
                if (!((RoleViewer) this.screens[2]).isCursorActive()) {
                    ((BackpackScreen) this.screens[0]).setFocused(true);
                    ((BackpackScreen) this.screens[0]).setCursorIndex(0);
                    return;
                }
            } else if (((BackpackScreen) this.screens[0]).isCursorActive()) {
                this.screens[0].pressDown();
            }
        }
    }

    /**
     * Mirror of pressRoleDown: when the backpack cursor leaves its top, the role viewer takes the
     * cursor at index 5. Both checks run on one press, so a press that moves the viewer cursor can
     * also move an active backpack cursor.
     */
    private void pressRoleUp() {
        if (this.screens[2].isActive()) {
            if (((RoleViewer) this.screens[2]).isCursorActive()) {
                this.screens[2].pressUp();
            }

            if (((BackpackScreen) this.screens[0]).isCursorActive()) {
                this.screens[0].pressUp();
                if (!((BackpackScreen) this.screens[0]).isCursorActive()) {
                    ((RoleViewer) this.screens[2]).setCursor(true);
                    ((RoleViewer) this.screens[2]).setCursorIndex(5);
                }
            }
        }
    }

    /**
     * Calls setActive(true) again on each actor that already reports active. Null and inactive
     * slots are skipped.
     */
    private void showActors() {
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i] != null && this.actors[i].isActive()) {
                this.actors[i].setActive(true);
            }
        }
    }

    /**
     * Acts on a talk according to the script that is running. Talk id 2 of the scene finishes the
     * quest linked to this region. Talk id 0 adds the current quest and applies that quest's
     * effects. Any other case starts a dialogue, or reacts to the one already running.
     */
    private void talkToNpc() {
        if (this.talk.isScript(this.scene.getTalkId(2))) {
            ItemId quest;
            if ((quest = ((CollisionSide) this.screens[3]).findQuestForMap(this.scene.getRegion())) != null) {
                this.closeDialog();
                this.finishQuest(quest);
                return;
            }
        } else if (this.talk.isScript(this.scene.getTalkId(0))) {
            int questId;
            // A positive getCurrentQuestId means a quest is on offer. It is added to the log
            // first, and then its id picks the effects: story flags, items, follower changes,
            // story pages or messages.
            if ((questId = ((CollisionSide) this.screens[3]).getCurrentQuestId()) > 0) {
                this.screens[3].addQuest(new ItemId(questId));
                this.closeDialog();
                if (questId == 1) {
                    ((BackpackScreen) this.screens[0]).giveItem(107);
                    this.showMessage("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u0435\u0432\u0443\u044e \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0443, \u0447\u0442\u043e\u0431\u044b \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0441\u0443\u043c\u043a\u0443 \u0438\u043b\u0438 \u0440\u043e\u043b\u044c, \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u043f\u0435\u0445\u0438 \u0438 \u043e\u0440\u0443\u0436\u0438\u0435, \u0437\u043e\u043b\u043e\u0442\u043e \u0437\u043d\u0430\u043a \u0432\u043e\u043f\u0440\u043e\u0441\u0430 \u043e\u0437\u043d\u0430\u0447\u0430\u0435\u0442, \u0447\u0442\u043e \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0442\u0435\u043a\u0443\u0449\u0435\u0439 \u0437\u0430\u0434\u0430\u0447\u0438");
                } else if (questId == 2) {
                    // Quest 2 stops the leader before giving item 109, so the message opens with
                    // the leader standing still.
                    stopActor(this.actors[0]);
                    ((BackpackScreen) this.screens[0]).giveItem(109);
                    this.closeDialog();
                    this.showMessage("\u041f\u043e\u043a\u0430 \u0438\u0434\u0451\u0442 \u0434\u0438\u0430\u043b\u043e\u0433, \u043c\u043e\u0436\u0435\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430\u0442\u044c \u0433\u0432\u0430\u0440\u0434\u0438\u0438 \u0434\u043b\u044f \u0431\u043e\u0440\u044c\u0431\u044b");
                } else if (questId == 3) {
                    Actor.setFlag(1, (byte) 1);
                    Actor.setFlag(2, (byte) 1);
                    Actor.setFlag(3, (byte) 1);
                    this.showMessage("\u0418\u0437 \u0434\u0432\u043e\u0440\u0446\u0430 \u0431\u044b\u043b \u0440\u0430\u0441\u0442\u0443\u0442, \u041a\u043e\u0434\u043e \u043d\u0430 \u0440\u0430\u0432\u043d\u0438\u043d\u0430\u0445 \u043a \u0441\u0435\u0432\u0435\u0440\u0443 \u043e\u0442 \u041b\u043e\u0440\u0434\u0435\u0440\u043e\u043d\u0430, \u0435\u0441\u043b\u0438 \u0412\u044b \u0437\u0430\u0431\u044b\u043b\u0438 \u043d\u0443\u0436\u043d\u043e \u0438\u0434\u0442\u0438, \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043d\u0430\u0436\u0430\u0442\u044c \u043b\u0435\u0432\u0443\u044e \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0443, \u0447\u0442\u043e\u0431\u044b \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0437\u0430\u0434\u0430\u043d\u0438\u0435, \u043a\u043e\u0442\u043e\u0440\u043e\u0435 \u0431\u0443\u0434\u0435\u0442 \u0438\u043c\u0435\u0442\u044c \u043f\u043e\u0434\u0440\u043e\u0431\u043d\u043e\u0435 \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u0442\u0435\u043a\u0443\u0449\u0435\u0439 \u0437\u0430\u0434\u0430\u0447\u0438");
                } else if (questId == 4) {
                    ((CollisionSide) this.screens[3]).setQuestState(4, 2);
                    this.showMessage("\u041f\u0435\u0442\u0440 \u0432\u0442\u043e\u0440\u0436\u0435\u043d\u0438\u0435 \u0410\u0433\u0430 \u0428\u0430\u0440\u043b\u043e\u0442\u0442, \u0433\u0434\u0435 \u043b\u044e\u0434\u044f\u043c \u043d\u0443\u0436\u043d\u0430 \u0432\u0430\u0448\u0430 \u043f\u043e\u043c\u043e\u0449\u044c \u0432 \u043c\u0438\u0441\u0441\u0438\u0438 \u0421\u0435\u0440\u0435\u0431\u0440\u044f\u043d\u044b\u0439 \u0431\u043e\u0440 \u0410\u0433\u0430 \u041f\u0435\u0442\u0440\u0430, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043c\u043e\u0447\u044c \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0434\u0430\u043b\u044c\u0448\u0435 \u043d\u0430 \u0441\u0435\u0432\u0435\u0440 * \u0430\u0433\u0430 \u041f\u0435\u0442\u0440 *");
                    Actor.setFlag(5, (byte) 1);
                } else if (questId == 6) {
                    Actor.setFlag(6, (byte) 1);
                } else if (questId == 8) {
                    Actor.setFlag(9, (byte) 1);
                } else if (questId == 9) {
                    // Quest 9 shows a story page. A failed image load is ignored silently, and
                    // flags 9 and 13 are set either way.
                    try {
                        this.showStory(Image.createImage("/ResMovie/hazm.png"),
                                "\u0423\u0442\u0435\u0440 \u0432\u043e\u0435\u043d\u043d\u043e\u0433\u043e \u043a\u043e\u043c\u0430\u043d\u0434\u0438\u0440\u0430, \u0442\u043e\u043b\u044c\u043a\u043e \u0447\u0442\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u043b \u0434\u043e\u043a\u043b\u0430\u0434. \u041d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043b\u044e\u0434\u0438 \u043e\u0442\u043a\u0440\u044b\u043b \u0422\u0435\u043c\u043d\u044b\u0439 \u043f\u043e\u0440\u0442\u0430\u043b, \u043c\u043e\u0436\u0435\u0442 \u0438\u043c\u0435\u0442\u044c \u0431\u043e\u043b\u044c\u0448\u043e\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0437\u0430\u0445\u0432\u0430\u0442\u0447\u0438\u043a\u043e\u0432 \u0441\u0443\u043c\u0430\u0441\u0448\u0435\u0434\u0448\u0438\u0435 \u0432 \u043d\u0430\u0448 \u043c\u0438\u0440. \u0412\u0437\u043e\u0440\u0432\u0430\u043d\u043d\u044b\u0439 \u0417\u0435\u043c\u043b\u044f\u0445 \u0440\u0430\u0437\u043c\u0435\u0449\u0435\u043d\u043d\u044b\u0445 \u0432 \u0430\u0440\u043c\u0438\u0438 \u043f\u0440\u0430\u043a\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d, \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u0435\u043b\u0438 \u043c\u0438\u0440\u043e\u0432\u043e\u0433\u043e \u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u0430 \u043f\u0440\u043e\u0432\u0435\u043b\u0438 \u044d\u043a\u0441\u0442\u0440\u0435\u043d\u043d\u043e\u0435 \u0441\u043e\u0432\u0435\u0449\u0430\u043d\u0438\u0435 \u0440\u0435\u0448\u0438\u043b\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u043d\u043e\u0435 \u0432\u043e\u0435\u043d\u043d\u043e\u0435 \u0441\u043e\u043f\u0440\u043e\u0442\u0438\u0432\u043b\u0435\u043d\u0438\u0435 \u043e\u043a\u043a\u0443\u043f\u0430\u043d\u0442\u0430\u043c. \u0417\u0430\u0449\u0438\u0442\u0438\u0442\u0435 \u043d\u0430\u0448\u0443 \u0440\u043e\u0434\u0438\u043d\u0443. \u0438\u0441\u0442\u0438\u043d\u043d\u044b\u0439 \u043c\u0438\u0440 \u043c\u0438\u0440\u0430 \u0431\u044b\u043b\u0430 \u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0430 \u0441\u043d\u043e\u0432\u0430, \u043a\u0442\u043e \u0441\u0437\u0430\u0434\u0438. . .");
                    } catch (IOException e) {
                    }
                    Actor.setFlag(9, (byte) 1);
                    Actor.setFlag(13, (byte) 1);
                } else if (questId == 10) {
                    // Quest 10 creates follower 2 following follower 1 and fills its four
                    // equipment slots with items 106 to 109 from the backpack. It then calls
                    // Actor.changeMap with the current map id and the scene's entry 1, and sets
                    // flag 12.
                    this.actors[2] = new Actor(2, this);
                    this.actors[2].setActive(true);
                    this.actors[2].setFollowTarget(this.actors[1]);
                    this.actors[2].setEquipSlot(0, 106);
                    this.actors[2].setEquipSlot(1, 108);
                    this.actors[2].setEquipSlot(2, 107);
                    this.actors[2].setEquipSlot(3, 109);
                    this.actors[2].equip(this.screens[0].findItem(106));
                    this.actors[2].equip(this.screens[0].findItem(107));
                    this.actors[2].equip(this.screens[0].findItem(108));
                    this.actors[2].equip(this.screens[0].findItem(109));
                    Actor.changeMap(this.scene.getMapId(), this.scene.getEntry(1), false, this.scene);
                    this.closeDialog();
                    Actor.setFlag(12, (byte) 1);
                    this.showMessage("\u0423\u0442\u0435\u0440 \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u043b\u0441\u044f \u043a \u043a\u043e\u043c\u0430\u043d\u0434\u0435, \u0442\u0435\u043f\u0435\u0440\u044c \u0441 \u043a\u0430\u0440\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u044d\u043a\u0441\u043f\u0435\u0434\u0438\u0446\u0438\u0438 \u043f\u0440\u043e\u0442\u0438\u0432 \u0421\u043a\u0430\u0440\u043b\u0435\u0442 \u0438 \u0423\u0442\u0435\u0440 \u043b\u0438\u0434\u0435\u0440 - \u041c\u043e\u0433\u0440\u0435\u0439\u043d");
                } else if (questId == 12) {
                    this.showMessage("\u041e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u0438 \u0432 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c \u0432\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u043f\u0440\u043e\u0439\u0442\u0438 \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 \u0411\u0430\u0440\u043a\u0435\u0440, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043a\u0432\u0430\u043b\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u0438 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c! \u0443\u0447\u0430\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u0432 \u0441\u0443\u0434\u0435\u0431\u043d\u044b\u0445 \u0440\u0430\u0437\u0431\u0438\u0440\u0430\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u0430\u0445, \u043f\u043e\u043a\u0430 \u0434\u0438\u0430\u043b\u043e\u0433 \u043c\u043e\u0436\u0435\u0442 \u0432 \u043b\u044e\u0431\u043e\u0435 \u0432\u0440\u0435\u043c\u044f \u0438 \u0411\u0430\u043a!");
                } else if (questId == 13) {
                    Actor.setFlag(21, (byte) 1);
                    Actor.setFlag(22, (byte) 1);
                } else if (questId == 14) {
                    // If giveItem(308) returns false, quest 14 is completed at once and the
                    // backpack opens. The message is shown either way.
                    if (!((BackpackScreen) this.screens[0]).giveItem(308)) {
                        this.screens[3].completeQuest(14);
                        this.openBackpack();
                    }
                    this.showMessage("\u0412\u044b \u043f\u0440\u043e\u0441\u0442\u043e \u0437\u0430\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c \u043f\u043b\u043e\u0449\u0430\u0434\u0438, \u0431\u043b\u0438\u0437\u043a\u043e\u0439 \u043a \u043f\u0440\u0438\u0437\u0440\u0430\u043a, \u0430 \u0437\u0430\u0442\u0435\u043c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u043c\u0435\u0448\u043e\u043a \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0432\u043d\u0443\u0442\u0440\u0438 \u0443\u0434\u0430\u0440\u043d\u043e\u0433\u043e, \u0442\u0430\u043a \u043a\u0430\u043a \u043d\u0435\u0442 \u0432\u043b\u0438\u044f\u043d\u0438\u044f \u043d\u0430 \u0435\u0433\u043e \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439!");
                } else if (questId == 15) {
                    Actor.setFlag(19, (byte) 1);
                    Actor.setFlag(20, (byte) 1);
                    this.showMessage("\u0424\u0430\u0439\u043b\u043e\u0432\u044b\u0439 \u043c\u0435\u043d\u0435\u0434\u0436\u0435\u0440 Scarlet Crusade \u043d\u0430 \u0432\u0435\u0440\u0445\u043d\u0435\u0439 \u0447\u0430\u0441\u0442\u0438 \u043f\u043b\u043e\u0449\u0430\u0434\u0438 \u0442\u043e\u043b\u044c\u043a\u043e \u0447\u0442\u043e \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u043b\u0438\u0441\u044c \u5165\u65af\u5766\u7d22\u59c6 \u0430\u0440\u0445\u0438\u0432\u043e\u0432, \u0431\u044b\u0442\u044c \u043e\u0441\u0442\u043e\u0440\u043e\u0436\u043d\u044b\u043c\u0438, \u0447\u0442\u043e\u0431\u044b \u043d\u0435 \u0441\u044a\u0435\u0441\u0442\u044c \u043f\u0440\u0438\u0433\u043e\u0442\u043e\u0432\u043b\u0435\u043d\u043d\u044b\u0439 \u0440\u0438\u0441 \u0434\u043b\u044f \u043a\u0440\u0435\u0441\u0442\u043e\u043d\u043e\u0441\u0446\u0435\u0432!");
                } else if (questId == 16) {
                    this.showMessage("\u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c \u043f\u0440\u0438\u043d\u0435\u0441\u0442\u0438 \u0431\u0435\u0434\u0441\u0442\u0432\u0438\u044f \u043b\u044e\u0434\u044f\u043c \u0432 \u0413\u043e\u043b\u0434\u0435\u043d \u0421\u0442\u044d\u0439\u0442 \u041f\u043b\u0430\u0437\u0430 \u0441\u0435\u0439\u0447\u0430\u0441 \u043b\u0443\u0447\u0448\u0435\u0435 \u0432\u0440\u0435\u043c\u044f \u0432\u0440\u0430\u0433\u0430 Shouren!");
                } else if (questId == 17) {
                    Actor.setFlag(23, (byte) 1);
                    this.showMessage("\u0420\u0438\u0432\u0435\u043d\u0434\u0435\u043b\u043b \u0436\u0438\u0437\u043d\u0438 \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u043e \u043d\u0430 \u043a\u0430\u0440\u0442\u0443, \u043e\u043d \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442 \u0432\u043e\u0435\u043d\u043d\u044b\u0435 \u0437\u0430\u043b \u0432 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c, \u043e\u043d \u0434\u043e\u043b\u0436\u0435\u043d \u0442\u0435\u043f\u0435\u0440\u044c \u0431\u044b\u0442\u044c \u0443\u0441\u0438\u043b\u0435\u043d\u044b \u0441\u0440\u0430\u0437\u0443 \u0436\u0435, \u0431\u0435\u0437 \u043f\u0440\u043e\u043c\u0435\u0434\u043b\u0435\u043d\u0438\u044f!");
                } else if (questId == 20) {
                    Actor.setFlag(24, (byte) 1);
                    Actor.setFlag(25, (byte) 1);
                    this.showMessage("\u041f\u0440\u044f\u0447\u0430\u0441\u044c \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u0430\u043c\u0438 \u043e\u0431\u043b\u0430\u0441\u0442\u0438 \u0434\u043e\u043b\u0436\u043d\u044b \u043f\u043b\u0430\u0442\u0438\u0442\u044c, \u0435\u0441\u043b\u0438 \u043f\u0440\u043e\u043a\u043b\u044f\u0442\u0438\u0435 \u043f\u0440\u0430\u0432\u043e \u043d\u0430 \u0437\u0435\u043c\u043b\u044e Dada \u0414\u043b\u0438\u043d\u043d\u044b\u0435 \u043e\u043a\u0440\u0443\u0433\u0430, \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u0430\u043c\u0438 \u043f\u043e\u043b\u044f \u0447\u0435\u0440\u0435\u0437 \u0422\u0435\u043c\u043d\u044b\u0439 \u043f\u043e\u0440\u0442\u0430\u043b, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0435\u0433\u043e!");
                } else if (questId == 23) {
                    Actor.setFlag(26, (byte) 1);
                    Actor.setFlag(27, (byte) 1);
                } else if (questId == 24) {
                    Actor.setFlag(29, (byte) 1);
                    this.showMessage("Tempest Keep \u044d\u0442\u043e \u043f\u043b\u0430\u0432\u0443\u0447\u0438\u0439 \u043e\u0441\u0442\u0440\u043e\u0432, \u043f\u043e\u044d\u0442\u043e\u043c\u0443 \u044f \u043d\u0435 \u043c\u043e\u0433\u0443 \u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u043e \u0432\u043e\u0439\u0442\u0438, \u043d\u043e \u043c\u044b \u0441\u0434\u0435\u043b\u0430\u043b\u0438 \u043c\u0430\u0433\u0438\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0421\u0430\u0440\u0430, \u044d\u0442\u043e \u043d\u0430 \u043f\u0440\u0430\u0432\u043e \u0441\u0432\u0435\u0442\u0438\u0442!");
                } else if (questId == 25) {
                    Actor.setFlag(32, (byte) 1);
                    this.showMessage("\u0424\u0435\u043d\u0438\u043a\u0441 \u0432 \u0443\u0431\u0438\u0439\u0441\u0442\u0432\u0435, \u0432\u044b \u043d\u0435 \u0432\u0438\u0434\u0435\u043b\u0438, \u0447\u0442\u043e\u0431\u044b \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0435\u0449\u0435 \u043e\u0434\u043d\u0443 \u0421\u0430\u0440\u0430, \u0434\u0430, \u0434\u0430, \u0447\u0442\u043e \u0421\u0430\u0440\u0430 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0432 \u041a\u0435\u043b\u044c'\u0442\u0430\u0441 \u0442\u0430\u043c!");
                } else if (questId == 27) {
                    this.showMessage("Cenarion \u0414\u0440\u0438\u0430\u0434\u0430 \u0432 \u043b\u0435\u0441\u0443, \u043d\u043e \u0432\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u043e\u0441\u0442\u043e\u0440\u043e\u0436\u043d\u044b!");
                } else if (questId == 28) {
                    this.showMessage("\u0417\u0430\u0432\u043e\u0435\u0432\u0430\u0442\u0435\u043b\u044c \u0434\u043e\u0440\u043e\u0433\u0438 \u0432\u0435\u0437\u0434\u0435 \u0432 \u043e\u0433\u043d\u0435 \u0430\u0434\u0430! \u0423\u0434\u0430\u0447\u0438!");
                } else if (questId == 29) {
                    this.showMessage("\u0442\u0435\u043c\u043d\u044b\u0435 \u0442\u0435\u043d\u0438 \u0445\u0440\u0430\u043c\u0430 \u0437\u0430\u043b, \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043b\u0435\u0433\u043a\u043e \u043d\u0430\u0439\u0442\u0438 \u0438\u0434\u0442\u0438, \u0447\u0442\u043e\u0431\u044b \u0443\u0432\u0438\u0434\u0435\u0442\u044c \u0435\u0433\u043e! \u0422\u0449\u0430\u0442\u0435\u043b\u044c\u043d\u043e \u0432\u043d\u0443\u0442\u0440\u0438 \u0443\u0436\u0430\u0441!");
                    Actor.setFlag(37, (byte) 1);
                } else if (questId == 33) {
                    this.showMessage("\u0413\u043b\u0443\u0431\u043e\u043a\u043e \u041b\u0430\u0431\u0438\u0440\u0438\u043d\u0442 \u0437\u0430 \u0437\u0435\u043c\u043b\u044e \u0432 \u0440\u0430\u0439\u043e\u043d\u0430\u0445 \u041a\u0440\u0430\u0439\u043d\u0435\u0433\u043e \u0421\u0435\u0432\u0435\u0440\u0430, \u043d\u043e \u0432\u0445\u043e\u0434 \u0442\u0440\u0443\u0434\u043d\u043e \u043d\u0430\u0439\u0442\u0438, \u043c\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u0442\u0449\u0430\u0442\u0435\u043b\u044c\u043d\u043e \u0438\u0441\u043a\u0430\u0442\u044c, \u0431\u0443\u0434\u044c\u0442\u0435 \u043e\u0441\u0442\u043e\u0440\u043e\u0436\u043d\u044b \u043c\u0430\u0433\u0438\u0438 \u0432 \u043b\u0430\u0431\u0438\u0440\u0438\u043d\u0442\u0435, \u0442\u0449\u0430\u0442\u0435\u043b\u044c\u043d\u043e \u043f\u0435\u0440\u0435\u0434\u0430\u043d\u044b \u0441\u0442\u0440\u0430\u043d\u043d\u043e\u0435 \u043c\u0435\u0441\u0442\u043e!");
                    Actor.setFlag(43, (byte) 1);
                }
            }
        } else {
            int questId;
            // With no dialogue running, the NPC must list the current quest id in questIds, and
            // the matching index is stored in questIndex. An NPC without a match, or with no
            // questIds, plays its default talk.
            if (!this.talk.isActive()) {
                int currentQuestId = ((CollisionSide) this.screens[3]).getCurrentQuestId();
                // 查找当前对话NPC是否接受当前任务
                boolean found = false;
                if (this.scene.talkNpc != null && this.scene.talkNpc.questIds != null) {
                    for (int i = 0; i < this.scene.talkNpc.questIds.length; i++) {
                        if (this.scene.talkNpc.questIds[i] == currentQuestId) {
                            this.scene.talkNpc.questIndex = i;
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    this.talk.setActive(true);
                    this.talk.start(new TalkEvent(this.scene.getDefaultTalk(0, 0)));
                    return;
                }
                ItemId quest;
                // If a quest is linked to this region and its status is not 0, the talk for its
                // state starts, provided the backpack has room; with a full backpack, the backpack
                // opens instead. A status of 0 finishes the quest.
                if ((quest = ((CollisionSide) this.screens[3]).findQuestForMap(this.scene.getRegion())) != null) {
                    if (!quest.hasStatus(0)) {
                        if (!((BackpackScreen) this.screens[0]).isFull()) {
                            this.startTalk(quest.getState());
                            return;
                        }
                        this.openBackpack();
                        return;
                    }
                    this.finishQuest(quest);
                    return;
                }
                ItemId active;
                // With no region quest, the talk index is 0 when no quest is active, or else the
                // active quest's state. An active quest in state 1 therefore plays the scene's
                // talk id 1.
                if ((active = ((CollisionSide) this.screens[3]).getActiveQuest()) == null) {
                    this.startTalk(0);
                    return;
                }
                this.startTalk(active.getState());
                questId = active.getId();
            } else {
                // While a dialogue runs, some combinations start a battle. Region 2 with quest 2
                // active in state 1 fights 10000. Region 30 with any active quest in state 1
                // fights 10020.
                ItemId active = ((CollisionSide) this.screens[3]).getActiveQuest();
                if (this.scene.getRegion() == 2 && active != null && active.inState(1) && active.getId() == 2) {
                    stopActor(this.actors[0]);
                    this.startFight(encodeArgs(10000, -1, -1, 1), true);
                    this.closeDialog();
                } else if (this.scene.getRegion() == 30 && active != null && active.inState(1)) {
                    stopActor(this.actors[0]);
                    this.closeDialog();
                    this.startFight(encodeArgs(10020, -1, -1, 1), true);
                }
                questId = active != null ? active.getId() : -1;
            }
            // Quests 1 and 14 depend on items 107 and 308, so ensureQuestItem hands the item out
            // again when it is missing. questId is -1 when no quest is active, and then nothing is
            // given.
            this.ensureQuestItem(questId);
        }
    }

    private void ensureQuestItem(int questId) {
        if (questId == 1) {
            this.giveItemIfMissing(107);
            return;
        }
        if (questId == 14) {
            this.giveItemIfMissing(308);
        }
    }

    /**
     * Gives one copy only when the backpack count is 0 or less and the leader does not have the
     * item equipped, so repeated talks never stack copies.
     */
    private void giveItemIfMissing(int itemId) {
        if (((BackpackScreen) this.screens[0]).countItem(itemId) <= 0 && !this.actors[0].hasEquipped(itemId)) {
            ((BackpackScreen) this.screens[0]).giveItem(itemId);
        }
    }

    private void showStory(Image image, String text) {
        this.effect = EffectLayer.create();
        this.portrait = image;
        // Text area below the portrait: x 6, width width - 12 (228), top at the portrait height.
        // Its height is the rest of the screen minus one TextBox.getCharWidth and 4 more pixels. A
        // 100-pixel portrait with 12-pixel characters gives 320 - 100 - 12 - 4 = 204. With no
        // portrait the text starts at the top.
        this.effect.showText(text, 6, this.portrait != null ? this.portrait.getHeight() : 0, this.width - 12,
                this.height - (this.portrait != null ? this.portrait.getHeight() : 0) - TextBox.getCharWidth(Fonts.font) - 4, 1,
                Fonts.font, 16777215, 16711680, false, false, 0);
        // subState 8 makes paint use drawStory, and makes release of key -7 end the page early.
        this.subState = 8;
        this.state = 130;
        this.messageBox.setHudVisible(false);
    }

    // 把最多三个编号和数量写入共享缓冲区
    public static int[] encodeArgs(int first, int second, int third, int count) {
        // Slots beyond count are -1, and idBuf[3] holds the count itself. encodeArgs(10014, 10015,
        // 10016, 3) gives {10014, 10015, 10016, 3}, encodeArgs(10018, -1, -1, 3) gives {10018, -1,
        // -1, 3}, and a count of 0 gives {-1, -1, -1, 0}.
        idBuf[0] = count >= 1 ? first : -1;
        idBuf[1] = count >= 2 ? second : -1;
        idBuf[2] = count >= 3 ? third : -1;
        idBuf[3] = count;
        return idBuf;
    }

    /**
     * Enters state 40 with the backpack open and focused. Other open panels and the backpack mode
     * are left as they are.
     */
    public final void openBackpack() {
        this.state = 40;
        ((BackpackScreen) this.screens[0]).setFocused(true);
        this.screens[0].setActive(true);
        ((BackpackScreen) this.screens[0]).setFocused(true);
    }

    /**
     * Pays out a finished quest: reward items, experience for every party member present, money,
     * then removal of the required items. It then completes the quest in the log and runs the
     * follow-up for that quest id. A follow-up may start a script, which switches to state 130, so
     * a caller that changes state afterwards overrides it.
     */
    private void finishQuest(ItemId quest) {
        if (quest != null) {
            for (int i = 0; i < quest.getItemRewards().length; ++i) {
                // Each reward row is {item id, amount}, so {{301, 2}} adds two of item 301.
                if (quest.getItemRewards() != null && quest.getItemRewards().length > 0) {
                    ((BackpackScreen) this.screens[0]).addItem(quest.getItemRewards()[i][0], quest.getItemRewards()[i][1]);
                }
            }

            this.actors[0].addExp(quest.getExpReward());
            if (this.actors[1] != null) {
                this.actors[1].addExp(quest.getExpReward());
            }

            if (this.actors[2] != null) {
                this.actors[2].addExp(quest.getExpReward());
            }

            ((BackpackScreen) this.screens[0]).addMoney(quest.getMoneyReward());
        }

        // Required items are removed after the rewards are added. A reward with the same id as a
        // requirement is therefore counted before the removal.
        if (quest != null && quest.getRequiredItems() != null) {
            for (int i = 0; i < quest.getRequiredItems().length; ++i) {
                if (quest.getRequiredItems().length > 0) {
                    ((BackpackScreen) this.screens[0]).removeItem(quest.getRequiredItems()[i].getItemId(), quest.getRequiredItems()[i].getAmount());
                }
            }
        }

        ((CollisionSide) this.screens[3]).completeQuest(quest.getId());
        if (quest.hasId(1)) {
            this.showMessage("\u0417\u0430\u043a\u0430\u0436\u0438\u0442\u0435 \u0441\u0435\u0439\u0447\u0430\u0441, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u0431\u043e\u0439 \u043e\u0445\u0440\u0430\u043d\u043d\u0438\u043a");
        } else if (quest.hasId(2)) {
            this.showMessage("\u0427\u0442\u043e\u0431\u044b \u0441\u043e\u043e\u0431\u0449\u0438\u0442\u044c \u043e \u0431\u043e\u0440\u044c\u0431\u0435 \u0435\u0433\u043e \u0441\u0442\u043e\u0440\u043e\u043d\u0443 \u0423\u0442\u0435\u0440\u0430, \u0432\u043e\u0441\u043a\u043b\u0438\u0446\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0437\u043d\u0430\u043a \u0433\u043e\u043b\u043e\u0432\u043e\u0439");
        } else if (quest.hasId(5)) {
            // Quest 5 creates follower 1 at tile (9, 8) and starts script 6000. The fire branch
            // for that script then equips the follower and makes it follow the leader.
            this.actors[1] = new Actor(1, this);
            this.actors[1].setActive(true);
            this.actors[1].setTilePosition(9, 8);
            this.startScript(6000);
        } else if (quest.hasId(6)) {
            // Quest 6 starts script 7000 and sets flag 7. Quest 7 re-activates follower 1 behind
            // the leader before script 7005.
            this.startScript(7000);
            Actor.setFlag(7, (byte) 1);
        } else if (quest.hasId(7)) {
            this.actors[1].setFollowTarget(this.actors[0]);
            this.actors[1].setActive(true);
            this.startScript(7005);
        } else if (quest.hasId(8)) {
            this.showMessage("\u0418\u043c\u0435\u043d\u043d\u043e \u044d\u0442\u043e, \u0438 \u0431\u043e\u0439 Scarlet Crusade \u0432 \u0447\u0440\u0435\u0437\u0432\u044b\u0447\u0430\u0439\u043d\u043e\u0439 \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u0438, \u043f\u043e\u0439\u0442\u0438 \u0438 \u0434\u043e\u043a\u043b\u0430\u0434 \u043e \u0423\u0442\u0435\u0440, \u043d\u0435 \u0432\u0438\u0434\u044f\u0442 \u043c\u043e\u0436\u0435\u0442\u0435 \u0441\u0434\u0435\u043b\u0430\u0442\u044c, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043c\u043e\u0447\u044c!");
        } else if (quest.hasId(11)) {
            // Quest 11 drops the quest NPC.
            this.npc = null;
            this.showMessage("\u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c \u043e\u0447\u0435\u043d\u044c \u043f\u043b\u043e\u0445\u043e, \u0430 \u0442\u0435\u043f\u0435\u0440\u044c \u043f\u043e\u043b\u043d\u0443\u044e \u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0441\u0442\u044c \u0437\u0430 \u043c\u044d\u0440\u0430 \u0411\u0430\u043a, \u043e\u043d \u0441\u0442\u0430\u043b \u043d\u0430 \u044f\u043a\u043e\u0440\u044c \u0422\u0430\u043b\u043e\u043d \u043e\u043a\u0440\u0443\u0433\u0430 \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u0430\u043c\u0438 \u0433\u043e\u0440\u043e\u0434\u0430 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c!");
        } else if (quest.hasId(12)) {
            this.showMessage("\u0412\u0430\u0448\u0435 \u043c\u0443\u0436\u0435\u0441\u0442\u0432\u043e \u0431\u044b\u043b\u0430 \u043f\u0440\u043e\u0434\u0435\u043c\u043e\u043d\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u0430 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u044c \u0438 \u043c\u0443\u0436\u0435\u0441\u0442\u0432\u043e, \u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c, \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043a\u0432\u0430\u043b\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044e \u0434\u043b\u044f \u043e\u0431\u0435\u0441\u043f\u0435\u0447\u0435\u043d\u0438\u044f \u0434\u043e\u0441\u0442\u0443\u043f\u0430 \u043a \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c, \u043a\u043d\u044f\u0437\u044f \u041d\u0438\u043a\u043e\u043b\u0430\u044f \u0441\u043a\u0430\u0437\u0430\u0442\u044c, \u0432\u044b \u043d\u0435\u0441\u043e\u043c\u043d\u0435\u043d\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u0437\u0430\u043d\u044f\u0442!");
        } else if (quest.hasId(14)) {
            ((BackpackScreen) this.screens[0]).removeItem(308, 1);
        } else if (quest.hasId(17)) {
            this.startScript(17102);
        } else if (quest.hasId(18)) {
            ((CollisionSide) this.screens[3]).addQuest(new ItemId(19));
            // Quest 18 adds quest 19 and shows two pages through showMessages. It sets the same
            // state 130 and subState 10 as showMessage, and also clears the near-NPC flag.
            String[] lines = new String[]{"\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442: \u0424\u0440\u043e\u0441\u0442\u043c\u043e\u0440\u043d!",
                    "\u0427\u0442\u043e\u0431\u044b \u0440\u0430\u0441\u0441\u043a\u0430\u0437\u0430\u0442\u044c \u0446\u0430\u0440\u044e, \u0437\u0434\u0435\u0441\u044c \u043f\u0440\u043e\u0445\u043e\u0434\u0438\u043b\u0438 \u0438 \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c!"};
            stopActor(this.actors[0]);
            this.messageBox.showMessages(lines);
            this.subState = 10;
            this.state = 130;
            this.talk.setActive(false);
            this.scene.setNearNpc(false);
        } else if (quest.hasId(20)) {
            Actor.setFlag(26, (byte) 1);
            this.showMessage("\u0422\u0435\u043f\u0435\u0440\u044c \u043f\u0435\u0440\u0435\u0439\u0434\u0438\u0442\u0435 \u043a \u043a\u043e\u043c\u0430\u043d\u0434\u0443\u044e\u0449\u0438\u0439 \u041e\u0440\u043e \u0440\u0430\u0437\u043e\u0431\u0440\u0430\u0442\u044c\u0441\u044f \u0432 \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u0438, \u043e\u043d \u043d\u0435 \u043d\u0430\u043c\u043d\u043e\u0433\u043e \u043d\u0438\u0436\u0435, \u0438 \u0437\u043b\u043e\u0443\u043c\u044b\u0448\u043b\u0435\u043d\u043d\u0438\u043a\u043e\u0432 \u0437\u0430\u043d\u0438\u043c\u0430\u044e\u0442\u0441\u044f \u0432 \u043e\u0436\u0435\u0441\u0442\u043e\u0447\u0435\u043d\u043d\u044b\u0439 \u0431\u043e\u0439!");
        } else if (quest.hasId(21)) {
            this.startScript(21004);
            // Quest 21 starts script 21004, whose fire branch fights three enemies of id 19. It
            // also shows quest NPC 100 at (128, 176).
            this.npc = new Npc(100);
            this.npc.setShown(true);
            this.npc.setPosition(128, 176);
        } else if (quest.hasId(25)) {
            this.showMessage("\u0417\u0430\u0432\u043e\u0435\u0432\u0430\u0442\u0435\u043b\u044c \u0441\u043f\u043e\u0441\u043e\u0431 \u043f\u0435\u0440\u0435\u0434\u043d\u0438\u0445 \u043b\u0438\u043d\u0438\u0438, \u0441\u043b\u0435\u0432\u0430 \u043e\u0442 \u0422\u0435\u043c\u043d\u044b\u0439 \u041f\u043e\u0440\u0442\u0430\u043b, \u0447\u0435\u0440\u0435\u0437 \u043b\u0435\u0441 \u043d\u0430 Cenarion!");
            Actor.setFlag(33, (byte) 1);
            Actor.setFlag(35, (byte) 1);
        } else if (quest.hasId(33)) {
            // Quest 33 sets the leader's level to 75.
            this.actors[0].setLevel(75);
            this.showMessage("\u041f\u043e\u0434\u043e\u0439\u0434\u044f \u043a \u043a\u043e\u043d\u0446\u0443 \u0418\u043b\u043b\u0438\u0434\u0430\u043d\u0430,\u0418\u043b\u043b\u0438\u0434\u0430\u043d \u043f\u043e\u0431\u0435\u0434\u0438\u043b \u043e\u0434\u043d\u0438\u043c \u043c\u0430\u0445\u043e\u043c! \u041d\u0443 \u0442\u0430\u043a \u0447\u0442\u043e, \u0432 \u043a\u043e\u043d\u0446\u0435 \u0418\u043b\u043b\u0438\u0434\u0430\u043d \u0437\u0430\u0433\u043e\u0432\u043e\u0440\u0430 \u044d\u0442\u043e!");
        }
    }

    private void startTalk(int index) {
        int talkId;
        // A talk starts only for index 0 to 3 with a positive getTalkId. In every other case the
        // talk panel is left untouched.
        if (index >= 0 && index <= 3 && (talkId = this.scene.getTalkId(index)) > 0) {
            this.talk.setActive(true);
            this.talk.start(new TalkEvent(talkId));
        }
    }

    private void handleRightMenu() {
        if (this.menuRight.isActive()) {
            // The menuRight selection is looked up in stateTable. Row 0 returns to the map. Row 10
            // opens the auto-fight view (state 70) in full screen. Row 30 drops all game objects,
            // rebuilds the basic ones with initGame and goes back to the title menu. The menu
            // closes afterwards.
            switch (this.stateTable[this.menuRight.getSelection()]) {
                case 0:
                    this.state = 30;
                    break;
                case 10:
                    this.state = 70;
                    this.messageBox.prepareFullScreen();
                    break;
                case 30:
                    this.releaseAll();
                    this.initGame();
                    this.state = 10;
                    break;
                default:
                    break;
            }

            this.showRightMenu(false);
        }
    }

    private void handleLeftMenu() {
        if (this.menuLeft.isActive()) {
            int index = this.menuLeft.getSelection();
            // The menuLeft selection is used directly as an index into screens and acts only when
            // that slot exists. Index 0 opens the backpack in mode 10. Indexes 1, 3 and 4 open as
            // they are. Index 2 opens the role viewer with its cursor and puts the backpack in
            // mode 10.
            if (this.screens[index] != null) {
                switch (index) {
                    case 0:
                        this.activateScreen(index);
                        ((BackpackScreen) this.screens[0]).setFocused(true);
                        ((BackpackScreen) this.screens[0]).setSelling(false);
                        ((BackpackScreen) this.screens[0]).setMode((byte) 10);
                        break;
                    case 1:
                    case 3:
                    case 4:
                        this.activateScreen(index);
                        break;
                    case 2:
                        this.activateScreen(index);
                        this.screens[0].confirm();
                        if (this.screens[2] != null) {
                            ((RoleViewer) this.screens[2]).setCursor(true);
                        }

                        ((BackpackScreen) this.screens[0]).setMode((byte) 10);
                        break;
                    case 5:
                        this.activateScreen(index);
                        // Index 5 also copies the HUD's selected actor into the fight and sets
                        // fight mode 1.
                        this.fight.actorIndex = (byte) this.messageBox.getActorIndex();
                        this.fight.mode = 1;
                        break;
                    default:
                        break;
                }
            }

            this.menuLeft.setActive(false);
        }
    }

    // 按键释放
    public final void keyReleased(int key) {
        // The overlay sees every release before the state switch, so the credits screen reacts in
        // whatever state it is shown.
        if (this.overlay != null) {
            this.overlay.keyReleased(key);
        }

        switch (key) {
            case -7:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        // Releasing key -7 on the map opens menuRight in state 40.
                        this.state = 40;
                        this.showRightMenu(true);
                        return;
                    case 40:
                        // Releasing key -7 in state 40 always ends on the map: every path sets
                        // state 30 and closes menuRight and the player menu. The branches differ
                        // only in which panels and menus they close besides.
                        if (this.noScreenActive()) {
                            if (this.menuLeft.isActive()) {
                                this.deactivateScreens();
                                this.state = 30;
                                this.showLeftMenu(false);
                            } else if (this.menuRight.isActive()) {
                                this.state = 30;
                                this.showRightMenu(false);
                            }

                            this.state = 30;
                            this.showRightMenu(false);
                        } else {
                            this.deactivateScreens();
                            this.showRightMenu(false);
                            this.showLeftMenu(false);
                            this.state = 30;
                        }

                        this.state = 30;
                        this.playerMenu.setActive(false);
                        return;
                    case 50:
                        return;
                    case 60:
                        if (this.planeMap.isActive()) {
                            this.state = 30;
                            this.planeMap.setActive(false);
                        }
                        break;
                    case 80:
                        return;
                    case 110:
                        // Releasing key -7 during the intro skips it.
                        this.intro.skip();
                        return;
                    case 130:
                        // During a story page (subState 8), key -7 ends the page at once, just as
                        // the timed end in drawStory does.
                        if (this.subState == 8) {
                            this.endStory();
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -6:
                switch (this.state) {
                    case 0:
                        return;
                    case 10:
                        return;
                    case 20:
                        return;
                    case 30:
                        // Releasing key -6 on the map opens menuLeft. In state 40 with no
                        // sub-screen open, it confirms whichever pop-up menu is open. With a
                        // sub-screen open, it closes the sub-screens and shows menuLeft again.
                        this.state = 40;
                        this.showLeftMenu(true);
                        return;
                    case 40:
                        if (this.noScreenActive()) {
                            if (this.menuLeft.isActive()) {
                                this.handleLeftMenu();
                                this.menuLeft.setActive(false);
                                break;
                            }
                            if (this.menuRight.isActive()) {
                                this.handleRightMenu();
                                break;
                            }
                            this.showLeftMenu(true);
                            this.deactivateScreens();
                            break;
                        }
                        this.showLeftMenu(true);
                        this.deactivateScreens();
                        return;
                    default:
                        return;
                }
                break;
            case -5:
                // The title menu takes fire on release, not on press.
                if (this.state == 10) {
                    if (this.titleMenu != null) {
                        this.titleMenu.pressFire();
                        return;
                    }
                }
                break;
            case -4:
                switch (this.state) {
                    case 30:
                        // Releasing a direction stops the leader and follower 1 in that direction.
                        // Follower 2 is not stopped here.
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].stopMoveRight();
                            if (this.actors[1] != null) {
                                this.actors[1].stopMoveRight();
                                return;
                            }
                        }
                        break;
                    case 40:
                        ((RoleViewer) this.screens[2]).onRightReleased();
                        return;
                    default:
                        return;
                }
                break;
            case -3:
                switch (this.state) {
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].stopMoveLeft();
                            if (this.actors[1] != null) {
                                this.actors[1].stopMoveLeft();
                                return;
                            }
                        }
                        break;
                    case 40:
                        ((RoleViewer) this.screens[2]).onLeftReleased();
                        return;
                    default:
                        return;
                }
                break;
            case -2:
                switch (this.state) {
                    case 10:
                        this.titleMenu.pressDown();
                        return;
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].stopMoveDown();
                            if (this.actors[1] != null) {
                                this.actors[1].stopMoveDown();
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            case -1:
                switch (this.state) {
                    case 10:
                        this.titleMenu.pressUp();
                        return;
                    case 30:
                        if (!this.messageBox.isMenuOpen()) {
                            this.actors[0].stopMoveUp();
                            if (this.actors[1] != null) {
                                this.actors[1].stopMoveUp();
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            // Symbol and digit keys open panels on release: '#' (35) the skill panel, '*' (42) the
            // role viewer, '1' (49) the backpack, '7' (55) the follower screen and '9' (57) the
            // quest log. Each toggle works in states 30 and 40, and '0' (48) goes to the HUD on
            // the map.
            case 35:
                switch (this.state) {
                    case 30:
                        this.toggleSkillPanel();
                        return;
                    case 40:
                        this.toggleSkillPanel();
                        return;
                    default:
                        return;
                }
            case 42:
                switch (this.state) {
                    case 30:
                        this.toggleRoleViewer();
                        return;
                    case 40:
                        this.toggleRoleViewer();
                        return;
                    default:
                        return;
                }
            case 48:
                if (this.state == 30) {
                    if (this.messageBox != null) {
                        this.messageBox.onKeyZero();
                        return;
                    }
                }
                break;
            case 49:
                switch (this.state) {
                    case 30:
                        this.toggleBackpack();
                        return;
                    case 40:
                        this.toggleBackpack();
                        return;
                    default:
                        return;
                }
            // The digits 2 to 6 and 8 do nothing on release. Their press actions are in
            // keyPressed.
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 56:
                return;
            case 55:
                switch (this.state) {
                    case 30:
                        this.toggleFollower();
                        return;
                    case 40:
                        this.toggleFollower();
                        return;
                    default:
                        return;
                }
            case 57:
                switch (this.state) {
                    case 30:
                        this.toggleQuestLog();
                        return;
                    case 40:
                        this.toggleQuestLog();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void showRightMenu(boolean show) {
        // Nothing happens until both menus and the HUD exist. Opening closes every sub-screen,
        // makes menuRight the only pop-up and stops all three party members; stopActor skips null
        // slots. Closing only hides menuRight.
        if (this.menuRight != null && this.menuLeft != null && this.messageBox != null) {
            if (show) {
                this.deactivateScreens();
                this.menuRight.setActive(show);
                this.menuLeft.setActive(!show);
                stopActor(this.actors[0]);
                stopActor(this.actors[1]);
                stopActor(this.actors[2]);
                return;
            }
            this.menuRight.setActive(show);
        }
    }

    private void showLeftMenu(boolean show) {
        // Same as showRightMenu but for menuLeft, and without the null checks, so it must run only
        // after initGame has built both menus.
        if (show) {
            this.deactivateScreens();
            this.menuLeft.setActive(show);
            this.menuRight.setActive(!show);
            stopActor(this.actors[0]);
            stopActor(this.actors[1]);
            stopActor(this.actors[2]);
            return;
        }
        this.menuLeft.setActive(show);
    }

    private boolean noScreenActive() {
        // True when every non-null screen is inactive. The shop and the player menu are not
        // counted.
        for (int i = 0; i < this.screens.length; ++i) {
            if (this.screens[i] != null && this.screens[i].isActive()) {
                return false;
            }
        }

        return true;
    }

    public final void setState(int state) {
        this.state = state;
    }

    private void releaseAll() {
        // Drops every game object so it can be collected. The screens and actors arrays themselves
        // survive with their entries nulled, as do the music player, the splash screen and the
        // sound setting. loadProgress, pendingState and ready are reset so the next load starts
        // from scratch.
        for (int i = 0; i < this.screens.length; ++i) {
            this.screens[i] = null;
        }

        for (int i = 0; i < this.actors.length; ++i) {
            this.actors[i] = null;
        }

        this.titleMenu = null;
        this.intro = null;
        this.scene = null;
        this.stateTable = null;
        this.fight = null;
        this.talk = null;
        this.shop = null;
        this.slideAnim = null;
        this.planeMap = null;
        this.saveManager = null;
        this.playerMenu = null;
        this.messageBox = null;
        this.menuRight = null;
        this.menuLeft = null;
        loadProgress = 1;
        this.pendingState = -1;
        this.ready = false;
        System.gc();
    }

    /**
     * 游戏开始的时候加载素材和界面
     */
    public final void startLoading() {
        // Stops the music and starts LoadThread. This call returns at once, and loading progress
        // shows only through loadProgress on the state-20 screen. Any exception raised here is
        // printed, not thrown.
        try {
            System.gc();
            this.musicPlayer.setPlaying(false);

            new LoadThread(this).start();
        } catch (Exception e) {
            System.out.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0438\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438 \u0438\u0433\u0440\u044b");
            e.printStackTrace();
        }
    }

    /**
     * 初始化游戏界面和资源
     */
    public final void initGame() {
        // Builds what is needed before the game data loads: music, the HUD, the title menu, the
        // slide animation and the two pop-up menus. The music player is created once and reused
        // after releaseAll. Music starts with track 0 and the sound setting is applied again at
        // the end.
        System.gc();
        if (this.musicPlayer == null) {
            this.musicPlayer = new MusicPlayer();
        }

        this.musicPlayer.play(0, this.soundEnabled);
        this.messageBox = new HudScreen(this);
        this.messageBox.setActive(true);
        this.titleMenu = new MenuScreen(this.width, this.height, this.midlet, this);

        try {
            this.slideAnim = new SlideAnimation();
            this.slideAnim.init(0, 160, 50, 3, 1, 0);
        } catch (Exception e) {
            System.out.println("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043a\u0430\u0440\u0442\u044b \u0438\u0433\u0440\u044b" + e);
        }

        this.loadStep = 0;
        this.loadCounter = 0;
        try {
            // smallMenuImage must load before either pop-up menu, because both take it. A failed
            // image load is printed and leaves that menu unset.
            this.smallMenuImage = Image.createImage("/ResSmallMenu/smallmenu.png");
            this.menuLeft = new NpcMenu(Image.createImage("/ResSmallMenu/smallmenuleft.png"), 2, 5, 5, this.smallMenuImage);
        } catch (IOException e) {
            System.out.println("\u041c\u0430\u043b\u043e \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432" + e);
        }

        try {
            this.menuRight = new NpcMenu(Image.createImage("/ResSmallMenu/smallmenuright.png"), 2, 3, 3, this.smallMenuImage);
        } catch (IOException e) {
            System.out.println("\u041c\u0430\u043b\u043e \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432" + e);
        }

        this.saveManager = new SaveManager();
        this.musicPlayer.setPlaying(this.soundEnabled);
    }

    /**
     * 根据状态绘制图形
     */
    public final void paint(Graphics graphics) {
        // Draws whatever the current state shows. State 20 also ends loading by switching state,
        // so a load completes only while paint keeps being called.
        switch (this.state) {
            case 0:
                this.splash.draw(graphics);
                return;
            case 10:
                if (this.titleMenu != null) {
                    this.titleMenu.draw(graphics);
                }
                return;
            case 20:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.width, this.height);
                graphics.setColor(16777215);
                graphics.fillRect(0, 150, this.width, 5);
                graphics.setColor(16747520);
                // Bar width is loadProgress * width / 29, capped at width; the label is
                // loadProgress * 100 / 30. A value of 15 gives 124 pixels and 50%. A value of 29
                // fills the bar at 96%, and 30 shows 100%. Anchor 17 is HCENTER | TOP.
                graphics.fillRect(0, 150, loadProgress * this.width / 29 >= this.width ? this.width : loadProgress * this.width / 29, 5);
                graphics.setColor(16777215);
                graphics.drawString((new StringBuffer()).append(loadProgress * 100 / 30).append("%").toString(), this.width / 2, 152, 17);
                // Leaving needs both fadeDone and full progress. A battle load (pendingState 80)
                // goes straight to state 80 and keeps loadProgress at 30. Any other load goes to
                // the map, or to the intro when there is no save, resets the counter and resumes
                // music.
                if (this.fadeDone && loadProgress >= 30) {
                    if (this.pendingState == 80) {
                        this.state = this.pendingState;
                    } else {
                        if (this.ready) {
                            this.state = 30;
                        } else {
                            this.state = 110;
                        }

                        loadProgress = 1;
                        this.musicPlayer.setPlaying(this.soundEnabled);
                    }
                    this.fadeDone = false;
                }
                return;
            case 30:
                this.drawScene(graphics);
                this.drawQuestMarks(graphics);
                // Near an NPC, its name label and the talk hint are drawn at its map position
                // minus the scroll offset.
                if (this.scene.nearNpc) {
                    if (this.scene.talkNpc != null) {
                        //绘制文字
                        TextBox.drawLabelBox(graphics, this.scene.talkNpc.getName(), this.scene.talkNpc.getX() - this.scene.x + 8,
                                this.scene.talkNpc.getY() - 8 - this.scene.y, Fonts.font, 2263842, 9498256);
                    }
                    if (this.scene.talkNpc != null) {
                        this.messageBox.drawTalkHint(graphics, this.scene.talkNpc.getX() - this.scene.x, this.scene.talkNpc.getY() - this.scene.y);
                    }
                }

                this.drawHud(graphics);
                this.drawTalk(graphics);
                this.messageBox.drawMessage(graphics);
                // During a map transition (scene.mode 1) the scene is locked while the transition
                // runs. Once the transition reports finished, the scene returns to mode 0 and is
                // unlocked.
                if (this.scene.mode == 1) {
                    if (this.scene.transition.finished) {
                        this.scene.transition.drawEnd(graphics);
                    }
                    if (this.scene.transition.running) {
                        this.scene.locked = true;
                        this.scene.transition.draw(graphics);
                        if (this.scene.transition.finished) {
                            this.scene.mode = 0;
                            this.scene.locked = false;
                        }
                    }
                }
                return;
            case 40:
                this.drawScene(graphics);
                this.drawHud(graphics);
                // State-40 panels are drawn from bottom to top: quest log, backpack, shop, role
                // viewer, skills, the pop-up menus, player menu, follower screen and HUD overlay.
                // Every draw is called whether or not its panel is open.
                if (this.screens[3] != null) {
                    this.screens[3].draw(graphics);
                }

                if (this.screens[0] != null) {
                    this.screens[0].draw(graphics);
                }

                if (this.shop != null) {
                    this.shop.draw(graphics);
                }

                if (this.screens[2] != null) {
                    this.screens[2].draw(graphics);
                }

                ((SkillPanel) this.screens[4]).drawSkills(graphics, this.actors[this.messageBox.getActorIndex()].skills);
                // The pop-up menus are centred: a 100-pixel-wide menu on the 240-pixel screen is
                // drawn at x (240 - 100) / 2 = 70.
                this.menuLeft.draw(graphics, (this.width - this.menuLeft.getWidth()) / 2, (this.height - this.menuLeft.getHeight()) / 2);
                this.menuRight.draw(graphics, (this.width - this.menuRight.getWidth()) / 2, (this.height - this.menuRight.getHeight()) / 2);
                if (this.playerMenu != null) {
                    this.playerMenu.draw(graphics);
                }

                this.screens[1].draw(graphics);
                this.messageBox.drawOverlay(graphics);
                return;
            case 50:
                this.drawScene(graphics);
                this.drawHud(graphics);
                return;
            case 60:
                this.planeMap.draw(graphics);
                return;
            case 70:
                this.messageBox.drawAutoFight(graphics);
                break;
            case 80:
                this.fight.draw(graphics);
                this.messageBox.drawMessage(graphics);
                return;
            case 110:
                this.intro.draw(graphics);
                return;
            case 125:
                this.messageBox.drawFullScreen(graphics);
                return;
            case 130:
                // redraw draws the map once under the current frame. subState 10 sets it again on
                // every paint, so paged messages always have the map beneath them, and subState 2
                // draws the map on every paint anyway.
                if (this.redraw) {
                    this.drawScene(graphics);
                    this.redraw = false;
                }

                switch (this.subState) {
                    case 2:
                        this.drawScene(graphics);
                        break;
                    case 10:
                        this.redraw = true;
                        break;
                    default:
                        break;
                }

                this.slideAnim.draw(graphics);
                if (this.subState == 8) {
                    // A story page gets only a right-hand label. drawStory places it in the
                    // bottom-right corner.
                    this.drawStory(graphics, null, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438");
                } else if (this.subState == 10) {
                    HudScreen.drawContinueArrow(graphics, this.width / 2, this.height - 30, 3);
                }

                this.drawTalk(graphics);
                if (this.subState != 8) {
                    this.messageBox.drawMessage(graphics);
                }

                if (this.overlay != null && 9 == this.subState) {
                    this.overlay.draw(graphics);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws a story page: a black screen, then the portrait centred horizontally with its centre
     * at half its height plus 4, then the effect text. On every fourth frame it checks
     * effect.hasElapsed(1, 300L) and ends the story when that returns true.
     */
    private void drawStory(Graphics graphics, String leftLabel, String rightLabel) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        if (this.portrait != null) {
            graphics.drawImage(this.portrait, this.width / 2, this.portrait.getHeight() / 2 + 4, 3);
        }

        if (this.effect != null) {
            //渲染剧情
            this.effect.render(graphics, true);
            if (this.frameCount % 4 == 0 && this.effect != null && this.effect.hasElapsed(1, 300L)) {
                this.endStory();
            }
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 0, 0);
        graphics.setColor(16777215);
        // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the labels in the bottom corners,
        // 2 pixels in from the edges.
        if (leftLabel != null) {
            graphics.drawString(leftLabel, 2, this.height - 2, 36);
        }
        if (rightLabel != null) {
            graphics.drawString(rightLabel, this.width - 2, this.height - 2, 40);
        }
    }

    /**
     * Returns to the map and drops the story image and text. If the current quest is 18, a
     * follow-up message starts, which puts the game back into state 130. Otherwise, once quest 30
     * has reached state 2 (set by script 30006), the credits overlay is created.
     */
    private void endStory() {
        this.state = 30;
        this.effect = null;
        this.portrait = null;
        if (((CollisionSide) this.screens[3]).getCurrentQuestId() == 18) {
            this.showMessage("\u041a\u0430\u0436\u0435\u0442\u0441\u044f, \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0438\u0442\u044c \u0441\u0438\u043b\u044b \u0421\u0442\u0440\u0430\u0442\u0445\u043e\u043b\u044c\u043c \u0431\u043e\u043b\u0435\u0435 \u0442\u043e\u0433\u043e, \u0432 \u0446\u0435\u043b\u044f\u0445 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0430 \u044d\u0442\u043e\u0439 \u0441\u0438\u043b\u044b, \u043c\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u0441\u0434\u0435\u043b\u0430\u0442\u044c \u0441\u0435\u0431\u044f \u0431\u043e\u043b\u0435\u0435 \u043c\u043e\u0449\u043d\u043e\u0439, \u043f\u043e\u0442\u043e\u043c\u0443 \u043a\u0430\u043a \u0443\u0445\u043e \u0445\u0440\u0430\u043d\u0438\u0442\u0441\u044f \u0432 \u044d\u0445\u043e \u0437\u0432\u0443\u043a\u0430 (\u0434\u0430\u0432\u0430\u0439, \u0434\u0430\u0432\u0430\u0439 \u043d\u0430 \u041a\u0440\u0430\u0439\u043d\u0435\u043c \u0421\u0435\u0432\u0435\u0440\u0435 \u042f \u0434\u0430\u043c \u0442\u0435\u0431\u0435 \u0431\u043e\u043b\u044c\u0448\u0435 \u0432\u043b\u0430\u0441\u0442\u0438!)");
            return;
        }
        ItemId quest;
        if ((quest = ((CollisionSide) this.screens[3]).getQuest(30)) != null && quest.inState(2)) {
            this.overlay = new CreditsScreen(this, this);
        }
    }

    private void drawTalk(Graphics graphics) {
        if (this.talk != null) {
            this.talk.draw(graphics);
        }
    }

    private void drawHud(Graphics graphics) {
        this.messageBox.draw(graphics);
    }

    /**
     * Draws the map from back to front: clear, background, weather, back effects, door markers,
     * the quest NPC, NPCs and party in depth order, scene animations, front effects, then actor
     * overlays. Any exception is caught and printed, so a failure aborts only this frame's map
     * drawing.
     */
    private void drawScene(Graphics graphics) {
        try {
            // The clearing fillRect uses whichever colour was set last, since no setColor comes
            // before it.
            graphics.fillRect(0, 0, this.width, this.height);
            switch (this.scene.mode) {
                case 0:
                    //绘制背景图
                    this.scene.drawBackground(graphics, 0, 0);
                    break;
                case 1:
                    this.scene.drawBackground(graphics, 0, 0);
                    break;
                default:
                    break;
            }
            if (this.scene.weather != null) {
                this.scene.weather.draw(graphics);
            }

            if (this.scene.effectCount > 0) {
                for (int i = 0; i < this.scene.effects.length; ++i) {
                    if (this.scene.effects[i] != null) {
                        this.scene.effects[i].drawBack(graphics, this.scene.x, this.scene.y);
                    }
                }
            }

            if (this.scene.marker != null) {
                for (int i = 0; i < this.scene.doors.length; ++i) {
                    // A door marker is centred over the door's larger size, taken from [5] or [6]:
                    // x is [1] * 16 - scene.x + (size * 16 - 24) / 2, and y is [0] * 16 - scene.y
                    // + 16. A door {3, 10, ..., 4, 2} places the marker at 160 + 20 - scene.x and
                    // 64 - scene.y.
                    if (this.scene.doors[i][5] > this.scene.doors[i][6]) {
                        this.scene.marker.draw(graphics, (this.scene.doors[i][1] << 4) - this.scene.x + ((this.scene.doors[i][5] << 4) - 24) / 2,
                                (this.scene.doors[i][0] << 4) - this.scene.y + 16);
                    } else {
                        this.scene.marker.draw(graphics, (this.scene.doors[i][1] << 4) - this.scene.x + ((this.scene.doors[i][6] << 4) - 24) / 2,
                                (this.scene.doors[i][0] << 4) - this.scene.y + 16);
                    }
                }

                // The marker animation changes frame on every fifth frame.
                if (this.frameCount % 5 == 0) {
                    this.scene.marker.nextFrame();
                }
            }

            if (this.npc != null && this.scene != null) {
                this.npc.draw(graphics, this.scene.x, this.scene.y);
            }

            if (this.scene.talkNpc != null) {
                if (this.actors[0] != null && this.actors[0].isActive()) {
                    // Depth sort uses only the talk NPC. Its tileX is compared with a y row, so a
                    // leader whose pixel y / 16 is at or above that row is drawn first and the
                    // NPCs cover it. A leader at y 100 (row 6) with tileX 7 is drawn under the
                    // NPCs. When neither actor is active, neither NPCs nor actors are drawn here.
                    if (this.actors[0].getPixelY() / 16 <= this.scene.talkNpc.tileX) {
                        this.drawActors(graphics);
                        this.drawNpcs(graphics);
                    } else {
                        this.drawNpcs(graphics);
                        this.drawActors(graphics);
                    }
                } else if (this.actors[1] != null && this.actors[1].isActive()) {
                    // Follower 1 has only screen coordinates, so adding scene.y turns them back
                    // into a map position before dividing by 16.
                    if ((this.actors[1].screenY + this.scene.y) / 16 < this.scene.talkNpc.tileX) {
                        this.drawActors(graphics);
                        this.drawNpcs(graphics);
                    } else {
                        this.drawNpcs(graphics);
                        this.drawActors(graphics);
                    }
                }
            } else {
                this.drawNpcs(graphics);
                this.drawActors(graphics);
            }

            if (this.scene.animCount != 0 && this.scene.animations != null) {
                for (int i = 0; i < this.scene.animations.length; ++i) {
                    if (this.scene.animations[i] != null) {
                        this.scene.animations[i].draw(graphics);
                    }
                }
            }

            if (this.scene.effectCount > 0) {
                for (int i = 0; i < this.scene.effects.length; ++i) {
                    if (this.scene.effects[i] != null) {
                        this.scene.effects[i].drawFront(graphics, this.scene.x, this.scene.y);
                    }
                }
            }

            if (this.actors[0] != null) {
                this.actors[0].drawOverlay(graphics);
            }

            if (this.actors[1] == null) {
                return;
            }
            this.actors[1].drawOverlay(graphics);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("\u0420\u0438\u0441\u0443\u043d\u043e\u043a \u043d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439");
        }
    }

    private void drawNpcs(Graphics graphics) {
        // npcCount works only as a non-zero guard. Every entry of npcs is then drawn without a
        // null check.
        if (this.scene.npcCount != 0 && this.scene.npcs != null) {
            for (int i = 0; i < this.scene.npcs.length; ++i) {
                this.scene.npcs[i].draw(graphics, this.scene.x, this.scene.y);
            }
        }
    }

    /**
     * 绘制角色
     */
    private void drawActors(Graphics g) {
        if (this.actors != null) {
            // Draw order depends on the leader's facing. With facing 0, the leader is drawn first
            // and follower 2 ends on top. With facing 1 to 3, the order is reversed and the leader
            // ends on top.
            switch (this.actors[0].facing) {
                case 0:
                    if (this.actors[0] != null && this.scene != null) {
                        //绘制角色
                        this.actors[0].draw(g);
                    }

                    if (this.actors[1] != null && this.scene != null) {
                        this.actors[1].draw(g);
                    }

                    if (this.actors[2] != null && this.scene != null) {
                        this.actors[2].draw(g);
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (this.actors[2] != null && this.scene != null) {
                        this.actors[2].draw(g);
                    }

                    if (this.actors[1] != null && this.scene != null) {
                        this.actors[1].draw(g);
                    }

                    if (this.actors[0] != null && this.scene != null) {
                        this.actors[0].draw(g);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs one logic step and then paces the caller. It records the start time, updates the
     * overlay and the current state, counts the frame, and collects garbage when fewer than 100000
     * bytes are free. It then sleeps for the rest of 33 ms, about 30 steps per second. An
     * exception that escapes the state switch is printed, and the frame count for that step is
     * skipped.
     */
    public final void update() {
        this.lastUpdateTime = System.currentTimeMillis();

        try {
            if (this.overlay != null) {
                this.overlay.update();
            }

            switch (this.state) {
                case 10:
                    if (this.titleMenu != null) {
                        this.titleMenu.tick(this.frameCount);
                    }
                    break;
                case 30:
                    try {
                        // A pendingMove of 0 to 3 restarts the matching movement on every update
                        // while it stays set.
                        if (this.pendingMove != -1) {
                            switch (this.pendingMove) {
                                case 0:
                                    this.actors[0].startMoveUp();
                                    break;
                                case 1:
                                    this.actors[0].startMoveDown();
                                    break;
                                case 2:
                                    this.actors[0].startMoveLeft();
                                    break;
                                case 3:
                                    this.actors[0].startMoveRight();
                                    break;
                                default:
                                    break;
                            }
                        }

                        this.updateActors();
                        // An encounter first checks for enemies tied to quests: 10009 with quest
                        // 24, 10018 with quest 25, 10017 with quest 30, and 26 with quest 32.
                        // Those play their script until the quest condition is met, and then
                        // fight. Other ids of 10000 and above fight alone, except the group 10014
                        // to 10016, which is always fought together. Battle music starts in every
                        // case, including when a script starts.
                        if (this.scene.encounter) {
                            ItemId quest24;
                            ItemId quest25;
                            ItemId quest30;
                            if (this.scene.getEnemyId() == 10009 && (quest24 = ((CollisionSide) this.screens[3]).getQuest(24)) != null) {
                                if (!quest24.isDone()) {
                                    this.startScript(24004);
                                } else {
                                    this.startFight(encodeArgs(this.scene.getEnemyId(), -1, -1, 1), true);
                                }
                            } else if (this.scene.getEnemyId() == 10018 && (quest25 = ((CollisionSide) this.screens[3]).getQuest(25)) != null) {
                                if (!quest25.isDone()) {
                                    this.startScript(25004);
                                } else {
                                    this.startFight(encodeArgs(this.scene.getEnemyId(), -1, -1, 1), true);
                                }
                            } else if (this.scene.getEnemyId() == 10017 && (quest30 = ((CollisionSide) this.screens[3]).getQuest(30)) != null) {
                                if (quest30.inState(1)) {
                                    this.startScript(30004);
                                } else if (quest30.inState(3)) {
                                    this.startScript(30005);
                                } else {
                                    this.startFight(encodeArgs(this.scene.getEnemyId(), -1, -1, 1), true);
                                }
                            } else if (this.scene.getEnemyId() == 26 && ((CollisionSide) this.screens[3]).getQuest(32) != null) {
                                this.startScript(32004);
                            } else if (this.scene.getEnemyId() >= 10000) {
                                if (this.scene.getEnemyId() == 10018) {
                                    this.startFight(encodeArgs(this.scene.getEnemyId(), -1, -1, 3), true);
                                } else if (this.scene.getEnemyId() != 10014 && this.scene.getEnemyId() != 10015 && this.scene.getEnemyId() != 10016) {
                                    this.startFight(encodeArgs(this.scene.getEnemyId(), -1, -1, 1), true);
                                } else {
                                    this.startFight(encodeArgs(10014, 10015, 10016, 3), true);
                                }
                            } else {
                                // For ordinary enemies the same id fills all three slots, and the
                                // count from MathUtil.randomInt(1, 4) decides how many are kept. A
                                // count of 2 gives {id, id, -1, 2}.
                                this.startFight(encodeArgs(this.scene.getEnemyId(), this.scene.getEnemyId(), this.scene.getEnemyId(), MathUtil.randomInt(1, 4)), true);
                            }

                            this.musicPlayer.play(1, this.soundEnabled);
                        } else if (this.fightResultPending) {
                            // Branch order matters. questIfEnemy(3, 6) is tested before (3, 7),
                            // and (26, 27) before (26, 32), so when both quests are in the log
                            // only the earlier one gets the drop.
                            if (this.questIfEnemy(0, 3) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(301);
                                }
                            } else if (this.questIfEnemy(1, 5) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(302);
                                }
                            } else if (this.questIfEnemy(3, 6) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(304);
                                }
                            } else if (this.questIfEnemy(3, 7) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(305);
                                }
                            } else if (this.questIfEnemy(8, 8) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(306);
                                }
                            } else if (this.questIfEnemy(13, 13) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(307);
                                }
                            } else if (this.questIfEnemy(26, 27) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(309);
                                }
                            } else if (this.questIfEnemy(29, 28) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(310);
                                }
                            } else if (this.questIfEnemy(26, 32) != null) {
                                if (this.fight.won) {
                                    this.rewardItem(312);
                                }
                            } else if (this.findMatch(encodeArgs(10000, -1, -1, 1), 2) != null) {
                                if (this.fight.won) {
                                    this.rewardQuest(-1, 2);
                                } else {
                                    this.rewardQuest(-1, 2);
                                }
                            } else if (this.findMatch(encodeArgs(10001, -1, -1, 1), 9) != null) {
                                if (this.fight.won) {
                                    this.rewardQuest(-1, 9);
                                }
                            } else if (this.fight.hasEnemies(encodeArgs(10003, -1, -1, 1))) {
                                if (this.fight.won) {
                                    this.startScript(100030);
                                }
                            } else {
                                ItemId quest;
                                // Winning against 10003 with 10002 sets quest 10 to state 2, pays
                                // it out through finishQuest, starts script 11003 and sets flags
                                // 15 to 17.
                                if ((quest = this.findMatch(encodeArgs(10003, 10002, -1, 2), 10)) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 10);
                                        this.finishQuest(quest);
                                        this.startScript(11003);
                                        Actor.setFlag(15, (byte) 1);
                                        Actor.setFlag(16, (byte) 1);
                                        Actor.setFlag(17, (byte) 1);
                                    }
                                } else if (this.findMatch(encodeArgs(10019, -1, -1, 1), 11) != null) {
                                    // After the quest-11 battle the quest NPC is hidden, whatever
                                    // the outcome.
                                    this.npc.setShown(false);
                                } else if (this.findMatch(encodeArgs(10020, -1, -1, 1), 12) != null) {
                                    if (this.fight.won) {
                                        Actor.setFlag(18, (byte) 1);
                                        this.rewardQuest(-1, 12);
                                    }
                                } else if (this.findMatch(encodeArgs(10008, -1, -1, 1), 15) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 15);
                                    }
                                } else if (this.findMatch(encodeArgs(10005, -1, -1, 1), 16) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 16);
                                    }
                                } else if (this.findMatch(encodeArgs(10006, -1, -1, 1), 17) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 17);
                                    }
                                } else if (this.fight.hasEnemies(encodeArgs(19, 19, 19, 3)) && ((CollisionSide) this.screens[3]).getCurrentQuestId() == 22
                                        && ((CollisionSide) this.screens[3]).getActiveQuest() == null) {
                                    // For the group of three 19s on quest 22, a win starts script
                                    // 22000 and a loss sets quest 21's status to 2. The quest NPC
                                    // is hidden either way.
                                    if (this.fight.won) {
                                        this.startScript(22000);
                                    } else {
                                        this.screens[3].setQuestStatus(new ItemId(21), 2);
                                    }

                                    this.npc.setShown(false);
                                } else if (this.findMatch(encodeArgs(10099, -1, -1, 1), 18) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 18);
                                    }
                                } else if (this.findMatch(encodeArgs(10009, -1, -1, 1), 24) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 24);
                                    }
                                } else if (this.findMatch(encodeArgs(10018, -1, -1, 1), 25) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(-1, 25);
                                    }
                                } else if (this.findMatch(encodeArgs(26, -1, -1, 1), 32) != null) {
                                    if (this.fight.won) {
                                        this.rewardQuest(312, -1);
                                    }
                                } else if (this.findMatch(encodeArgs(10024, -1, -1, 1), 30) != null && this.fight.won) {
                                    this.startScript(30006);
                                }
                            }

                            // A musicTable value of -1 marks maps that use track 0 after a battle.
                            // All other maps get Actor.getMapMusic.
                            if (this.scene.musicTable[this.scene.getMapId()] == -1) {
                                this.musicPlayer.play(0, this.soundEnabled);
                            } else {
                                this.musicPlayer.play(Actor.getMapMusic(), this.soundEnabled);
                            }

                            System.gc();
                            this.syncItems();
                            this.fightResultPending = false;
                        }

                        ItemId quest11;
                        // Position scripts are checked on every map update, and only one chain per
                        // update. While quest 11 exists and its NPC has not appeared, reaching its
                        // spot shows NPC 100 at (200, 80) and starts script 11000. Otherwise,
                        // quest 18 unfinished in area 62, quest 21 not yet taken in area 38, or
                        // quest 29 unfinished in area 71 each stop the leader and start their
                        // script.
                        if ((quest11 = ((CollisionSide) this.screens[3]).getQuest(11)) != null) {
                            if (this.npc == null) {
                                if (quest11.isAt(this.scene.getMapId(), this.actors[0].getPixelX(), this.actors[0].getPixelY())) {
                                    this.npc = new Npc(100);
                                    this.npc.setShown(true);
                                    this.npc.setPosition(200, 80);
                                    this.startScript(11000);
                                }
                            }
                        } else {
                            ItemId quest18;
                            if ((quest18 = ((CollisionSide) this.screens[3]).getQuest(18)) != null) {
                                if (!quest18.isDone() && this.scene.isInArea(62)) {
                                    stopActor(this.actors[0]);
                                    this.startScript(18003);
                                }
                            } else if (((CollisionSide) this.screens[3]).getQuest(21) == null && ((CollisionSide) this.screens[3]).getCurrentQuestId() == 21) {
                                if (this.scene.isInArea(38)) {
                                    stopActor(this.actors[0]);
                                    this.startScript(20004);
                                }
                            } else {
                                ItemId quest29;
                                if ((quest29 = ((CollisionSide) this.screens[3]).getQuest(29)) != null && this.scene.isInArea(71) && !quest29.isDone()) {
                                    stopActor(this.actors[0]);
                                    this.startScript(29004);
                                }
                            }
                        }

                        this.updateTalk();
                        this.messageBox.update(this.frameCount);
                        break;
                    } catch (Exception e) {
                        System.out.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u0438\u0433\u0440\u044b");
                        e.printStackTrace();
                        break;
                    }
                case 40:
                    this.updateActors();
                    // State 40 updates the party and then every panel in a fixed order, opened or
                    // not. The skill animation goes last.
                    this.screens[3].update(this.frameCount);
                    this.screens[0].update(this.frameCount);
                    this.screens[2].update(this.frameCount);
                    if (this.shop != null) {
                        this.shop.update(this.frameCount);
                    }

                    this.screens[1].update(this.frameCount);
                    this.updateSkills();
                    break;
                case 60:
                    this.planeMap.update(this.frameCount);
                    break;
                case 80:
                    // While the battle runs, skills animate and the fight advances. Once it stops,
                    // the rest of this case runs only once, because it sets state to 30.
                    if (this.fight.isRunning()) {
                        this.updateSkills();
                        this.fight.update(this.frameCount);
                        break;
                    }
                    try {
                        // Actor.updateAll applies the battle to the party and the HUD selects the
                        // leader again. A failure here is printed so that the exit from battle
                        // still completes.
                        Actor.updateAll(this.scene);
                        if (this.messageBox != null) {
                            this.messageBox.selectActor(0);
                        }
                    } catch (Exception e) {
                        System.out.println("\u041d\u0435\u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u044b\u0439" + e);
                        e.printStackTrace();
                    }

                    this.scene.setEncounter(false);
                    // A scene animation trigger is re-armed only when animIndex is a valid index
                    // into triggers, its animation has not finished, and the map has no music of
                    // its own (musicTable -1).
                    if (this.scene.animations != null && this.scene.animIndex >= 0 && this.scene.animIndex < this.scene.triggers.length
                            && !this.scene.animations[this.scene.animIndex].isFinished() && this.scene.musicTable[this.scene.getMapId()] == -1) {
                        this.scene.triggers[this.scene.animIndex].setEnabled(true);
                    }

                    stopActor(this.actors[0]);
                    stopActor(this.actors[1]);
                    // fightResultPending hands the quest rewards to the next map update. Battles
                    // against 10022 and 10012 are settled right here instead: script 21000 starts
                    // unless isFled, or quest 29 is finished and script 30000 starts.
                    this.fightResultPending = true;
                    this.state = 30;
                    if (this.fight.hasEnemies(encodeArgs(10022, -1, -1, 1))) {
                        if (!this.fight.isFled()) {
                            this.startScript(21000);
                        }
                    } else {
                        ItemId quest;
                        if ((quest = this.findMatch(encodeArgs(10012, -1, -1, 1), 29)) != null && this.fight.won) {
                            this.rewardQuest(-1, 29);
                            this.finishQuest(quest);
                            this.startScript(30000);
                        }
                    }

                    this.scene.afterFight();
                    break;
                case 130:
                    try {
                        // During scripts only the leader and the talk panel are updated; followers
                        // stay where they are.
                        this.actors[0].update(this.scene);
                        this.updateTalk();
                        if (this.slideAnim.extended) {
                            switch (this.subState) {
                                default:
                                    break;
                            }
                        }
                        break;
                    } catch (Exception e) {
                        System.out.println("auto\u51fa\u9519\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                        e.printStackTrace();
                        break;
                    }
                default:
                    break;
            }

            ++this.frameCount;
        } catch (Exception e) {
            System.out.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0438\u0433\u0440\u044b");
            e.printStackTrace();
        }

        if (Runtime.getRuntime().freeMemory() < 100000L) {
            System.gc();
        }

        try {
            // A step that took 10 ms sleeps for 23 ms. A step that took 33 ms or more does not
            // sleep at all.
            if (System.currentTimeMillis() - this.lastUpdateTime < 33L) {
                Thread.sleep(33L - (System.currentTimeMillis() - this.lastUpdateTime));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a scripted talk. It stops the leader, hides the HUD and starts the talk panel on
     * TalkEvent(scriptId), then enters state 130 with subState 2. In that mode each fire press
     * checks the script id for its follow-up.
     */
    public final void startScript(int scriptId) {
        stopActor(this.actors[0]);
        this.messageBox.setHudVisible(false);
        this.talk.setActive(true);
        this.talk.start(new TalkEvent(scriptId));
        this.state = 130;
        this.subState = 2;
    }

    /**
     * The amount is the drop count of the battle just finished, so the same call can add a
     * different number of the item each time.
     */
    private void rewardItem(int itemId) {
        ((BackpackScreen) this.screens[0]).addItem(itemId, this.fight.getDropCount());
    }

    /**
     * With itemId -1 the quest goes straight to state 2. Otherwise the item is given, and the
     * quest goes to state 2 only when giveItem returns false.
     */
    private void rewardQuest(int itemId, int questId) {
        if (itemId == -1 || !((BackpackScreen) this.screens[0]).giveItem(itemId)) {
            ((CollisionSide) this.screens[3]).setQuestState(questId, 2);
        }
    }

    /**
     * Returns the quest only when it is in the log and the last battle had this single enemy id;
     * otherwise it returns null.
     */
    private ItemId questIfEnemy(int enemyId, int questId) {
        ItemId quest = ((CollisionSide) this.screens[3]).getQuest(questId);
        return this.fight.hasEnemy(enemyId) && quest != null ? quest : null;
    }

    /**
     * Same as questIfEnemy, but the battle is matched against a packed encodeArgs list through
     * hasEnemies.
     */
    public final ItemId findMatch(int[] enemies, int questId) {
        ItemId quest = ((CollisionSide) this.screens[3]).getQuest(questId);
        return this.fight.hasEnemies(enemies) && quest != null ? quest : null;
    }

    /**
     * Calls setFlags(false, false, false, false). Null actors are ignored, so empty follower slots
     * can be passed in.
     */
    private static void stopActor(Actor actor) {
        if (actor != null) {
            actor.setFlags(false, false, false, false);
        }
    }

    /**
     * Rebuilds the quest log's item list from scratch as a copy of the backpack, with the id and
     * amount of each slot. It is called after item use, after battles and when the quest log
     * opens.
     */
    private void syncItems() {
        ((CollisionSide) this.screens[3]).clearItems();
        for (int i = 0; i < ((BackpackScreen) this.screens[0]).getItemCount(); ++i) {
            ((CollisionSide) this.screens[3]).addItem(((BackpackScreen) this.screens[0]).getItemId(i), ((BackpackScreen) this.screens[0]).getItemAmount(i));
        }
    }

    /**
     * Draws a marker above each shown NPC. An NPC with flag 1 on a map that the plane map reports
     * unvisited gets mark 3. A solid NPC that lists the current quest gets its quest's state, with
     * states above 2 drawn as 1 (state 3 shows 1), or mark 0 when no quest is linked. Positions
     * use tileY as the column and tileX as the row, 16 pixels each, raised 16 pixels above the
     * tile.
     */
    private void drawQuestMarks(Graphics graphics) {
        if (this.scene.npcs != null) {
            for (int i = 0; i < this.scene.npcCount; ++i) {
                if (this.scene.npcs[i] != null && this.scene.npcs[i].isShown()) {
                    if (this.scene.npcs[i].hasFlag(1) && this.planeMap.isUnvisited(this.scene.getMapId())) {
                        this.messageBox.drawQuestMark(graphics, (this.scene.npcs[i].tileY << 4) + 4 - this.scene.x, (this.scene.npcs[i].tileX << 4) - 16 - this.scene.y, 3);
                    } else if (this.scene.npcs[i].solid) {
                        int currentQuestId = ((CollisionSide) this.screens[3]).getCurrentQuestId();
                        boolean found = false;
                        if (this.scene.npcs != null && this.scene.npcs[i] != null && this.scene.npcs[i].questIds != null) {
                            for (int j = 0; j < this.scene.npcs[i].questIds.length; j++) {
                                if (this.scene.npcs[i].questIds[j] == currentQuestId) {
                                    this.scene.npcs[i].questIndex = j;
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            ItemId quest;
                            if ((quest = ((CollisionSide) this.screens[3]).findQuestByNpc(this.scene.npcs[i].getId())) != null && quest.getNpcId() == this.scene.npcs[i].getId()) {
                                this.messageBox.drawQuestMark(graphics, (this.scene.npcs[i].tileY << 4) + 3 - this.scene.x, (this.scene.npcs[i].tileX << 4) - 16 - this.scene.y,
                                        quest.getState() > 2 ? 1 : quest.getState());
                            } else if (quest == null) {
                                this.messageBox.drawQuestMark(graphics, (this.scene.npcs[i].tileY << 4) + 3 - this.scene.x, (this.scene.npcs[i].tileX << 4) - 16 - this.scene.y, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateTalk() {
        if (this.talk != null) {
            this.talk.update(this.frameCount);
        }
    }

    /**
     * Follower 2 is updated only when follower 1 exists.
     */
    private void updateActors() {
        this.actors[0].update(this.scene);
        if (this.actors[1] != null) {
            this.actors[1].update(this.scene);
            if (this.actors[2] != null) {
                this.actors[2].update(this.scene);
            }
        }
    }

    private void updateSkills() {
        ((SkillPanel) this.screens[4]).animate(this.frameCount);
    }

    /**
     * Switches to the loading screen (state 20) with pendingState 80, resets loadProgress, stops
     * the music and loads the battle on a LevelLoader thread. Paint enters state 80 once loading
     * and the fade are done. The enemies array is usually idBuf, so the loader shares it and any
     * later encodeArgs call rewrites it.
     */
    private void startFight(int[] enemies, boolean unused) {
        this.fight = new FightManager(new int[]{10000}, false, this);
        loadProgress = 1;
        this.scene.prepareFight();
        this.state = 20;
        this.pendingState = 80;
        this.musicPlayer.setPlaying(false);
        System.gc();
        (new LevelLoader(this, enemies, true)).start();
        ((CollisionSide) this.screens[3]).beginFight();
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Adds one step and clamps at 30, the value paint waits for, so calls past 30 change nothing.
     * Starting from 1, 29 calls reach 30.
     */
    public static void advanceLoading() {
        ++loadProgress;
        if (loadProgress >= 30) {
            loadProgress = 30;
        }
    }

    /**
     * From the map it opens the role viewer together with the backpack: the viewer has the cursor,
     * and the backpack is unfocused in mode 10. When the viewer is already open, it closes both
     * and returns to the map; in any other case it does nothing.
     */
    private void toggleRoleViewer() {
        if (!this.screens[2].isActive() && this.state == 30) {
            this.deactivateScreens();
            this.state = 40;
            this.screens[2].setActive(true);
            this.screens[0].setActive(true);
            ((RoleViewer) this.screens[2]).setCursor(true);
            ((BackpackScreen) this.screens[0]).setMode((byte) 10);
            ((BackpackScreen) this.screens[0]).setFocused(false);
        } else if (this.screens[2].isActive()) {
            this.screens[2].setActive(false);
            this.screens[0].setActive(false);
            this.state = 30;
        }
    }

    /**
     * From the map it opens the skill panel for the actor selected in the HUD. In state 40 it
     * closes the panel only if the skill panel is the one that is open.
     */
    private void toggleSkillPanel() {
        if (this.state == 30) {
            this.deactivateScreens();
            this.state = 40;
            this.screens[4].setActive(true);
            ((SkillPanel) this.screens[4]).open(this.messageBox.getCurrentActor().skills);
        } else if (this.screens[4].isActive()) {
            this.screens[4].setActive(false);
            this.state = 30;
        }
    }

    /**
     * Drops the title menu and releases the HUD's resources.
     */
    static void clearMapView(GameScreen game) {
        game.titleMenu = null;
        if (game.messageBox != null) {
            game.messageBox.release();
        }
    }

    /**
     * Allocates three party slots, fills only the leader's, and raises loadProgress by 5 in total.
     */
    static void createActors(GameScreen game) {
        game.actors = new Actor[3];
        advanceLoading();
        game.actors[0] = new Actor(0, game);
        advanceLoading();
        advanceLoading();
        advanceLoading();
        advanceLoading();
    }

    /**
     * Builds the map with 16 and raises loadProgress by 2.
     */
    static void createScene(GameScreen game) {
        advanceLoading();
        game.scene = new CollisionVertical(16, game);
        advanceLoading();
    }

    static void createScreens(GameScreen game) {
        advanceLoading();
        // The slot order is fixed and relied on everywhere: 0 backpack, 1 follower screen, 2 role
        // viewer, 3 quest log (CollisionSide), 4 skill panel. The shop is kept outside the array.
        // This helper raises loadProgress by 9.
        game.screens = new BaseScreen2[5];
        advanceLoading();
        game.screens[0] = new BackpackScreen(game);
        advanceLoading();
        game.screens[1] = new FollowerScreen(game);
        advanceLoading();
        game.screens[2] = new RoleViewer(game);
        advanceLoading();
        game.screens[3] = new CollisionSide(game);
        advanceLoading();
        game.screens[4] = new SkillPanel(game);
        advanceLoading();
        game.shop = new ShopScreen(game);
        advanceLoading();
        advanceLoading();
    }

    static void createStateTable(GameScreen game) {
        advanceLoading();
        // Fills stateTable as {0, 10, 30}, matching the cases in handleRightMenu, and raises
        // loadProgress by 6.
        game.stateTable = new int[3];
        advanceLoading();
        game.stateTable[0] = 0;
        advanceLoading();
        game.stateTable[1] = 10;
        advanceLoading();
        advanceLoading();
        game.stateTable[2] = 30;
        advanceLoading();
    }

    static void createIntro(GameScreen game) {
        advanceLoading();
        game.intro = new IntroStory(game);
        advanceLoading();
    }

    static void createPlaneMap(GameScreen game) {
        advanceLoading();
        game.planeMap = new PlaneMapScreen(game);
        advanceLoading();
    }

    /**
     * Builds the player menu and raises loadProgress by 3.
     */
    static void createPlayerMenu(GameScreen game) {
        advanceLoading();
        advanceLoading();
        game.playerMenu = new PlayerMenu(game);
        advanceLoading();
    }

    static void restoreSave(GameScreen game) {
        // Applies the save to the party, scene, backpack, quest log and plane map, but only when
        // ready is true. Those objects must already exist when it runs.
        if (game.ready) {
            advanceLoading();
            game.saveManager.apply(game.actors, game.scene, (BackpackScreen) game.screens[0], (CollisionSide) game.screens[3], game.planeMap, game);
            advanceLoading();
        }
    }

    /**
     * The talk panel is built here. Together with the other helpers above, progress reaches at
     * least 31 raw steps, which advanceLoading clamps to 30.
     */
    static void createTalk(GameScreen game) {
        advanceLoading();
        game.talk = new TalkPanel(game);
        advanceLoading();
    }

    /**
     * Marks the loading fade as finished, so paint in state 20 can leave the loading screen once
     * progress reaches 30.
     */
    static void setFadeDone(GameScreen game, boolean done) {
        game.fadeDone = true;
    }

    /**
     * Starts a story page with no portrait, so the text begins at the top of the screen.
     */
    static void showText(GameScreen game, Image image, String text) {
        game.showStory(null, text);
    }

    static int getGameState(GameScreen game) {
        return game.state;
    }

    /**
     * Drops the story text. drawStory then draws only the background, portrait and labels, and its
     * timed end stops checking.
     */
    static void setEffectLayer(GameScreen game, EffectLayer effect) {
        game.effect = null;
    }

    /**
     * Drops the story portrait, so drawStory skips it.
     */
    static void setBackground(GameScreen game, Image image) {
        game.portrait = null;
    }

    static void clearCredits(GameScreen game) {
        game.releaseAll();
    }

    /**
     * Clears the overlay, so it no longer gets key releases, updates or drawing in state 130.
     */
    static void setCurrentScreen(GameScreen game, BaseScreen overlay) {
        game.overlay = null;
    }

    /**
     * Draws the story page with the given bottom corner labels; a null label is skipped.
     */
    static void drawMenuButtons(GameScreen game, Graphics graphics, String leftLabel, String rightLabel) {
        game.drawStory(graphics, leftLabel, rightLabel);
    }

    // 按地图编号选择背景音乐
    static int getMapMusic(GameScreen game) {
        // Maps a map id to a track number. Several maps share a track: 0 and 12 give 100, while 3,
        // 5, 9, 16, 22 and 33 give 101. Any map not listed gives 0.
        switch (game.scene.getMapId()) {
            case 0:
            case 12:
                return 100;
            case 1:
            case 13:
                return 105;
            case 3:
            case 5:
            case 9:
            case 16:
            case 22:
            case 33:
                return 101;
            case 6:
            case 15:
            case 25:
                return 102;
            case 26:
                return 107;
            case 29:
            case 32:
                return 104;
            case 35:
                return 103;
            case 37:
            case 40:
                return 106;
            case 42:
                return 108;
            default:
                return 0;
        }
    }
}
