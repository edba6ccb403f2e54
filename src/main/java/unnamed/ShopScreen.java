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

    protected boolean addToBag(Object g) {
        return inventory.add(g);
    }

    /**
     * 绘制商店界面。
     */
    public void renderBag(Graphics g) {
        // Nothing is drawn while the shop is closed. Later calls paint over earlier ones, so the
        // cursor, menu and hint end up on top of the grid and panels.
        if (active2) {
            drawBase(g);
            drawCount(g, 224, 146, Fonts.defaultFont);
            drawItemGrid(g, 4, 41, 30, 30);
            drawTopPanel(g);
            drawBottomPanel(g);
            drawCursor(g, 2, 39);
            drawSelectedMenu(g, 2, 39);
            drawHint(g, listPanel.scaleX(panelImage.getWidth()), listPanel.scaleY(panelImage.getHeight()));
        }
    }

    public final void loadItems(int itemIds[]) {
        if (inventory == null) {
            inventory = new ActionQueue();
        }
        // The queue is cleared before refilling, so repeated calls do not pile up items. A null
        // array leaves an empty inventory.
        inventory.clear();
        if (itemIds == null) {
            return;
        }
        for (int i = 0; i < itemIds.length; i++) {
            useOrAdd(itemIds[i]);
        }
    }

    /**
     * 布置物品列表面板和两个文本框。
     */
    protected final void layoutPanels(int w, int h) {
        // 定义列表面板的x,y坐标和宽、高
        listPanel = new Rect(w, h + 30, 182, 151);

        buyButton = EffectLayer.createTextBox();
        sellButton = EffectLayer.createTextBox();
        // Both boxes share x = w + 154 and are stacked at h + 38 and h + 57, so they move with the
        // origin passed in.
        buyButton.setLayout(w + 154, h + 38, 84, 17, 3, 0, 0xff0000, 0, Fonts.defaultFont, true, true);
        sellButton.setLayout(w + 154, h + 57, 84, 86, 1, 0, 0xff0000, 0, Fonts.defaultFont, true, true);
    }

    /**
     * The key is always reported as handled (true), even when the shop is closed or autoScroll is
     * off.
     */
    public boolean onConfirm() {
        if (active2) {
            if (autoScroll) {
                switch (state) {
                    case 0:
                        toggleState();
                        break;
                    case 1:
                        switch (menuMode) {
                            // Only menu mode 10 reacts to confirm in state 1; other modes ignore
                            // it.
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
                        advanceState();

                        break;
                }
            }
        }
        return true;
    }

    public boolean onDown() {
        if (active2) {
            hasStack();
        }
        return true;
    }

    public final boolean onUp() {
        if (active2) {
            if (autoScroll) {
                switch (state) {
                    case 0:
                        if (autoScroll) {
                            indexCounter.reset();
                            if (indexCounter.isCycling()) {
                                indexCounter.setValue(indexCounter.getMax());
                                gridCounter.rewind();
                                // If the new position is past the cursor's maximum, the counters
                                // are adjusted once more so the selection stays inside the slot
                                // range.
                                if (slotPos() > cursor.getMax() - 1) {
                                    if (gridCounter.getValue() > weightCounter.getMax() % cols - 1) {
                                        indexCounter.rewind();
                                    } else {
                                        indexCounter.setValue(indexCounter.getMax());
                                        gridCounter.rewind();
                                    }
                                }
                            }
                        }
                        updateIndex();
                        refreshInfo();
                        break;
                    case 1:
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

    protected void hasStack() {
        if (autoScroll) {
            switch (state) {
                case 0:
                    // On the last row autoScroll is switched off first, so the step below is
                    // skipped for this key press.
                    if (indexCounter.getValue() == rows - 1) {
                        setAutoScroll(false);
                    }
                    if (autoScroll) {
                        indexCounter.step();

                        // Past the last slot, the index goes back to its minimum. The grid counter
                        // resets if it is at its first value and advances otherwise.
                        if (slotPos() > cursor.getMax() - 1) {
                            if (gridCounter.isFirst()) {
                                indexCounter.setValue(indexCounter.getMin());
                                gridCounter.setValue(gridCounter.getMin());
                            } else {
                                indexCounter.setValue(indexCounter.getMin());
                                gridCounter.advance();
                            }
                        } else {
                            // 方便二维网格实现循环滚动的效果
                            if (indexCounter.isAtStart()) {
                                indexCounter.setValue(indexCounter.getMin());
                                gridCounter.advance();
                            }
                        }
                    }
                    updateIndex();
                    refreshInfo();
                    break;
                case 1:
                    // Blink is switched off only when it is on and the selected item is usable;
                    // every other case turns it on.
                    if (cursorBlinkOn && isSelectedUsable()) {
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
        // With the menu open, confirm closes it and returns to state 0. Otherwise the menu opens
        // (state 1) only when the cursor slot holds an item.
        if (menuOpen) {
            setState((byte) 0);
            setNavigable(true);
            setMenuOpen(false);
            setBlinkOn(true);
        } else {
            if (inventory.hasItem(cursor.getValue())) {
                setState((byte) 1);
                setMenuOpen(true);
            }
        }
    }

    /**
     * 绘制数量。
     */
    protected void drawCount(Graphics g, int mode, int TextY, Font fontObj) {
        // The count stays 0 unless the inventory, the cursor and the entry under the cursor all
        // exist. Entries must hold a GameItem.
        int count = 0;

        // 限制条件：当inventory（队列）和cursor（游标）不为空时才赋值
        if (inventory != null) {
            if (cursor != null) {
                if (inventory.getEntry(cursor.getValue()) != null) {
                    count = ((GameItem) inventory.getEntry(cursor.getValue()).item).getCount();
                }
            }
        }
        // x is always originX + 224; only the y position comes from the caller.
        TextBox.drawNumber(g, originX + 224, originY + TextY, 0x18, count);
    }

    public void setOpen(boolean value) {
        active2 = value;
        if (value) {
            loadBackground("/ResPackManage/grid.png");
            loadBackpackImage("/ResShopManage/shop.png");
            loadMenu("/ResShopManage/buttonShop.png");
            loadNumberImage();

            // 背包绘制区域左上角在手机屏幕上的坐标位置
            originX = 0;
            originY = 0;
            // 二维网格状定义
            cols = 5;
            rows = 4;
            colCount = cols;
            visibleRows = rows;
            // A 5 x 4 grid gives 20 slots, all visible at once.
            slotCount = cols * rows;

            initCounters(slotCount);
            createGrid(weightCounter.getMax());
            layoutPanels(originX, originY);
            System.gc();
        } else {
            // Closing drops the inventory and menu. loadItems recreates the queue because it
            // checks for null.
            releaseResources();
            inventory = null;
            shopMenu = null;
            System.gc();
        }
    }
}
