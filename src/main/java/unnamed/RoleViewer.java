/*
 * Runs an equipment panel for the actor picked by messageBox.getActorIndex(): six slots in two
 * groups of three, a cursor over them, a two-option popup, and left and right buttons.
 * setActive(true) loads the images, allocates the slots and cursor, and fills the slots from the
 * actor's equipped ids. setActive(false) writes the ids back and drops everything. Slot changes
 * reach the actor through equipItem, unequipItem and setEquippedIds. Cursor moves in pressUp and
 * pressDown end with refreshPanel, so the backpack screen shows the item under the cursor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoleViewer extends BaseScreen2
{
	private int state                  = 0;
	/**
	 * This is the slot chosen for unequipping in pressFire; -1 means no slot is chosen, and
	 * takeUnequipped sets it back to -1.
	 */
	private int selectedSlot           = -1;
	private SpriteSheet smallMenu      = null;
	private Cursor cursor              = null;
	private Image backImage            = null;
	private Image buttonImage          = null;
	private GameItem[] slots           = null;
	/**
	 * Tracks which of the two popup options has focus; up and down flip it while state is 1.
	 */
	private boolean firstOptionFocused = true;
	private boolean menuOpen           = false;
	/**
	 * This cursor flag is separate from visible. pressDown on the last slot of a group clears it,
	 * and most key handlers then do nothing.
	 */
	private boolean active             = true;
	private GameScreen game            = null;
	/**
	 * Each button flag is cleared by its press handler and set again by its release handler, so
	 * that button's image is hidden between press and release.
	 */
	private boolean showLeftButton     = true;
	private boolean showRightButton    = true;

	public RoleViewer(GameScreen game)
	{
		this.game   = game;
	}

	/**
	 * Returns false while slots is null, which is the case before the first setActive(true) and
	 * after setActive(false).
	 */
	public final boolean isSlotFilled(int slotId)
	{
		if (this.slots != null && this.slots[slotId] != null)
			return true;
		return false;
	}

	public final boolean equalsSlot(Object slot)
	{
		return false;
	}

	/**
	 * Puts the item into its own slot and returns the item it replaced, or null. If the slot was
	 * already filled, the replaced item is first unequipped on the actor. The new item is then
	 * equipped, and its id is stored for that slot. A null item changes nothing. slots must
	 * already be allocated.
	 */
	public final GameItem equip(GameItem item)
	{
		GameItem previousItem = null;

		if (item != null)
		{
			if (this.slots[item.getSlot()] == null)
				this.slots[item.getSlot()] = item;
			else
			{
				previousItem = this.slots[item.getSlot()];
				unequipSlot(previousItem.getSlot());
				this.slots[item.getSlot()] = item;
			}
			int idx = item.getSlot();

			if (this.slots[idx] != null)
				this.game.actors[this.game.messageBox.getActorIndex()].equipItem(this.slots[idx]);
			this.game.actors[this.game.messageBox.getActorIndex()].setEquippedId(item.getSlot(), item.getItemId());
		}
		return previousItem;
	}

	/**
	 * Writes the six slot ids to the actor, using -1 for empty slots; an item with id 12 in slot 0
	 * alone gives {12,-1,-1,-1,-1,-1}.
	 */
	private void saveSlots()
	{
		if (this.slots == null)
			return;
		int[] itemTypes = new int[this.slots.length];

		for (int i = 0; i < this.slots.length; i++)
		{
			if (this.slots[i] != null)
				itemTypes[i] = this.slots[i].getItemId();
			else
				itemTypes[i] = -1;
		}
		this.game.actors[this.game.messageBox.getActorIndex()].setEquippedIds(itemTypes);
	}

	/**
	 * refreshPanel runs only when the cursor is turned on.
	 */
	public final void setCursor(boolean active)
	{
		this.active = active;
		if (this.active)
			refreshPanel();
	}

	public final boolean isCursorActive()
	{
		return this.active;
	}

	/**
	 * The cursor always jumps to 5, the last slot of the second group, whatever key is passed.
	 */
	public final void setCursorIndex(int key)
	{
		this.cursor.setValue(5);
		if (this.active)
			refreshPanel();
	}

	/**
	 * slots must have room for every equipped id, which is why setActive allocates it first.
	 */
	private void loadSlots()
	{
		int[] itemTypes = this.game.actors[this.game.messageBox.getActorIndex()].getEquippedIds();

		for (int i = 0; i < itemTypes.length; i++)
			this.slots[i] = findItem(itemTypes[i]);
	}

	/**
	 * The menu opens only on a non-empty slot. In state 1, confirming while the second option is
	 * focused records the slot for takeUnequipped.
	 */
	public final boolean pressFire()
	{
		// Input counts only when the panel is shown and holds the cursor; true is returned in
		// every case.
		if (this.visible && this.active)
			switch (this.state)
			{
			case 0:
				if (this.menuOpen)
				{
					this.state     = 0;
					this.menuOpen  = false;
				}
				else
					if (!isSlotEmpty())
					{
						this.state     = 1;
						this.menuOpen  = true;
					}
				break;
			case 1:
				if (this.menuOpen)
				{
					// Only the second option records a slot; the first option just closes the
					// popup.
					if (!this.firstOptionFocused)
						this.selectedSlot = this.cursor.getValue();
					this.state = 0;
					this.menuOpen = false;
					this.firstOptionFocused = true;
				}
				else
					if (!isSlotEmpty())
					{
						this.state = 1;
						this.menuOpen = true;
					}
				break;
			}
		return true;
	}

	public final boolean pressLeft()
	{
		if (this.visible && this.active)
			this.showLeftButton = false;
		return true;
	}

	public final boolean pressRight()
	{
		if (this.visible && this.active)
			this.showRightButton = false;
		return true;
	}

	/**
	 * In state 0 the cursor moves to the previous slot. In state 1 the two options swap focus, so
	 * up and down act alike there.
	 */
	public final boolean pressUp()
	{
		if (this.visible && this.active)
		{
			switch (this.state)
			{
			case 0:
				if (this.active)
					this.cursor.selectPrevious();
				break;
			case 1:
				if (this.firstOptionFocused)
					this.firstOptionFocused = false;
				else
					this.firstOptionFocused = true;
				break;
			}
			refreshPanel();
		}
		return true;
	}

	public final boolean pressDown()
	{
		if (this.visible && this.active)
		{
			switch (this.state)
			{
			// Cursor values 2 and 5 are the last slot of each group; down there gives up the
			// cursor.
			case 0:
				if (this.active)
					if ((this.cursor.getValue() == 2) || (this.cursor.getValue() == 5))
						setCursor(false);
					else
						this.cursor.selectNext();
				break;
			case 1:
				if (this.firstOptionFocused)
					this.firstOptionFocused = false;
				else
					this.firstOptionFocused = true;
				break;
			}
			refreshPanel();
		}
		return true;
	}

	/**
	 * saveSlots and loadSlots both find the actor through messageBox.getActorIndex(), so saving
	 * must come before messageBox.refresh() and loading after it.
	 */
	public final void onRightReleased()
	{
		if (this.visible && this.active)
		{
			saveSlots();
			this.game.messageBox.refresh();
			loadSlots();
			refreshPanel();
			this.showRightButton = true;
		}
	}

	/**
	 * Runs the same sequence as onRightReleased but restores the left button, and refreshPanel
	 * runs twice.
	 */
	public final void onLeftReleased()
	{
		if (this.visible && this.active)
		{
			saveSlots();
			this.game.messageBox.refresh();
			loadSlots();
			refreshPanel();
			this.showLeftButton = true;
			refreshPanel();
		}
	}

	/**
	 * screens[0] must be a BackpackScreen.
	 */
	private void refreshPanel()
	{
		// These guards cover calls made before setActive(true) has allocated the cursor and slots,
		// or while the panel is hidden.
		if ((!this.visible) || (this.game == null) || (this.game.screens == null) || (this.cursor == null) || (this.slots == null))
			return;
		((BackpackScreen)this.game.screens[0]).showItem(this.slots[this.cursor.getValue()]);
	}

	/**
	 * Unequips and empties the slot recorded by pressFire and returns its item id, or -1 when no
	 * slot is recorded.
	 */
	public final int takeUnequipped()
	{
		if (this.selectedSlot > -1)
		{
			int itemId = this.slots[this.selectedSlot].getItemId();
			unequipSlot(this.selectedSlot);
			// Clearing the slot after unequipSlot makes the next saveSlots write -1 for it, not
			// the old id.
			this.slots[this.selectedSlot] = null;
			this.selectedSlot = -1;
			return itemId;
		}
		return -1;
	}

	/**
	 * Only pressFire calls this, under its visible check, so slots and cursor exist when it runs.
	 */
	private boolean isSlotEmpty()
	{
		if (this.slots[this.cursor.getValue()] == null)
			return true;
		return false;
	}

	/**
	 * While the panel is shown, advances the selected actor's animation for its current action.
	 * When updateAnimation returns true, that same action is restarted.
	 */
	public final void update(long elapsedTime)
	{
		if (this.visible)
			if (this.game.actors[this.game.messageBox.getActorIndex()].updateAnimation(this.game.actors[this.game.messageBox.getActorIndex()].currentAction, elapsedTime, true, this.game.actors[this.game.messageBox.getActorIndex()].motion.direction))
				this.game.actors[this.game.messageBox.getActorIndex()].restartAnimation(this.game.actors[this.game.messageBox.getActorIndex()].currentAction);
	}

	/**
	 * selectedGroup picks the group (x step 119) and selectedSlotInGroup the slot within it (y step 36),
	 * matching i*3+j in drawContents. Slot 4 gives group 1, slot 1, at x+163, y+40.
	 */
	private int selectedGroup()
	{
		return this.cursor.getValue() / 3;
	}

	private int selectedSlotInGroup()
	{
		return this.cursor.getValue() % 3;
	}

	public final void draw(Graphics g)
	{
		if (!this.visible)
			return;

		switch (this.state)
		{
		case 0:
			drawContents(g);
			break;
		case 1:
			drawContents(g);

			// The popup sits 30 pixels right of the selected slot's box. The second option is one
			// cell height below the first. Cursor 2 gives group 0, slot 2, box at x+44, y+76, so
			// the options appear at x+74.
			int posX = this.x + selectedGroup() * 119 + 44;
			int posY = this.y + selectedSlotInGroup() * 36 + 4;
			int optionHeight = this.smallMenu.getCellHeight();

			// the focused option uses the other column of the sprite sheet
			if (this.firstOptionFocused)
				this.smallMenu.setColumn(1);
			else
				this.smallMenu.setColumn(0);
			this.smallMenu.setFrameIndex(0);
			this.smallMenu.paint(g, posX + 30, posY);
			if (this.firstOptionFocused)
				this.smallMenu.setColumn(0);
			else
				this.smallMenu.setColumn(1);
			this.smallMenu.setFrameIndex(1);
			this.smallMenu.paint(g, posX + 30, posY + optionHeight);
		}
	}

	/**
	 * Draws the background, the two buttons, the actor at x+119, y+99, the six slot items, and the
	 * actor's name and stats. The cursor box is drawn last, only while the cursor is active.
	 */
	private void drawContents(Graphics g)
	{
		int posX = this.x;
		int posY = this.y;

		g.drawImage(this.backImage, posX, posY, 0);

		if (this.showLeftButton)
			g.drawImage(this.buttonImage, posX + 13, posY + 44, 0);
		if (this.showRightButton)
			g.drawRegion(this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), 2, posX + 203, posY + 44, 0);

		posX = this.x + 119;
		posY = this.y + 104;

		this.game.actors[this.game.messageBox.getActorIndex()].draw(g, posX, posY - 5, this.game.actors[this.game.messageBox.getActorIndex()].motion.action, this.game.actors[this.game.messageBox.getActorIndex()].motion.frame, this.game.actors[this.game.messageBox.getActorIndex()].motion.direction, this.game.actors[this.game.messageBox.getActorIndex()].motion.transform);

		// Slot i*3+j is drawn 3 pixels right of and 3 below its highlight box, so slot 5 appears
		// at x+166, y+79.
		if (this.slots != null)
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 3; j++)
					if (this.slots[i * 3 + j] != null)
						this.slots[i * 3 + j].draw(g, this.x + i * 119 + 44 + 3, this.y + j * 36 + 7);

		if (this.game.actors[this.game.messageBox.getActorIndex()] != null)
			TextBox.drawOutlinedString(g, this.game.actors[this.game.messageBox.getActorIndex()].getName(), 117, 3, 16747520, 0, 17);

		if (this.game.messageBox.getCurrentActor() != null)
		{
			TextBox.drawNumber(g, 78, 137, 0, this.game.messageBox.getCurrentActor().getLevel());
			// drawCharLabel draws the value ending at x 78, then the char image, then max minus
			// one.
			TextBox.drawCharLabel(g, this.game.messageBox.getCurrentActor().hp.getValue(), this.game.messageBox.getCurrentActor().hp.getMax() - 1, 78, 151);
			TextBox.drawCharLabel(g, this.game.messageBox.getCurrentActor().mp.getValue(), this.game.messageBox.getCurrentActor().mp.getMax() - 1, 78, 165);
			TextBox.drawCharLabel(g, this.game.messageBox.getCurrentActor().exp.getValue(), this.game.messageBox.getCurrentActor().exp.getMax() - 1, 78, 179);
			TextBox.drawNumber(g, 203, 137, 0, this.game.messageBox.getCurrentActor().getAttack());
			TextBox.drawNumber(g, 203, 151, 0, this.game.messageBox.getCurrentActor().getDefense());
			TextBox.drawCharLabel(g, this.game.messageBox.getCurrentActor().stamina.getMin(), this.game.messageBox.getCurrentActor().stamina.getMax() - 1, 193, 165);
			TextBox.drawNumber(g, 203, 179, 0, this.game.messageBox.getCurrentActor().gold);
		}
		if (this.active)
			SpriteSheet.draw(g, this.x + selectedGroup() * 119 + 44, this.y + selectedSlotInGroup() * 36 + 4, 31, 31);
	}

	public final void setActive(boolean isActive)
	{
		if (isActive)
		{
			this.slots = new GameItem[6];
			this.cursor = new Cursor(0, 6, 0);
			try
			{
				this.backImage = Image.createImage("/ResRoleManage/roleback.png");
				this.buttonImage = Image.createImage("/ResRoleManage/button.png");
				this.smallMenu = new SpriteSheet(Image.createImage("/ResRoleManage/roleSmallmenu.png"), 2, 2, 1);
			}
			catch (IOException e)
			{
				System.out.println("角色属性查看器资源加载失败" + e);
			}
			this.width = this.backImage.getWidth();
			this.height = this.backImage.getHeight();
			// The panel is centred horizontally; a 200-pixel-wide back image in a 240-pixel-wide
			// game gets x 20.
			this.x = ((this.game.width - this.width) / 2);
			this.y = 0;
			loadSlots();
			// visible must be true before refreshPanel, because refreshPanel returns early while
			// the panel is hidden.
			this.visible = isActive;
			refreshPanel();
			System.gc();
		}
		else
		{
			// Slots are written back only if the panel was shown, since slots is null otherwise;
			// the message box then selects actor 0.
			if (this.visible)
			{
				saveSlots();
				if ((this.game != null) && (this.game.messageBox != null))
					this.game.messageBox.selectActor(0);
			}
			setCursor(false);
			this.visible = isActive;
			this.slots = null;
			this.cursor = null;
			this.backImage = null;
			this.buttonImage = null;
			this.smallMenu = null;
		}
	}

	/**
	 * Whether the panel is shown; the cursor flag is isCursorActive.
	 */
	public final boolean isActive()
	{
		return this.visible;
	}

	/**
	 * Flips visibility through setActive and returns the new visibility.
	 */
	public final boolean toggleVisible()
	{
		setActive(!this.visible);
		return this.visible;
	}

	/**
	 * Unequips the slot's item on the actor but leaves the slot filled; callers overwrite or clear
	 * it afterwards.
	 */
	private void unequipSlot(int slot)
	{
		if (this.slots[slot] != null)
			this.game.actors[this.game.messageBox.getActorIndex()].unequipItem(this.slots[slot]);
	}

	/**
	 * Same save, toggle, load order as onRightReleased. Returns false while hidden and changes nothing.
	 */
	public final boolean isBusy()
	{
		if (this.visible)
		{
			saveSlots();
			this.game.messageBox.refresh();
			loadSlots();
			refreshPanel();
		}
		else
			return false;
		return true;
	}

	public final boolean onSelect(int idx)
	{
		return false;
	}

	public final boolean onEvent(Object evt, int val)
	{
		return false;
	}
}
