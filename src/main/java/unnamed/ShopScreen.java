/*
 * Turns the backpack grid into a shop. setShop fills the shared item queue from a list of item
 * ids, and setActive(true) loads shop images and sets up a 5 by 4 grid whose list and two text
 * panels are placed by layoutPanels. Key presses drive a small state machine inherited from the
 * backpack: state 0 moves the grid cursors, state 1 is the item menu with a blinking cursor, and
 * state 2 forwards keys to selector. Closing the shop releases its resources and drops the queue,
 * which setShop recreates when needed.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Содержит методы для отображения и взаимодействия с виртуальным магазином.
 */
public class ShopScreen extends BackpackScreen {

    public ShopScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * Puts the given object straight into the queue and reports the result of queue.add.
     */
    protected boolean putItem(Object item) {
        return queue.add(item);
    }

    /**
     * 绘制商店界面。
     */
    public void draw(Graphics g) {
        // The panels and the selection are drawn after the items so they sit on top; nothing is
        // drawn while enabled is false.
        if (enabled) {
            drawBackground(g);
            drawCount(g, 224, 146, Fonts.defaultFont);
            drawItems(g, 4, 41, 30, 30);
            drawTopPanel(g);
            drawBottomPanel(g);
            drawSelection(g, 2, 39);
            drawMenu(g, 2, 39);
            drawCounter(g, viewRect.scaleX(counterIcon.getWidth()), viewRect.scaleY(counterIcon.getHeight()));
        }
    }

    public final void setShop(int itemIds[]) {
        // The queue may be null after the shop was closed, so it is created here before clearing;
        // a null id list leaves the shop empty.
        if (queue == null) {
            queue = new ActionQueue();
        }
        queue.clear();
        if (itemIds == null) {
            return;
        }
        // Each id is turned into an item by the inherited giveItem, in list order.
        for (int i = 0; i < itemIds.length; i++) {
            giveItem(itemIds[i]);
        }
    }

    /**
     * 布置物品列表面板和两个文本框。
     */
    protected final void layoutPanels(int w, int h) {
        // 定义列表面板的x,y坐标和宽、高
        viewRect = new Rect(w, h + 30, 182, 151);

        topPanel = EffectLayer.createTextBox();
        bottomPanel = EffectLayer.createTextBox();
        // Both panels share x = w + 154 and width 84. With w and h at 0 the list spans (0, 30) to
        // (182, 181), the top box spans y 38 to 55, and the bottom box starts two pixels lower at
        // 57 and is 86 tall.
        topPanel.setLayout(w + 154, h + 38, 84, 17, 3, 0, 0xff0000, 0, Fonts.defaultFont, true, true);
        bottomPanel.setLayout(w + 154, h + 57, 84, 86, 1, 0, 0xff0000, 0, Fonts.defaultFont, true, true);
    }

