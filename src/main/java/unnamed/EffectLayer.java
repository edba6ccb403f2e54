package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box that scrolls its text: the HUD's tip ticker and the intro story share one
 * (getInstance); the story screens, the item name and description panels and the skill
 * description each have their own (create, createTextBox).
 */
public final class EffectLayer {
    private static EffectLayer instance = null;
    private String text = null;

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

    /** Places the box: position, size, lines, colours, spacing and font. */
    public void configure(int x, int y, int w, int h, int lines, int color, int highlightColor, int spacing, Font font,
            boolean wrap, boolean centered) {
    }

    public void setLayout(int x, int y, int w, int h, int lines, int color, int highlightColor, int spacing, Font font,
            boolean wrap, boolean centered) {
        configure(x, y, w, h, lines, color, highlightColor, spacing, font, wrap, centered);
    }

    /** Places the box and gives it its text at once. */
    public void setText(String text, int x, int y, int w, int h, int lines, Font font, int color, int highlightColor,
            boolean wrap, boolean centered, int spacing) {
        configure(x, y, w, h, lines, color, highlightColor, spacing, font, wrap, centered);
        setText(text);
    }

    public void showText(String text, int x, int y, int w, int h, int lines, Font font, int color, int highlightColor,
            boolean wrap, boolean centered, int spacing) {
        setText(text, x, y, w, h, lines, font, color, highlightColor, wrap, centered, spacing);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItem(String text, int color) {
        setText(text);
    }

    public void setItem(String text) {
        setText(text);
    }

    public void paint(Graphics g, boolean clip) {
    }

    public void render(Graphics g, boolean clip) {
        paint(g, clip);
    }

    public void draw(Graphics g, boolean clip) {
        paint(g, clip);
    }

    /** Moves the text on by step pixels once delay ms have passed; true when it has scrolled through. */
    public boolean scroll(int step, long delay) {
        return false;
    }

    public boolean hasElapsed(int step, long delay) {
        return scroll(step, delay);
    }

    public boolean update(int step, long delay) {
        return scroll(step, delay);
    }
}
