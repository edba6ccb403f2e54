/*
 * Holds one scrolling text and the geometry to draw it. configure fixes the box and derives the
 * cell size and column count; setText measures the text against them and restarts the scroll.
 * scroll advances an offset each frame after a delay, and paint draws the text shifted by that
 * offset inside a clip. A layout change re-measures the current text, so geometry and text can be
 * set in either order. getInstance shares one box, while create gives each caller its own.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box that scrolls its text: the HUD's tip ticker has the shared one (getInstance); the
 * intro, the story screens, the item name and description panels and the skill description each
 * have their own (create, createTextBox).
 *
 * A one-line box (mode 3) runs its text leftwards as a marquee; a multi-line box (mode 1) wraps
 * its text into lines and moves them up. TextBox.drawColoredText draws the text: every character
 * takes one square cell the width of "国" plus spacing; '<' draws the next character in the
 * highlight colour and '>' starts a new line, neither taking a cell; digits are red. The text
 * starts at the box's left or top edge.
 */
public final class EffectLayer {
    private static final int ONE_LINE = 3;

    private static EffectLayer instance = null;
    private String text = null;
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private int mode = 0;
    private int color = 0;
    private int highlightColor = 0;
    private int spacing = 0;
    private Font font = null;
    private boolean loop = false;
    private boolean holdIfFits = false;
    // cell side: one glyph plus spacing; columns is 0 in a one-line box, which never wraps
    private int cell = 0;
    private int columns = 0;
    // length is the text's extent along the scroll, offset how far it has moved
    private int length = 0;
    private int offset = 0;
    /**
     * Time of the last setText; scroll counts its delay from here.
     */
    private long shownAt = 0L;

    public static EffectLayer getInstance() {
        if (instance == null) {
            instance = new EffectLayer();
        }
        return instance;
    }

    public static EffectLayer create() {
        return new EffectLayer();
    }

    public static EffectLayer createTextBox() {
        return create();
    }