    /**
     * The key is always reported as handled (true), even when the shop is closed or focused is
     * off.
     */
    public boolean pressFire() {
        if (enabled) {
            if (focused) {
                switch (state) {
                    // State 0: fire toggles active, which later decides what advanceState does.
                    case 0:
                        toggleActive();
                        break;
                    case 1:
                        // In state 1 only menu mode 10 reacts: with the cursor blink on, fire
                        // moves to state 2; otherwise it leaves the menu through advanceState.
                        switch (menuMode) {
                            case 10:
                                if (cursorBlinkOn) {
                                    setState((byte) 2);
                                } else {
                                    advanceState();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // State 2: fire finishes through advanceState.
                        advanceState();

                        break;
                }
            }
        }
        return true;
    }

    public boolean pressDown() {
        if (enabled) {
            // Focus is checked inside moveDown, so only enabled is tested here; the press counts
            // as handled either way.
            moveDown();
        }
        return true;
    }

    public final boolean pressUp() {
        if (enabled) {
            if (focused) {
                switch (state) {
                    case 0:
                        if (focused) {
                            // Moving up past the first row wraps to the last row and rewinds the
                            // column. If that cell lies past the last item, the row cursor is
                            // rewound when the column is beyond the filled part of the last row:
                            // with a weight maximum of 12 and 5 columns, that means any column
                            // above 1.
                            rowCursor.stepBack();
                            if (rowCursor.isPastMin()) {
                                rowCursor.setValue(rowCursor.getMax());
                                colCursor.rewind();
                                if (computeIndex() > indexCursor.getMax() - 1) {
                                    if (colCursor.getValue() > weightCounter.getMax() % cols - 1) {
                                        rowCursor.rewind();
                                    } else {
                                        rowCursor.setValue(rowCursor.getMax());
                                        colCursor.rewind();
                                    }
                                }
                            }
                        }
                        updateIndex();
                        refreshInfo();
                        break;
                    case 1:
                        // State 1: up only flips the blink flag.
                        if (cursorBlinkOn) {
                            setBlinkOn(false);
                        } else {
                            setBlinkOn(true);
                        }
                        break;
                    case 2:
                        if (selector != null) {
                            selector.moveUp();
                        }
                }
            }
        }
        return true;
    }

    protected void moveDown() {
        if (focused) {
            switch (state) {
                case 0:
                    // On the last row focused is switched off first, so the step below is
                    // skipped for this key press.
                    if (rowCursor.getValue() == rows - 1) {
                        setFocused(false);
                    }
                    if (focused) {
                        rowCursor.step();

                        // If stepping down lands past the last item, the row returns to its
                        // minimum and the column either resets (when on the first column) or
                        // advances.
                        if (computeIndex() > indexCursor.getMax() - 1) {
                            if (colCursor.isFirst()) {
                                rowCursor.setValue(rowCursor.getMin());
                                colCursor.setValue(colCursor.getMin());
                            } else {
                                rowCursor.setValue(rowCursor.getMin());
                                colCursor.advance();
                            }
                        } else {
                            // 方便二维网格实现循环滚动的效果
                            if (rowCursor.isAtStart()) {
                                rowCursor.setValue(rowCursor.getMin());
                                colCursor.advance();
                            }
                        }
                    }
                    updateIndex();
                    refreshInfo();
                    break;
                case 1:
                    // Blink is switched off only when it is on and the selected item is stackable;
                    // every other case turns it on.
                    if (cursorBlinkOn && isSelectedStackable()) {
                        setBlinkOn(false);
                    } else {
                        setBlinkOn(true);
                    }
                    break;
                case 2:
                    if (selector != null) {
                        selector.moveDown();
                    }
                    break;
            }
        }
    }

    private void advanceState() {
        // When active is set, fire returns to the grid in state 0, closes the menu, turns blink on
        // and asks for a refresh. Otherwise the menu opens in state 1 only if the queue holds an
        // item at the current index.
        if (active) {
            setState((byte) 0);
            setRefreshPending(true);
            setMenuOpen(false);
            setBlinkOn(true);
        } else {
            if (queue.hasItem(indexCursor.getValue())) {
                setState((byte) 1);
                setMenuOpen(true);
            }
        }
    }

    /**
     * 绘制数量。
     */
    protected void drawCount(Graphics g, int x, int textY, Font font) {
        int count = 0;

        // 限制条件：当inventory（队列）和cursor（游标）不为空时才赋值
        if (queue != null) {
            if (indexCursor != null) {
                // The entry's value is cast to GameItem, so each queued value must be one for its
                // count to be drawn.
                if (queue.getEntry(indexCursor.getValue()) != null) {
                    count = ((GameItem) queue.getEntry(indexCursor.getValue()).value).getCount();
                }
            }
        }
        // x is always posX + 224; only the y position comes from the caller.
        TextBox.drawNumber(g, posX + 224, posY + textY, 0x18, count);
    }

    public void setActive(boolean value) {
        enabled = value;
        if (value) {
            loadGridImage("/ResPackManage/grid.png");
            loadBackground("/ResShopManage/shop.png");
            loadMenuBox("/ResShopManage/buttonShop.png");
            loadCounterIcon();

            // 背包绘制区域左上角在手机屏幕上的坐标位置
            posX = 0;
            posY = 0;
            // 二维网格状定义
            cols = 5;
            rows = 4;
            colCount = cols;
            visibleRows = rows;
            slotCount = cols * rows;

            initWeight(slotCount);
            computeGrid(weightCounter.getMax());
            // The panels are placed relative to posX and posY, so those must be set before this
            // call.
            layoutPanels(posX, posY);
            System.gc();
        } else {
            // Closing drops the inventory and menu. setShop recreates the queue because it
            // checks for null.
            release();
            queue = null;
            shopMenu = null;
            System.gc();
        }
    }
}
