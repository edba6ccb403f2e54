/*
 * Paints text in two ways. Static helpers draw strings, outlined labels and image digits. An
 * instance pages a string into a grid of square cells and reveals it one character at a time. Both
 * text painters treat '<' as giving the next character the highlight colour and '>' as a line
 * break, and neither takes a cell of its own. An instance needs setLayout before setText. setText
 * splits the text into pages of rows × columns characters. revealNextChar and showWholePage move
 * through the current page, and advancePage moves to the next page.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox
{
	/**
	 * Counts drawText calls; every 300th call triggers System.gc().
	 */
	private long frameCount                = 0L;
	private int originX                    = 0;
	private int originY                    = 0;
	/**
	 * charWidth and charHeight are both measured from the width of one wide glyph, so every cell
	 * is square.
	 */
	private int charWidth                  = 0;
	private int charHeight                 = 0;
	private int columns                    = 0;
	private int rows                       = 0;
	private int pageSize                   = 0;
	private Font font                      = null;
	private String text                    = null;
	/**
	 * columnCursor counts lines up to rows, and rowCursor counts positions within a line up to
	 * columns.
	 */
	private Cursor columnCursor            = null;
	private Cursor rowCursor               = null;
	/**
	 * The value is the last character index drawn; min and max bound the current page.
	 */
	private Cursor charCursor              = null;
	private Cursor pageCursor              = null;
	private int paddingX                   = 0;
	private int paddingY                   = 0;
	private int defaultColor               = 0;
	private int highlightColor             = 0;

	private static Image multiplyImage     = null;
	private static Image colonImage        = null;
	private static Image charImage         = null;
	private static Image[] digitImages     = null;

	private static Assets assets           = null;

	/**
	 * If any image fails to load, the fields assigned after it in this block, including assets,
	 * stay null.
	 */
	static
	{
		try
		{
			digitImages  = SpriteSheet.splitFrames(Image.createImage("/Tools/blue_number.png"), 10, 1);
			charImage    = Image.createImage("/Tools/char.png");
			multiplyImage= Image.createImage("/Tools/multiply.png");
			colonImage   = Image.createImage("/Tools/maohao.png");
			assets       = new Assets();
		}
		catch (IOException e)
		{
			System.out.println("加载数字出错" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Centres the label on posX with its baseline at posY inside a filled, outlined box, and
	 * shifts it to stay within 240 pixels. For a label 60 wide at posX 230, drawPosX starts at
	 * 200, the overflow is 230+30-240 = 20, and drawPosX becomes 200-22 = 178. The text is then
	 * drawn centred at 208 with anchor 65, which is HCENTER|BASELINE.
	 */
	public static void drawLabelBox(Graphics g, String label, int posX, int posY, Font font, int color, int bgOpacity)
	{
		g.setFont(font);
		g.setColor(color);

		int labelWidth  = measureText(label, font);
		int labelHeight = font.stringWidth("国");
		int drawPosX    = posX - labelWidth / 2;
		int drawPosY    = posY - labelHeight;

		if (drawPosX < 0)
			drawPosX = 2;
		else
			if (posX + labelWidth / 2 > 240)
				drawPosX -= 2 + posX + labelWidth / 2 - 240;
		g.setColor(13808780);
		g.fillRect(drawPosX - 3, drawPosY - 1, labelWidth + 4, labelHeight + 4);
		g.setColor(16711680);
		g.drawRect(drawPosX - 3, drawPosY - 1, labelWidth + 4, labelHeight + 4);
		drawOutlinedString(g, label, drawPosX + labelWidth / 2, posY, color, bgOpacity, 65);
	}

	/**
	 * initPageCursor runs while the old text is still set and rebuilds pageCursor for it; only
	 * then is the text cleared.
	 */
	public final void reset()
	{
		initPageCursor();
		resetCursors();
		this.text = null;
		System.gc();
	}

	private void resetCursors()
	{
		this.columnCursor = new Cursor(0, this.rows, 0);
		this.rowCursor    = new Cursor(0, this.columns, 0);
		this.charCursor   = new Cursor(0, this.pageSize, 0);
	}

	/**
	 * pageCount is the ceiling of length over pageSize, with a minimum of 1. With pageSize 56, 130
	 * characters give 2+1 = 3 pages, 112 give 2 and 0 give 1. A null text leaves the previous
	 * pageCursor in place.
	 */
	private void initPageCursor()
	{
		if (this.text != null)
		{
			int pageCount = 0;

			if (this.text.length() < this.pageSize)
				pageCount = 1;
			else
			{
				pageCount = this.text.length() / this.pageSize;
				pageCount += this.text.length() % this.pageSize == 0 ? 0 : 1;
			}
			this.pageCursor = new Cursor(0, pageCount, 0);
		}
	}

	/**
	 * The grid fills a 200×67 area in cells of glyph width plus 2, and the origin is moved to
	 * centre that grid, less 2 pixels. With a 12-pixel glyph: cols = 200/14 = 14 with an x shift
	 * of (200-196)/2-2 = 0, rows = 67/14 = 4 with a y shift of (67-56)/2-2 = 3, and pageSize is
	 * 56.
	 */
	public final void setLayout(int originX, int originY, int boxWidth, int boxHeight, int columns, int rows, Font font, int defaultColor, int highlightColor, int paddingX, int paddingY)
	{
		this.highlightColor = highlightColor;
		this.charWidth      = font.stringWidth("国");
		this.charHeight     = font.stringWidth("国");
		int cols            = 200 / (this.charWidth + 2);
		int rws             = 67 / (this.charHeight + 2);
		this.originX        = originX + (200 - cols * (this.charWidth + 2)) / 2 - 2;
		this.originY        = originY + (67 - rws * (this.charHeight + 2)) / 2 - 2;
		this.columns        = cols;
		this.rows           = rws;
		this.paddingX       = 2;
		this.paddingY       = 2;
		this.defaultColor   = defaultColor;
		this.pageSize       = this.rows * this.columns;
		this.font           = font;
		resetCursors();
	}

	public static void drawString(Graphics g, String text, int posX, int posY, Font font, int anchor)
	{
		g.setFont(font);
		g.drawString(text, posX, posY, anchor);
	}

	public static void drawColoredText(Graphics g, String s, int originX, int originY, int lineWidth, Font font, int lineSpacing, int defaultColor, int highlightColor)
	{
		if (s == null)
			return;

		g.setFont(font);

		int charW = font.stringWidth("国");
		int charH = font.stringWidth("国");
		int rowIndex    = 0;
		int colIndex    = 0;
		int drawX       = 0;
		int drawY       = 0;
		int curColor    = -1;
		int highlightAt = -1;
		
		// '<' marks the next character as highlighted, '>' breaks the line
		for (int i = 0;; i++)
		{
			if (i >= s.length())
				break;
			char character = s.charAt(i);

			if (i == highlightAt)
				curColor = highlightColor;
			else
				curColor = defaultColor;
			// Digits take the fixed colour 16711680 instead of the default or highlight colour.
			if (Character.isDigit(character))
				curColor = 16711680;
			else
				g.setColor(defaultColor);
			if (character == '<')
				highlightAt = i + 1;
			else
				highlightAt = -1;
			if (character != '>')
				if (character != '<')
				{
					drawX = originX + colIndex * (charW + lineSpacing);
					drawY = originY + rowIndex * (charH + lineSpacing);
					drawChar(g, character, drawX, drawY, curColor);
				}
			// A character other than '>' moves one column on until the last column; '<' never
			// moves the column. With lineWidth 3, "abc>d" wraps after c at column 2, and the '>'
			// then finds column 0 and adds no line.
			if (character != '>')
				if (colIndex != lineWidth - 1)
				{
					if (character != '<')
						colIndex++;
					continue;
				}
			// a '>' right after an automatic wrap does not add another line
			if ((character != '>' || colIndex != 0) && (character != '>' || colIndex != lineWidth))
				rowIndex++;
			colIndex = 0;
		}
	}

	/**
	 * Redraws the current page from charCursor's min up to its value on every call, using the same
	 * '<' and '>' rules as drawColoredText, with the two cursors holding the position.
	 */
	public final void drawText(Graphics g)
	{
		if (this.text == null)
			return;
		int colorSlot   = -1;
		int drawX       = 0;
		int drawY       = 0;
		int curColor    = 0;

		g.setFont(this.font);
		this.columnCursor.setValue(0);
		this.rowCursor.setValue(0);
		for (int i = this.charCursor.getMin();; i++)
		{
			if (i > this.charCursor.getValue())
				break;
			char character = this.text.charAt(i);

			if (i < this.text.length())
			{
				if (i == colorSlot)
					curColor = this.highlightColor;
				else
					curColor = this.defaultColor;
				if (character == '<')
					colorSlot = i + 1;
				else
					colorSlot = -1;
				if (character != '>')
					if (character != '<')
					{
						drawX = this.originX + this.rowCursor.getValue() * (this.charWidth + this.paddingX);
						drawY = this.originY + this.columnCursor.getValue() * (this.charHeight + this.paddingY);
						drawChar(g, character, drawX, drawY, curColor);
					}
			}
			if (character != '>')
				if (!this.rowCursor.isAtMax())
				{
					if (character != '<')
						this.rowCursor.advance();
					continue;
				}
			// A '>' adds no line only when the position within the line is already back at 0 after
			// a wrap.
			if (character != '>' || this.rowCursor.getValue() != 0)
				this.columnCursor.increment();
			this.rowCursor.setValue(0);
		}
		this.frameCount += 1L;
		if (this.frameCount % 300L == 299L)
			System.gc();
	}

	/**
	 * A negative outlineOpacity skips the outline. Otherwise its value is set as the colour and
	 * the text is drawn one pixel off in each of four directions beneath the main text.
	 */
	public static final void drawOutlinedString(Graphics g, String text, int posX, int posY, int textColor, int outlineOpacity, int anchor)
	{
		if (outlineOpacity > -1)
		{
			g.setColor(outlineOpacity);
			g.drawString(text, posX - 1, posY, anchor);
			g.drawString(text, 1 + posX, posY, anchor);
			g.drawString(text, posX, posY - 1, anchor);
			g.drawString(text, posX, posY + 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, posX, posY, anchor);
	}

	public static final void drawChar(Graphics g, char character, int posX, int posY, int color)
	{
		g.setColor(color);
		g.drawChar(character, posX, posY, 0);
	}

	public static int getDigitWidth()
	{
		return digitImages[0].getWidth();
	}

	public static void drawMultiplySign(Graphics g, int posX, int posY, int anchor)
	{
		g.drawImage(multiplyImage, posX, posY, 0);
	}

	public static void drawColon(Graphics g, int posX, int posY, int spacing)
	{
		g.drawImage(colonImage, posX, posY, 0);
	}

	/**
	 * Drawn right to left: the last digit sits at posX and each earlier digit one digit width
	 * further left, so 305 draws 5, 0, 3.
	 */
	public static void drawNumber(Graphics g, int posX, int posY, int anchor, int number)
	{
		// Negative numbers draw nothing; 0 draws a single digit.
		if (number < 0)
			return;

		int remaining = number;
		int digitSpacing = 0;
		
		// digits are drawn from the last one leftwards
		while (true)
		{
			g.drawImage(digitImages[remaining % 10], posX + digitSpacing, posY, anchor);
			if (remaining < 10)
				break;
			remaining /= 10;
			digitSpacing -= digitImages[0].getWidth();
		}
	}

	/**
	 * Draws left to right starting at posX. For 305, digitCount reaches 2, and the digits 3, 0 and
	 * 5 are drawn at posX, posX+w and posX+2w, where w is one digit width.
	 */
	public static void drawNumberAligned(Graphics g, int posX, int posY, int digitOffsetY, int number)
	{
		if (number < 0)
			return;
		if (number == 0)
		{
			g.drawImage(digitImages[number], posX, posY, 0);
			return;
		}

		int digitSpacing = 0;
		int temp = number;
		int digitCount = -1;

		while (temp > 0)
		{
			temp /= 10;
			digitCount++;
		}
		while (digitCount > -1)
		{
			g.drawImage(digitImages[number / (int)MathUtil.pow(10.0F, digitCount) % 10], posX + digitSpacing, posY, 0);
			digitCount--;
			digitSpacing += digitImages[0].getWidth();
		}
	}

	/**
	 * prefixChar is drawn with anchor 24, RIGHT|TOP, so it ends at posX. The char image starts at
	 * posX, and nameChar follows left to right after that image.
	 */
	public static void drawCharLabel(Graphics g, int prefixChar, int nameChar, int posX, int posY)
	{
		drawNumber(g, posX, posY, 24, prefixChar);
		g.drawImage(charImage, posX, posY, 0);
		drawNumberAligned(g, posX + charImage.getWidth(), posY, 0, nameChar);
	}

	/**
	 * True once charCursor reaches its max, which on a middle page is that page's end.
	 */
	public final boolean isFinished()
	{
		if (this.charCursor.isAtMax() || isAllShown())
			return true;
		return false;
	}

	/**
	 * True only on a page whose max covers the whole text and whose cursor has reached that max.
	 */
	public final boolean isAllShown()
	{
		if (this.text != null)
			if (this.charCursor.getMax() >= this.text.length())
				if (this.charCursor.isAtMax())
					return true;
		return false;
	}

	public static int getCharWidth(Font font)
	{
		return font.stringWidth("国");
	}

	/**
	 * Every character except '<' and '>' counts as one wide-glyph width, so "a<b>" measures two
	 * widths. A null text gives 0.
	 */
	public static int measureText(String text, Font font)
	{
		if (text != null)
		{
			int totalWidth = 0;
			for (int i = 0; i < text.length(); i++)
				if (text.charAt(i) != '>')
					if (text.charAt(i) != '<')
						totalWidth += font.stringWidth("国");
			return totalWidth;
		}
		return 0;
	}

	/**
	 * Rebuilds the cursors and page count and points charCursor at the start of page 0. A null
	 * argument only clears the text and leaves the cursors as they were.
	 */
	public final void setText(String inputText)
	{
		if (inputText != null)
		{
			this.text = inputText;
			resetCursors();
			initPageCursor();
			updatePageCursor();
		}
		else
			this.text = inputText;
	}

	/**
	 * Does nothing on the last page; otherwise moves to the next page and restarts its reveal.
	 */
	public final void advancePage()
	{
		if (this.pageCursor.isAtMax())
			return;
		if (this.text != null)
		{
			this.pageCursor.increment();
			updatePageCursor();
		}
	}

	/**
	 * Reveals the rest of the current page at once.
	 */
	public final void showWholePage()
	{
		this.charCursor.setValue(this.charCursor.getMax());
	}

	/**
	 * Bounds charCursor to the current page and resets it to the page start. With pageSize 56 and
	 * 130 characters, page 1 gets min 56 and max 112, and the last page, 2, gets min 112 and max
	 * 130.
	 */
	private void updatePageCursor()
	{
		if (this.pageCursor.isAtMax())
		{
			this.charCursor.setMin(this.pageSize * this.pageCursor.getValue());
			this.charCursor.setMax(this.text.length());
			this.charCursor.setValue(this.charCursor.getMin());
		}
		else
		{
			this.charCursor.setMin(this.pageSize * this.pageCursor.getValue());
			this.charCursor.setMax(this.charCursor.getMin() + this.pageSize);
			this.charCursor.setValue(this.charCursor.getMin());
		}
	}

	public final void revealNextChar()
	{
		this.charCursor.increment();
	}
}