    /**
     * Places the box at x, y with size w × h. mode 3 is a one-line marquee, 1 a multi-line box
     * moving up. spacing is the gap in pixels between characters and between lines. loop: once
     * the text has passed, it comes in again from the far edge. holdIfFits: a text that fits the
     * box stands still, a one-line one centred, instead of scrolling. The text starts over.
     */
    public final void configure(int x, int y, int w, int h, int mode, int color, int highlightColor, int spacing, Font font,
            boolean loop, boolean holdIfFits) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.mode = mode;
        this.color = color;
        this.highlightColor = highlightColor;
        this.spacing = spacing;
        this.font = font;
        this.loop = loop;
        this.holdIfFits = holdIfFits;
        this.cell = TextBox.getCharWidth(font) + spacing;
        // Adding spacing to w lets the last character go without its trailing gap: w 100, spacing
        // 2 and 12-pixel glyphs give cell 14 and (100 + 2) / 14 = 7 columns, which take 7 × 14 - 2
        // = 96 pixels.
        this.columns = mode == ONE_LINE ? 0 : (w + spacing) / this.cell;
        // Re-measures the current text for the new cell and columns, and restarts its scroll.
        setText(this.text);
    }

    public final void setLayout(int x, int y, int w, int h, int mode, int color, int highlightColor, int spacing, Font font,
            boolean loop, boolean holdIfFits) {
        configure(x, y, w, h, mode, color, highlightColor, spacing, font, loop, holdIfFits);
    }

    /** Places the box (see configure) and gives it its text at once. */
    public final void setText(String text, int x, int y, int w, int h, int mode, Font font, int color, int highlightColor,
            boolean loop, boolean holdIfFits, int spacing) {
        this.text = text;
        configure(x, y, w, h, mode, color, highlightColor, spacing, font, loop, holdIfFits);
    }

    public final void showText(String text, int x, int y, int w, int h, int mode, Font font, int color, int highlightColor,
            boolean loop, boolean holdIfFits, int spacing) {
        setText(text, x, y, w, h, mode, font, color, highlightColor, loop, holdIfFits, spacing);
    }

    /** The text starts again from the box's edge, and the wait of scroll counts from now. */
    public final void setText(String text) {
        this.text = text;
        // length is counted in cells, so it stays 0 until configure has set the cell.
        this.length = text == null ? 0 : measure();
        this.offset = 0;
        this.shownAt = System.currentTimeMillis();
    }

    /** Shows text in the given colour; null clears the box. */
    public final void setItem(String text, int color) {
        this.color = color;
        setText(text);
    }

    public final void setItem(String text) {
        setText(text);
    }

    /**
     * Draws the text through TextBox.drawColoredText, cut at the box's edges and with the clip
     * given back as it was. clip is kept for the callers: the text is cut either way.
     */
    public final void paint(Graphics g, boolean clip) {
        if (this.text == null) {
            return;
        }
        // The caller's clip is saved because clipRect only narrows it; restoring it lets later
        // drawing use the full area again.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int left = this.x;
        int top = this.y;

        if (this.mode == ONE_LINE) {
            // A held text is centred: length 70, spacing 2 and width 100 give (70 - 2 - 100) / 2 =
            // -16, so the text starts 16 pixels in. Otherwise the text moves left by the offset.
            left -= fits() && this.holdIfFits ? (this.length - this.spacing - this.width) / 2 : this.offset;
            // Centres the single line vertically in the box.
            top += (this.height - this.font.getHeight()) / 2;
        } else {
            top -= this.offset;
        }
        g.clipRect(this.x, this.y, this.width, this.height);
        TextBox.drawColoredText(g, this.text, left, top, this.columns, this.font, this.spacing, this.color, this.highlightColor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void render(Graphics g, boolean clip) {
        paint(g, clip);
    }

    public final void draw(Graphics g, boolean clip) {
        paint(g, clip);
    }

    /**
     * Moves the text on by step pixels, but not before delay ms have passed since it was set.
     * True once the whole text has passed the box's left or top edge (and on every later call,
     * unless the box loops), and at once for an empty box, so that the caller can give it the
     * next text. A text held still because it fits never finishes.
     */
    public final boolean scroll(int step, long delay) {
        if (this.text == null) {
            return true;
        }
        if (System.currentTimeMillis() - this.shownAt < delay || (this.holdIfFits && fits())) {
            return false;
        }
        this.offset += step;
        // With length 70 and step 2, the text needs 35 calls after the delay to pass.
        if (this.offset < this.length) {
            return false;
        }
        // A looping text restarts one box length before the edge, so it comes in from the far
        // side. Otherwise offset is pinned at length, which keeps the next call's test true.
        this.offset = this.loop ? -(this.mode == ONE_LINE ? this.width : this.height) : this.length;
        return true;
    }

    public final boolean hasElapsed(int step, long delay) {
        return scroll(step, delay);
    }

    public final boolean update(int step, long delay) {
        return scroll(step, delay);
    }

    private boolean fits() {
        // The last cell's trailing spacing is not counted, matching the column count in configure.
        return this.length - this.spacing <= (this.mode == ONE_LINE ? this.width : this.height);
    }

    /**
     * The text's length along the scroll, its lines broken as TextBox.drawColoredText breaks
     * them: the widest line of a one-line box, all the lines of a multi-line one.
     */
    private int measure() {
        int rows = 0;
        int col = 0;
        int widest = 0;

        for (int i = 0; i < this.text.length(); i++) {
            char character = this.text.charAt(i);

            // '<' and '>' take no cell, so only other characters advance the column.
            if (character != '<' && character != '>') {
                widest = Math.max(widest, ++col);
            }
            // '>' ends a line only if the line has characters, so a '>' right after a full row
            // adds no empty line. In a one-line box columns is 0, so only '>' resets the column,
            // and widest keeps the longest run between them.
            if (character == '>' ? col > 0 : col == this.columns) {
                rows++;
                col = 0;
            }
        }
        // A trailing partial line counts as a row: with 7 columns, "ab>cdefghi" ends rows after
        // 'ab' and after 'i', giving 2 × cell.
        return (this.mode == ONE_LINE ? widest : (col > 0 ? rows + 1 : rows)) * this.cell;
    }
}
