/*
 * Holds one medium plain system font under four names, all the same object.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The one font the game draws its text with, under the names its screens use.
 */
public final class Fonts {
    public static final Font DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font defaultFont = DEFAULT;
    public static final Font font = DEFAULT;
    public static final Font main = DEFAULT;
}
