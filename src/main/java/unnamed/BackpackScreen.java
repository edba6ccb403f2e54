/*
 * Runs a grid-style backpack screen that stores game items in an ActionQueue, lets the player move
 * a selection over them with keys, and draws the grid, item details, equipped bags and money
 * total. Carrying capacity comes from the bags held in the equipment slots, and computeGrid turns
 * that capacity into rows, columns and the cursors that navigation and drawing share. Key presses
 * go through a small state machine: state 0 moves over the grid, state 1 shows a two-button menu
 * on the selected cell, and state 2 takes an amount for a stacked item. Callers read the result
 * through getSelectedItem, getAmount and the money methods. setActive(true) loads the images and
 * rebuilds the cursors, and it must run before drawing or navigating, because setActive(false)
 * releases them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackpackScreen extends BaseScreen2
{
	/**
	 * Holds the backpack items in slots numbered row * cols + col. Its capacity follows the
	 * current carrying weight, and its total is used as the money amount.
	 */
	protected ActionQueue queue = null; 
	private Image bgImage = null;
	private Image gridCellImage = null;
	protected Cursor rowCursor = null;//展示出来的行游标
	protected Cursor colCursor = null;//展示出来的列游标
	/**
	 * Counts how many grid rows are scrolled out of view above the visible window, so the real row
	 * of the selection is rowCursor plus scrollCursor.
	 */
	protected Cursor scrollCursor = null;
	/**
	 * Value is the selected queue slot; its max equals the capacity, so any computed index at or
	 * beyond the max is an empty area that navigation wraps away from.
	 */
	protected Cursor indexCursor = null;
	/**
	 * Set only by computeGrid; cols can be smaller than colCount when the whole capacity fits in
	 * one row.
	 */
	protected int cols = 0;
	protected int rows = 0;
	protected int colCount = 0;
	protected int visibleRows = 0;
	/**
	 * Its max is the current capacity. draw also uses its value as a running cell counter.
	 */
	protected Cursor weightCounter = null;
	protected int slotCount = 0;
	private BackgroundItem slots[] = null;
	private SpriteSheet menuBox = null;
	protected SpriteSheet shopMenu = null;
	/**
	 * While the menu is open, true means the first menu button is highlighted and false means the
	 * second one is.
	 */
	protected boolean cursorBlinkOn = true;
	private boolean refreshPending = false;
	/**
	 * 0 means moving over the grid, 1 means the cell menu is open, and 2 means choosing an amount
	 * for a stack.
	 */
	protected byte state = 0;//操作状态
	/**
	 * 10 draws the bag menu from menuBox and 20 draws the shop menu from shopMenu.
	 */
	protected byte menuMode = 10;
	protected boolean active = false;
	protected boolean focused = false;
	private boolean firstRun = true;
	protected Rect viewRect = null;
	protected Image counterIcon = null;
	/**
	 * Holds the amount used by stack operations such as consumeAt, sellSelected and getAmount;
	 * pressKey also limits typed input by its max.
	 */
	protected Cursor selector = new Cursor(1,21,1);
	/**
	 * Keeps the amount taken by the last getAmount until addMoney uses it once.
	 */
	private int pendingCount = 1;
	private int input = 0;//数字键输入的数量
	private FrameTimer timer = null;
	/**
	 * Set whenever an add finds the queue full; draw then shows a timed notice and clears it.
	 */
	private boolean fullNotice = false;;
	protected EffectLayer topPanel = null;
	protected EffectLayer bottomPanel = null;
	protected GameScreen game = null;
	private Rect clipRect = null;
	
	public BackpackScreen()
	{
		
	}
	
	/**
	 * Uses a fixed five-column layout with four visible rows and four equipment slots, and puts
	 * the item found for id 166 in the first slot to set the starting capacity.
	 */
	public BackpackScreen(GameScreen g)
	{
		int columns = 5;
		int maxRows = 4;
		int slotNum = 4;
		int bagId = 166;
		game = g;
		colCount = columns;
		visibleRows = maxRows;
		slotCount = slotNum;
		//>=1个装备栏时,初始化装备栏
		if(slotCount != 0)
		{
			slots = new BackgroundItem[slotCount];
			if(slots != null && slots.length>0)
			{
				slots[0] = (BackgroundItem)findItem(bagId);
				if(slots[0] != null)
				{
					initWeight(slots[0].getWeight());//游标置为当前装备的负重值
				}
			}
		}
		// weightCounter exists at this point only when findItem returned a bag for slot 0, because
		// initWeight is the only code that creates it here.
		initQueue(weightCounter.getMax());//初始背包队列容量至当前负重量
		System.gc();
	}
	
	/**
	 * Places the visible grid area 30 pixels below the screen top, and puts the name panel and the
	 * description panel to the right of the grid.
	 */
	protected void layout(int x,int y)
	{
		viewRect = new Rect(x,y + 30,182,151);
		clipRect = new Rect();
		//initial  text box
		topPanel.configure(x + 154,y + 30,84,18,3,0,0xff0000,0,Fonts.defaultFont,true,true);
		bottomPanel.configure(x + 154,y + 50,84,65,1,0,0xff0000,0,Fonts.defaultFont,true,true);
	}
	
	protected final  void initQueue(int maxItems)
	{
		queue = new ActionQueue(maxItems);
		// The money total starts at 15 for every new queue.
		queue.setTotal(15);
	}
	
	private void equip(BackgroundItem i)//装备
	{
		if(i != null)
		{
			// Adds the bag's weight to the capacity and rebuilds the grid from it. For example,
			// capacity 10 plus a bag of weight 5 gives 15, which is 3 rows of 5.
			weightCounter.setMax(weightCounter.getMax() + i.getWeight());//负重值累加,更新游标初值
			computeGrid(weightCounter.getMax());//用游标计算背包各项值
			queue.setCapacity(weightCounter.getMax());//更新队列容量至当前负重
		}
	}
	
	protected final void initWeight(int weight)
	{
		weightCounter = new Cursor(0,weight,0);
		computeGrid(weight);//用游标计算背包各项值
	}
	
	/**
	 * Turns a capacity into a row count (x) and a column count (y). For example, 12 with 5 columns
	 * gives 12 % 5 = 2, so rows = 12 / 5 + 1 = 3 and cols = 5; 3 gives 1 row of 3; 0 gives an
	 * empty grid.
	 */
	protected final void computeGrid(int weightVal)
	{
		int x,y;
		x = 0;
		y = 0;
		if(weightVal>0 && colCount>0)
		{
			if(weightVal <= colCount)
			{
				//单行摆放满足负重值
				x = 1;
				y = weightVal;
			}
			else
			{
				//多行摆放满足
				if(weightVal%colCount != 0)
				{
					x = weightVal/colCount + 1;
				}
				else
				{
					x = weightVal/colCount;
				}
				y = colCount;
			}
		}
		cols = y;
		rows = x;
		// The scroll range depends on how far the rows go beyond the visible window, and all four
		// cursors are replaced, so any earlier selection is lost.
		scrollCursor = new Cursor(0,rows-visibleRows+1,0);
		rowCursor = new Cursor(0,visibleRows,0);
		colCursor = new Cursor(0,colCount,0);
		indexCursor = new Cursor(0,weightVal,0);
	}
	
	protected final void loadCounterIcon()
	{
		try
		{
			counterIcon = Image.createImage("/ResPackManage/resnum.png");
		}
		catch(IOException e)
		{
			System.out.println("接受输入面板加载出错");
			e.printStackTrace();
		}
	}
	
	protected final void loadGridImage(String resPath)
	{
		try
		{
			gridCellImage = Image.createImage(resPath);
		}
		catch(IOException e)
		{
			System.out.println("背包格子图加载失败" + e);
		}
	}
	
	protected final void loadMenuBox(String resPath)
	{
		try
		{
			menuBox = new SpriteSheet(Image.createImage(resPath),2,2,1);
		}
		catch(IOException e)
		{
			System.out.println("初始化小菜单" + e);
		}
		menuBox.setColumn(1);
	}
	
	/**
	 * Besides loading the image, this sizes the screen to the background image.
	 */
	protected final void loadBackground(String resPath)
	{
		try
		{
			bgImage = Image.createImage(resPath);
		}
		catch(IOException e)
		{
			System.out.println("初始化背包背景资源图" + e);
		}
		//自适应大小
		width = bgImage.getWidth();
		height = bgImage.getHeight();
	}
	
	public final void setMode(byte menu)
	{
		menuMode = menu;
	}
	
	public final void setSelling(boolean firstRun)
	{
		this.firstRun = firstRun;
	}
	
	protected final boolean isSelectedStackable()
	{
		GameItem item = ((GameItem)queue.slot(indexCursor.getValue()).value);
		return item.isStackable();
	}
	
	private boolean selectedHasMultiple()
	{
		GameItem item = ((GameItem)queue.slot(indexCursor.getValue()).value);
		if(item.getCount() > 1)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isFull()
	{
		return queue.isFull();
	}
	
	/**
	 * Fills the two text panels from the selected slot when the screen is enabled and that slot
	 * holds an item. Otherwise it clears them. It returns true only when an item was shown.
	 */
	protected final boolean refreshInfo()
	{
		if(enabled)
		{
			if(indexCursor != null && queue.hasItem(indexCursor.getValue()))
			{
				return showItemInfo(((GameItem)queue.slot(indexCursor.getValue()).value));
			}
			if(topPanel != null)
			{
				topPanel.setItem(null);
			}
			if(bottomPanel != null)
			{
				bottomPanel.setItem(null);
			}
		}
		return false;
	}
	
	/**
	 * Shows the item's name and description in the item's colour, and resets the amount selector
	 * so each newly shown item starts from the selector minimum.
	 */
	private boolean showItemInfo(GameItem item)
	{
		if(item != null)
		{
			int color = item.getColor();
			String top = null;
			String description = null;
			top = item.getName();
			if(top != null && topPanel != null)
			{
				topPanel.setItem(top,color);//set effect layer
			}
			description = item.getDescription();//set effect layer
			if(description != null && bottomPanel != null)
			{
				bottomPanel.setItem(description,color);
			}
			resetSelector();
			System.gc();
			return true;
		}
		if(topPanel != null)
		{
			topPanel.setItem(null);//clear
		}
		if(bottomPanel != null)
		{
			bottomPanel.setItem(null);//clear
		}
		return false;
	}
	
	/**
	 * Runs the highlighted menu action. The first button on a kind 0 item opens the screen at
	 * index 2 while it is inactive and firstRun is false. The second button consumes the selector
	 * amount from the slot. Either way the menu closes and state returns to 0. When no menu is
	 * open, this opens one on an occupied cell.
	 */
	private void confirmSelection()
	{
		int r = 0;
		int roleScreen = 2;
		if(active)
		{
			if(cursorBlinkOn && ((GameItem)queue.slot(indexCursor.getValue()).value).getKind() == 0
					&& !game.screens[roleScreen].isActive() && !firstRun)
			{
				game.screens[roleScreen].setActive(true);
				firstRun = true;
			}
			if(!cursorBlinkOn)
			{
				consumeSelectorAt(indexCursor.getValue());//状态发生改变,重刷
				refreshInfo();//重刷面板数据
			}
			state = (byte)r;//左右操作
			// Takes effect only while the first button is highlighted, so a second-button confirm
			// never hands the item to getSelectedItem.
			setRefreshPending(true);
			resetActive();//non-active cursorBlink
			return;
		}
		if(queue.hasItem(indexCursor.getValue()))
		{
			state = (byte)1;//操作面板
			active = true;
		}
	}
	
	protected final void resetActive()
	{
		active = false;
		cursorBlinkOn = true;
	}
	
	protected final void toggleActive()//状态停顿
	{
		if(active)
		{
			state = (byte)0;
			active = false;
			return;
		}
		if(queue.hasItem(indexCursor.getValue()))
		{
			state = (byte)1;
			active = true;
		}
	}
	
	/**
	 * Ignores the request while cursorBlinkOn is false.
	 */
	protected final void setRefreshPending(boolean pending)
	{
		if(cursorBlinkOn)
		{
			refreshPending = pending;
		}
	}
	
	public final int getSelectedIndex()
	{
		return indexCursor.getValue();
	}
	
	/**
	 * Hands out the selected item only when a first-button confirm set refreshPending. Items of
	 * kind 3 are moved into the equipment slots instead, and the method then returns null. A bag
	 * that it replaces, or one that is no heavier than any equipped bag, goes back into the
	 * backpack.
	 */
	public final GameItem getSelectedItem()
	{
		GameItem old = null;
		BackgroundItem bag = null;
		int bagKind = 3;
		if(refreshPending)
		{
			setRefreshPending(false);//未选中
			if(((GameItem)queue.slot(indexCursor.getValue()).value).isKind(bagKind))
			{
				bag = ((BackgroundItem)queue.slot(indexCursor.getValue()).value);//select current
				consumeSelectorAt(indexCursor.getValue());//从背包中移除,以补充装备栏
				// An empty equipment slot takes the bag first, before any weight comparison.
				for(int i=0;i<slots.length;i++)//loop equipments cells
				{
					//if get a null cell
					if(slots[i] == null)
					{
						slots[i] = bag;//装备
						equip(slots[i]);
						sortSlots();
						return null;//stop method
					}
				}
				//若装备栏全满,则比较负重值,选择保留负重值较高的装备
				for(int i=0;i<slots.length;i++)//loop equipments cells
				{
					if(bag.getWeight() > slots[i].getWeight())
					{
						old = slots[i];//换下已装备的装备
						if(old != null)
						{
							// The old weight is taken off before equip adds the new one. For
							// example, capacity 20 with old 5 and new 8 gives 15 and then 23.
							weightCounter.setMax(weightCounter.getMax() - old.getWeight());//负重值累减
							computeGrid(weightCounter.getMax());
							queue.setCapacity(weightCounter.getMax());
						}
						slots[i] = bag;
						equip(slots[i]);
						queue.add(old);//换下的装备放回背包
						sortSlots();
						return null;
					}
				}
				queue.add(bag);//无可替换的装备栏,放回背包
				return null;
			}
			return (GameItem)queue.slot(indexCursor.getValue()).value;
		}
		return null;
	}
	
	/**
	 * Stores the selector value for a later addMoney, then resets the selector for the next item.
	 */
	public final int getAmount()
	{
		pendingCount = selector.getValue();
		resetSelector();
		return pendingCount;
	}
	
	/**
	 * The first pass moves empty slots to the end and the second orders bags by weight, heaviest
	 * first. For example, [null, A(3), null, B(5)] becomes [A, B, null, null] and then [B, A,
	 * null, null].
	 */
	private void sortSlots()
	{
		BackgroundItem value = null;
		for(int i=0;i<slots.length;i++)
		{
			for(int j=0;j<slots.length-i-1;j++)
			{
				if(slots[j] == null)
				{
					value = slots[j];
					slots[j] = slots[j+1];
					slots[j+1] = value;
				}
			}
		}
		for(int i=0;i<slots.length;i++)
		{
			for(int j=0;j<slots.length-i-1;j++)
			{
				if(slots[j] == null || slots[j+1] == null)
				{
					break;
				}
				if(slots[j].getWeight() < slots[j+1].getWeight())
				{
					value = slots[j];
					slots[j] = slots[j+1];
					slots[j+1] = value;
				}
			}
		}
	}
	
	protected final void setMenuOpen(boolean active)
	{
		this.active = active;
	}
	
	protected final void setBlinkOn(boolean blinkOn)
	{
		cursorBlinkOn = blinkOn;
	}
	
	protected final void setState(byte stateVal)
	{
		state = stateVal;
	}
	
	public final void setMoney(int count)
	{
		queue.setTotal(count);
	}
	
	
	/**
	 * Returns the money total, not a number of items.
	 */
	public int getCount()
	{
		return queue.getTotal();
	}
	
	/**
	 * The money credited is unitValue * min(selector, count). For example, unit 30, selector 4 and
	 * count 3 gives 90.
	 */
	public void sellSelected()
	{
		int amount = 0;
		int count = 0;
		count = ((GameItem)queue.slot(indexCursor.getValue()).value).getCount();
		if(selector.getValue() < count)
		{
			amount = selector.getValue();
		}
		else
		{
			amount = count;
		}
		amount = ((GameItem)queue.slot(indexCursor.getValue()).value).getUnitValue() * amount;
		queue.addTotal(amount);
	}
	
	public void spendMoney(int amount)
	{
		queue.reduceTotal(amount);
	}
	
	
	protected final void updateIndex()
	{
		int index = computeIndex();
		indexCursor.setValue(index);
	}
	
	/**
	 * Maps the visible position to a queue slot. For example, row 1, scroll 2, col 3 and cols 5
	 * give (1 + 2) * 5 + 3 = 18.
	 */
	protected final int computeIndex()
	{
		return ( rowCursor.getValue() + + scrollCursor.getValue() ) * cols + colCursor.getValue() ;
	}
	
	public final void setFocused(boolean focused)
	{
		this.focused = focused;
		if(focused)
		{
			refreshInfo();//非活跃有设置启用自动选择
		}
	}
	
	public final boolean isCursorActive()
	{
		return focused;
	}
	
	/**
	 * Splits a slot number into row and column. scroll gets the part of index / cols that
	 * rowCursor does not hold, so row plus scroll still equals the item's row.
	 */
	public final void setCursorIndex(int index)
	{
		rowCursor.setValue((index / cols));
		colCursor.setValue((index % cols));
		scrollCursor.setValue(index / cols - rowCursor.getValue());
		updateIndex();
		if(focused)
		{
			refreshInfo();//非活跃同样操作
		}
	}
	
	/**
	 * Moves one cell right and continues on the next row at the end of a row. It scrolls when the
	 * bottom visible row is passed, and returns to the top-left cell when the move goes beyond the
	 * last slot the capacity allows.
	 */
	private void moveRight()
	{
		if(focused)
		{
			colCursor.stepForward();
			if(colCursor.isPastMax())
			{
				if(rowCursor.getValue() == (visibleRows - 1))
				{
					if( rowCursor.getValue() + scrollCursor.getValue() < rows - 1)
					{
						colCursor.setValue(colCursor.getMin());
						rowCursor.setValue(visibleRows - 1);
						scrollCursor.increase();
					}
					else
					{
						if( rowCursor.getValue() + scrollCursor.getValue() == rows - 1)
						{
							if(computeIndex() >= indexCursor.getMax())
							{
								rowCursor.setValue(rowCursor.getMin());
								colCursor.setValue(colCursor.getMin());
								scrollCursor.setValue(scrollCursor.getMin());
							}
						}
					}
				}
				else
				{
					colCursor.setValue(colCursor.getMin());
					rowCursor.next();
				}
			}
			if(computeIndex() >= indexCursor.getMax())
			{
				rowCursor.setValue(rowCursor.getMin());
				colCursor.setValue(colCursor.getMin());
				scrollCursor.setValue(scrollCursor.getMin());
			}
		}
		updateIndex();
	}
	
	/**
	 * Moves one cell left and continues on the row above at the start of a row. From the first
	 * cell it jumps to the last slot: capacity 12 with 5 columns gives row 11 / 5 = 2 and column
	 * 11 % 5 = 1.
	 */
	private void moveLeft()
	{
		if(focused)
		{
			colCursor.stepBack();
			if(colCursor.isPastMin())
			{
				if(rowCursor.getValue() == 0)
				{
					if(rowCursor.getValue() + scrollCursor.getValue() > 0)
					{
						colCursor.setValue(colCursor.getMax());
						rowCursor.setValue(rowCursor.getMin());
						scrollCursor.decrease();
					}
					else
					{
						if(rowCursor.getValue() + scrollCursor.getValue() == 0)
						{
							//末尾-光标点
							rowCursor.setValue((indexCursor.getMax() - 1) / cols);
							colCursor.setValue((indexCursor.getMax() - 1) % cols);
							scrollCursor.setValue(scrollCursor.getMax());
						}
					}
				}
				else
				{
					colCursor.setValue(colCursor.getMax());
					rowCursor.previous();
				}
			}
		}
		updateIndex();
	}
	
	protected final void drawTopPanel(Graphics g)
	{
		if(topPanel != null)
		{
			topPanel.paint(g,false);
			if(game.frameCount % 3 == 0)//update every third frame
			{
				topPanel.update(1, 0L);
			}
		}
	}
	
	public final void drawBottomPanel(Graphics g)
	{
		if(bottomPanel != null)
		{
			bottomPanel.paint(g,false);
			if(game.frameCount % 3 == 0)//update every third frame
			{
				bottomPanel.update(1, 0L);
			}
		}
	}
	
	protected void drawTotal(Graphics g,int x,int y,Font font)
	{
		int totalX = 224;
		int anchor = Graphics.TOP | Graphics.RIGHT;
		// Draws the money total right-aligned at 224 pixels from the screen's left edge and at the
		// given y.
		TextBox.drawNumber(g,posX + totalX, posY + y, anchor, queue.getTotal());
	}
	
	protected final void drawSelection(Graphics g,int x,int y)
	{
		if(focused && gridCellImage != null)
		{
			int w = gridCellImage.getWidth() - 1;
			int h = gridCellImage.getHeight() - 1;
			// w is one less than the cell width, so col * (w + 1) steps by whole cells, and the
			// frame drawn is one pixel smaller than a cell.
			int cursorX = posX + colCursor.getValue()*(w + 1) + 2;
			int cursorY = posY + rowCursor.getValue()*(h + 1) + y;
			SpriteSheet.draw(g,cursorX,cursorY,w,h);
		}
	}
	
	/**
	 * Draws the two-button menu to the right of the selected cell. drawMenuButtons paints the
	 * first button and returns its height, and the second button is painted below it.
	 */
	protected final void drawMenu(Graphics g,int x,int y)
	{
		if(active)
		{
			int buttonHeight = 0;
			int cellWidth = gridCellImage.getWidth() ;
			int cursorX = posX + colCursor.getValue() * cellWidth + 2;
			int cursorY = posY + rowCursor.getValue() * gridCellImage.getHeight() + y;
			switch(menuMode)
			{
				case 10: buttonHeight = drawMenuButtons(g,cellWidth,cursorX,cursorY,menuBox); menuBox.paint(g, cursorX+cellWidth, cursorY + buttonHeight); return;
				case 20: buttonHeight = drawMenuButtons(g,cellWidth,cursorX,cursorY,shopMenu); shopMenu.paint(g, cursorX+cellWidth, cursorY + buttonHeight); return;
				default: return;
			}
		}
	}
	
	/**
	 * Swaps sprite columns by cursorBlinkOn so exactly one of the two buttons looks highlighted.
	 * It leaves frame 1 selected for the caller to paint.
	 */
	private int drawMenuButtons(Graphics g,int cellWidth,int cellX,int cellY,SpriteSheet menu)
	{
		int val = menu.getCellHeight();
		if(cursorBlinkOn)
		{
			menu.setColumn(1);//激活单个
		}
		else
		{
			menu.setColumn(0);//未选中
		}
		
		menu.setFrameIndex(0);
		menu.paint(g, cellX + cellWidth, cellY);
		
		if(cursorBlinkOn)
		{
			menu.setColumn(0);//激活序列
		}
		else
		{
			menu.setColumn(1);
		}
		menu.setFrameIndex(1);
		return val;
	}
	
	protected final void drawBackground(Graphics g)
	{
		g.drawImage(bgImage, posX, posY, 0);
	}
	
	/**
	 * Returns the count of the first slot with that id, not a sum over several stacks.
	 */
	public final int countItem(int itemCode)
	{
		GameItem gItem = null;
		for(int i = 0; i < queue.size(); i++)
		{
			if(queue.hasItem(i))
			{
				gItem = ((GameItem)queue.slot(i).value);
				if(gItem.getId() == itemCode)
				{
					return gItem.getCount();
				}
			}
		}
		return 0;
	}
	
	public final int getItemAmount(int slotNo)
	{
		if(queue.hasItem(slotNo))
		{
			GameItem gItem = ((GameItem)queue.slot(slotNo).value);
			return gItem.getCount();
		}
		return 0;
	}
	
	public final int getItemCount()
	{
		return queue.size();
	}
	
	public final int getItemId(int slotNo)
	{
		GameItem gItem = ((GameItem)queue.slot(slotNo).value);
		return gItem.getId();
	}
	
	public final GameItem getItemAt(int slotNo)
	{
		return (GameItem)queue.slot(slotNo).value;
	}
	
	/**
	 * Draws every grid row and shifts each one up by the scrolled rows, so the clip set in draw
	 * hides rows outside the window.
	 */
	protected final void drawItems(Graphics g,int x,int y,int w,int h)
	{
		int offX = 4;
		if(!queue.isEmpty())
		{
			for(int i = 0; i < rows; i++)
			{
				for(int j = 0; j < cols; j++)
				{
					if(queue.hasItem(i * cols + j))
					{
						((Drawable)queue.slot(i * cols + j).value).draw
						(g,posX + j * w + offX, posY + i * h + y - scrollCursor.getValue() * h);
						int itemNumCtrX = posX + j * w + offX + w - 3;
						int itemNumCtrY = posY + i * h + y + h - 3 - scrollCursor.getValue() * h ;
						//GameItem 的数量显示
						if(((GameItem)queue.slot(i * cols + j).value).isStackable())
						{
							// 40 equals Graphics.RIGHT | Graphics.BOTTOM, so the count is anchored
							// near the cell's lower-right corner.
							TextBox.drawNumber(g,itemNumCtrX,itemNumCtrY,40,
							((GameItem)queue.slot(i * cols + j).value).getCount());
						}
					}
				}
			}
		}
	}
	
	/**
	 * For non-stackable items, stackItems already stores findItem(id), so `in` itself is stored only
	 * when it is stackable and has no existing stack.
	 */
	public final boolean addItem(Object in)
	{
		GameItem item;
		if(in != null && ((fullNotice = queue.isFull()) == false))
		{
			item = (GameItem)in;
			if(stackItems(item.getId(),1))
			{
				return true;
			}
			return putItem(in);
		}
		return false;
	}
	
	/**
	 * When the queue is full, this enables the screen so that draw can show the full-backpack
	 * notice, and returns false.
	 */
	public final boolean giveItem(int id)
	{
		if(queue != null)
		{
			fullNotice = queue.isFull();
		}
		if(fullNotice)
		{
			setActive(true);
			return false;
		}
		return addItem(id, 1);
	}
	
	/**
	 * Ignores ids below 1, ids that findItem cannot resolve, and adds into a full queue. It first
	 * tries to grow existing stacks.
	 */
	public final boolean addItem(int typeCode,int count)
	{
		if(typeCode >= 1 && findItem(typeCode) != null && (fullNotice = queue.isFull()) == false)
		{
			if(stackItems(typeCode, count))
			{
				return true;
			}
			putItem(findItem(typeCode));
			// Stacks count - 1 more units onto the item just added. For count 1 this is 0, so the
			// loop in stackItems runs zero times and returns true.
			if(stackItems(typeCode, count - 1))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	public final void clearGrid()
	{
		queue.clear();
	}
	
	/**
	 * Requires an item in the slot, because it reads the slot's value without checking.
	 */
	private boolean isStackOf(int slot,int eid)
	{
		if(((GameItem)queue.slot(slot).value).getId() == eid && ((GameItem)queue.slot(slot).value).isStackable())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Adds count units onto existing stacks of eid, at most 20 per stack. When the current slot
	 * is full or is not such a stack, the index moves on and loopCount-- retries the same unit
	 * there. At the end of the queue, a fresh item from findItem(eid) is added and the loop
	 * continues on the last slot. Returns false only for a stackable id that has no stack yet. A
	 * non-stackable id is stored here as a new item.
	 */
	private boolean stackItems(int eid,int count)
	{
		for(int i = 0; i < queue.size(); i++)
		{
			if(queue.hasItem(i) && isStackOf(i,eid))
			{
				loop :
				for(int loopCount = 0; loopCount < count; loopCount++)
				{
					// Each stack holds at most 20 units; a full stack makes the loop move on to
					// the next slot.
					if(queue.hasItem(i) && isStackOf(i,eid) && ((GameItem)queue.slot(i).value).getCount() < 20)
					{
						((GameItem)queue.slot(i).value).addCount(1);
					}
					else
					{
						i++;
						if(i >= queue.size())
						{
							if(putItem(findItem(eid)))
							{
								// Points at the item just added; continue advances loopCount
								// without calling addCount for this unit.
								i = queue.size() - 1;
								continue loop;
							}
							return true;
						}
						loopCount--;
					}
				}
				return true;
			}
		}
		if(findItem(eid).isStackable() == false)
		{
			return putItem(findItem(eid));
		}
		return false;
	}
	
	/**
	 * Shows a pickup message before the add, even if the queue then refuses it.
	 */
	protected boolean putItem(Object item)
	{
		if(game != null && game.messageBox != null && item != null)
		{
			game.messageBox.showMessage("获得物品:" + ((GameItem)item).getName());
		}
		return queue.add(item);
	}
	
	/**
	 * A stack loses min(amount, count) units and its slot is emptied when none remain. For
	 * example, count 7 and amount 10 remove all 7 and free the slot. A non-stackable item is
	 * removed whole, and the result is true only when refreshInfo then shows an item at the
	 * selected index.
	 */
	private boolean consumeAt(int index,int amount )
	{
		int count;
		if(((GameItem)queue.slot(index).value).isStackable())
		{
			count = ((GameItem)queue.slot(index).value).getCount();
			((GameItem)queue.slot(index).value).removeCount((amount >=count)?count:amount);
			if((count = ((GameItem)queue.slot(index).value).getCount()) <= 0)
			{
				queue.remove(index);
			}
			refreshInfo();
			resetSelector();
			return true;
		}
		if(queue.remove(index) && refreshInfo())
		{
			return true;
		}
		return false;
	}
	
	public final boolean consumeSelectorAt(int index)
	{
		return consumeAt(index,selector.getValue());
	}
	
	private void resetSelector()
	{
		if(selector != null)
		{
			selector.setValue(selector.getMin());
			resetInput();//initial selector
		}
	}
	
	/**
	 * Uses the selected slot and the current selector amount, and does nothing when the slot is
	 * empty.
	 */
	public final boolean removeSelected()
	{
		boolean filled = false;
		int id = 0;
		if(indexCursor != null)
		{
			id = indexCursor.getValue();
			filled = queue.hasItem(id);
		}
		if(filled)
		{
			return consumeAt(id,selector.getValue());
		}
		return false;
	}
	
	/**
	 * Takes from the first slot with that id only, so amounts larger than that stack are not
	 * carried over to other stacks.
	 */
	public final boolean removeItem(int eid,int amount)
	{
		for(int index = 0;index < queue.size(); index++)
		{
			if(queue.hasItem(index) && ((GameItem)queue.slot(index).value).getId() == eid)
			{
				return consumeAt(index,amount);
			}
		}
		return false;
	}
	
	public final boolean putItemAt(Object item,int slot)
	{
		if(item != null)
		{
			return queue.put(slot, item);
		}
		return false;
	}
	
	public final boolean putItem(Object item,int slot)
	{
		return putItemAt(item, slot);
	}
	
	/**
	 * Saves the current clip, draws the grid cells and items inside viewRect, and restores the
	 * clip before drawing the panels, the equipment slots, the menu and the amount counter outside
	 * it.
	 */
	public void draw(Graphics g)
	{
		if(enabled)
		{
			drawBackground(g);
			//裁剪区域保存
			clipRect.x = g.getClipX();
			clipRect.y = g.getClipY();
			clipRect.width = g.getClipWidth();
			clipRect.height = g.getClipHeight();
			//显示区域设置
			g.setClip(viewRect.x,viewRect.y,viewRect.width,viewRect.height);
			//格子区刷新
			int offY = 30;
			int offX = 2;
			int w = gridCellImage.getWidth();
			int h = gridCellImage.getHeight();
			grid:
			for(int row = 0; row < rows; row++)
			{
				for(int col = 0; col < cols; col++)
				{
					g.drawImage(gridCellImage,posX + col * w + offX, posY + row * h + offY - scrollCursor.getValue() * h,0);
					// The grid stops once weightCounter reaches its max; the value goes back to 0
					// so the next frame counts again from the start.
					if(weightCounter.isAtMax())
					{
						weightCounter.setValue(0);
						break grid;
					}
					weightCounter.increase();
				}
			}
			//选中区
			drawItems(g,4,32,gridCellImage.getWidth(),gridCellImage.getHeight());
			drawSelection(g,offX,offY);
			g.setClip(clipRect.x,clipRect.y,clipRect.width,clipRect.height);
			
			//负重值及重量显示
			int weightNumX = 224;
			int weightNumy = 119;
			drawTotal(g,weightNumX,weightNumy,Fonts.defaultFont);
			//装备栏
			int slotX = 219;
			int slotY = 132;
			int space = 4;
			// Slots are drawn from right to left. With a 16-pixel icon the x offsets are 219, 199,
			// 179, so the heaviest bag is rightmost.
			if(slotCount != 0)
			{
				int iconWidth = slots[0].getIconWidth();
				for(int i = 0; i < slots.length; i++)
				{
					if(slots[i] != null)
					{
						slots[i].drawIcon(g,this.posX + slotX, this.posY + slotY);
						slotX = slotX - (iconWidth + space);
					}
				}
			}
			//提示栏
			drawTopPanel(g);
			drawBottomPanel(g);
			//上菜单栏
			drawMenu(g,2,30);
			//上菜单数量选择
			drawCounter(g,viewRect.centerX(counterIcon.getWidth()),viewRect.centerY(counterIcon.getHeight()));
			//满栏提示
			if(fullNotice)
			{
				if(timer.isRunning())
				{
					TextBox.drawLabelBox(g,"背包已满",this.posX+width/2,this.posY+height/2,Fonts.defaultFont,0xff8c00,0);
				}
				else
				{
					timer.start(3000L);
				}
				if(timer.isDone())
				{
					fullNotice = false;
				}
			}
		}
	}
	
	/**
	 * Digits are used only in state 2, where they set the selector to the typed amount.
	 */
	public final void onNumberKey(int key)
	{
		switch(state)
		{
			case 0:
				return;
			case 1:
				return;
			case 2:
				pressKey(key);
				selector.setValue(nextValue());
			default:
				break;
		}
	}
	
	/**
	 * Appends the digit to the typed amount, and starts again from the digit when the amount
	 * passes the selector's range.
	 */
	private void pressKey(int key)
	{
		// For example, with selector max 21: 1 then 5 gives 15, and a further 3 gives 153, which
		// is at least 21, so the input becomes 3.
		input = input * 10 + key;
		if(input >= selector.getMax())
		{
			input = key;
		}
	}
	
	private int nextValue()
	{
		return input;
	}
	
	private void resetInput()
	{
		input = 0;
	}
	
	/**
	 * Draws the amount panel with the selector value and a frame around it, only in state 2.
	 */
	protected final void drawCounter(Graphics g,int drawPX,int drawPY)
	{
		int offX = 31;
		int offY = 19;
		switch(state)
		{
			case 0:
				return;
			case 1:
				return;
			case 2:
				if(counterIcon != null)
				{
					g.drawImage(counterIcon,drawPX, drawPY,0);
					TextBox.drawNumber(g,drawPX + offX,drawPY + offY,40,selector.getValue());
					//背包物品操纵选择框,绘制四周四个角
					SpriteSheet.draw(g,drawPX-1,drawPY-1,counterIcon.getWidth()+1,counterIcon.getHeight()+1);
				}
			default:
				break;
		}
	
	}
	
	/**
	 * In state 0 the selection goes down the current column, scrolling past the visible window. It
	 * moves to the top of the next column past the last row or past the capacity. In state 1 it
	 * switches the highlighted button and in state 2 it raises the amount.
	 */
	public boolean pressDown()//down
	{
		if(enabled)
		{
			if(focused)
			{
				switch(state)
				{
					case 0:
						rowCursor.stepForward();
						if(rowCursor.isPastMax())
						{
							// Rows remain below the window, so the view scrolls and the selection
							// stays on the bottom visible row.
							if(rowCursor.getValue() + scrollCursor.getValue() < rows)
							{
								rowCursor.setValue((visibleRows - 1));
								scrollCursor.stepForward();//downOff
							}
							else
							{
								if(rowCursor.getValue() + scrollCursor.getValue() == rows)
								{
									rowCursor.setValue(rowCursor.getMin());
									colCursor.next();
									scrollCursor.setValue(scrollCursor.getMin());
								}
							}
						}
						if(computeIndex() >= indexCursor.getMax())
						{
							rowCursor.setValue(rowCursor.getMin());
							colCursor.next();
							scrollCursor.setValue(scrollCursor.getMin());
						}
						updateIndex();
						refreshInfo();//单个选取时刷新面板
						break;
					case 1:
						if(cursorBlinkOn)
						{
							cursorBlinkOn = false;
						}
						else
						{
							cursorBlinkOn = true;
						}
						break;
					case 2:
						if(selector != null)
						{
							selector.increase();
						}
					default:
						break;
				}
				
				
			}
		}
		return true;
	}
	
	/**
	 * Mirrors pressDown. At the top of a column it wraps to the bottom of the previous column, and
	 * while firstRun is true, pressing up on the top row also removes focus from the grid.
	 */
	public boolean pressUp()//up
	{
		if(this.enabled)
		{
			if(focused)
			{
				switch(state)
				{
					case 0:
						// Focus is dropped before the move, so the rest of this press still
						// changes the cursors.
						if(firstRun && (rowCursor.getValue() + scrollCursor.getValue() == 0) && rowCursor.getValue() == 0 )
						{
							setFocused(false);//退出自动化
						}
						rowCursor.stepBack();
						if(rowCursor.isPastMin())
						{
							if(rowCursor.getValue() + scrollCursor.getValue() >= 0)
							{
								rowCursor.setValue(0);
								scrollCursor.decrease();
							}
							else
							{
								if(rowCursor.getValue() + scrollCursor.getValue() == -1)
								{
									rowCursor.setValue(rowCursor.getMax());
									colCursor.previous();
									scrollCursor.setValue(scrollCursor.getMax());
									//若选中空格,轮转到底端最进右列物品
									if(computeIndex() >= indexCursor.getMax())
									{
										rowCursor.stepBack();
									}
								}
							}
						}
						updateIndex();
						refreshInfo();//刷新面板数据
						break;
					case 1:
						if(cursorBlinkOn)
						{
							cursorBlinkOn = false;
						}
						else
						{
							cursorBlinkOn = true;
						}
						break;
					case 2:
						if(selector != null)
						{
							selector.decrease();
						}
					default:
						break;
				}
			}
		}
		return true;
	}
	
	/**
	 * In state 0 this opens the menu on an occupied cell. In state 1 a stack of more than one unit
	 * goes to amount entry first, in the bag menu only for the second button and in the shop menu
	 * for both. Otherwise, and in state 2, the action is confirmed.
	 */
	public boolean pressFire()//action
	{
		if(enabled)
		{
			if(focused)
			{
				switch(state)
				{
					case 0:
						toggleActive();//开启被选格子操作
						
						break;
					case 1:
						switch(menuMode)
						{
							case 10:
								if(cursorBlinkOn == false)
								{
									if(isSelectedStackable() && selectedHasMultiple())
									{
										state = 2;
									}
									else
									{
										confirmSelection();//EditGrid
									}
								}
								else
								{
									confirmSelection();//EditGrid
								}
								break;
							case 20:
								if(isSelectedStackable() && selectedHasMultiple())
								{
									state = 2;
								}
								else
								{
									confirmSelection();//EditGrid
								}
						}
						break;
					case 2:
						confirmSelection();//EditGrid
						break;
					default: break;
					
				}
			}
		}
		return true;
	}
	
	/**
	 * In state 1 the selection moves and the menu closes; in state 2 amount entry is cancelled
	 * without moving.
	 */
	public final boolean pressLeft()//left
	{
		if(enabled)
		{
			if(focused)
			{
				switch(state)
				{
					case 0:
						moveLeft();
						refreshInfo();
						break;
					case 1:
						moveLeft();
						state = 0;//lc
						resetActive();
						refreshInfo();
						break;
					case 2:
						state = 0;//lc
						resetActive();
						break;
					default: break;
				}
			}
		}
		return true;
	}
	
	public final boolean pressRight()//right
	{
		if(enabled)
		{
			if(focused)
			{
				switch(state)
				{
					case 0:
						moveRight();
						refreshInfo();
						break;
					case 1:
						
						moveRight();
						state = 0;//lc
						resetActive();
						refreshInfo();
						break;
					case 2:
						state = 0;//lc
						resetActive();
						break;
					default: break;
				}
			}
		}
		return true;
	}
	
	
	
	public final void update(long cmd)
	{
		
	}
	
	/**
	 * Enabling creates the panels and the timer, loads the images, and rebuilds the grid cursors
	 * from the current capacity. It then centres the screen horizontally at the bottom of the game
	 * screen. Disabling resets focus, menu and state and releases those resources.
	 */
	public void setActive(boolean enabled)
	{
		this.enabled = enabled;
		if(this.enabled)
		{
			timer = new FrameTimer();
			topPanel = EffectLayer.create();
			bottomPanel = EffectLayer.create();
			try
			{
				loadBackground("/ResPackManage/backpack.png");
				loadGridImage("/ResPackManage/grid.png");
				loadMenuBox("/ResPackManage/packbutton.png");
				try
				{
					shopMenu = new SpriteSheet(Image.createImage("/ResPackManage/packbuttonShop.png"),2,2,1);
				}
				catch(IOException e)
				{
					System.out.println("小菜单加载失败" + e);
				}
				shopMenu.setColumn(1);
			}
			catch(Exception e)
			{
				System.out.println("加载背包资源图出错" + e);
				e.printStackTrace();
			}
			loadCounterIcon();
			// The cursors are rebuilt here because release sets them to null when the screen is
			// disabled.
			computeGrid(weightCounter.getMax());//recompute the grid from the weight
			//自适应大小
			width = bgImage.getWidth();
			height = bgImage.getHeight();
			//自适应屏幕中央底端
			posX = (game.width - width) / 2;
			posY = game.height - bgImage.getHeight();
			layout(posX,posY);//indicate effectPane pos and size
			//刷新价格面板数据
			refreshInfo();
		}
		else
		{
			focused = false;
			firstRun = true;
			resetActive();//initial active status
			menuMode = 10;
			state = 0;
			release();//释放所有numbers
		}
	}
	
	public boolean isActive()
	{
		return enabled;
	}
	
	/**
	 * Toggles the screen on or off and returns the new enabled flag.
	 */
	public final boolean confirm()
	{
		setActive(!enabled);
		return enabled;
	}
	
	/**
	 * pendingCount holds the amount returned by the last getAmount. It is used once here,
	 * then goes back to 1.
	 */
	public void addMoney(int money)
	{
		queue.addTotal(pendingCount * money);
		pendingCount = 1;
	}
	
	public final boolean hasTotal()
	{
		if(queue.getTotal() > 0)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isIdle()
	{
		if(state == 0)
		{
			return true;
		}
		return false;
	}
	
	public final void showItem(GameItem item)
	{
		showItemInfo(item);
	}
	
	/**
	 * After this, navigation and drawing need setActive(true) again, because the cursors, images
	 * and panels are all null.
	 */
	protected final void release()
	{
		timer = null;
		topPanel = null;
		bottomPanel = null;
		bgImage = null;
		counterIcon = null;
		scrollCursor = null;
		rowCursor = null;
		colCursor = null;
		indexCursor = null;
		viewRect = null;
	}
	
}
