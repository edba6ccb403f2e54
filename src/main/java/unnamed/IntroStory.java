/*
 * Shows the intro story: a background image with a scrolling text block below it, painted each
 * frame by draw, which starts game script 1005 once the text has finished scrolling. skip performs
 * the same hand-off at once, then clears game.intro and its own references. live makes that work
 * happen a single time.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroStory {

    private EffectLayer effectLayer = EffectLayer.create();
    private GameScreen game = null;
    private String text = null;
    private Image backImage = null;
    private boolean live = true;
    private int offsetX = 0;
    private int offsetY = 0;

    public IntroStory(GameScreen gc) {
        game = gc;
        text = "年轻的伊利丹曾是高等精灵中最具有天赋的一位魔法使用者,可是后来的他却没有走上正义的道路,贪婪的依赖和吞噬魔法,导致他几乎为魔法而疯狂.他为了得到魔法甚至不惜杀害同胞.后来事情被他的哥哥玛法里奥得知,他的哥哥深知必须要制止这样的行为,于是他永远囚禁了伊利丹,负责看守伊利丹的是典狱官-玛维影歌,并且从此向所有高等精灵定下禁令,任何人不得研习魔法.可是恐怖的事情发生了,伊利丹逃出了囚禁所.极度依赖魔法的伊利丹无法抑制对魔法的渴求,几近疯狂.就因为他需要吸食魔法能量,他几乎杀死了所有他能找到的魔法能量携带体(包括人),最后他发现一个叫洛丹伦的城市就存在有他所渴求的魔法能量,因此他几乎杀死了洛丹伦三分之一的法师部队.最后因为缺还是极度虚弱而败在了洛丹伦的手下,逃的不知所踪......";
        try {
            backImage = Image.createImage("/ResMovie/yldback.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The text box starts 8 pixels above the bottom of the background image and is the screen
        // width minus 4 wide. Its height is whatever remains below the image, less one character
        // width and 4 more; with no image it starts at y -8.
        effectLayer.setText(text, 2, 0 + (backImage != null ? backImage.getHeight() : 0) - 8, game.width - 4, game.height - (backImage != null ? backImage.getHeight() : 0) - TextBox.getCharWidth(Fonts.main) - 4, 1, Fonts.main, 0xffffff, 0xff0000, false, false, 0);
    }

    /**
     * The hand-off to script 1005 and the clearing of references run once, because live blocks
     * repeat calls. Always returns false.
     */
    public final boolean skip() {
        if (live) {
            game.startScript(1005);
            live = false;

            game.intro = null;
            effectLayer = null;
            game = null;
            text = null;
            backImage = null;
        }
        return false;

    }

    public final void draw(Graphics g) {
        if (backImage != null) {
            g.drawImage(backImage, offsetX, offsetY, 0);
        }
        g.setColor(0x000000);
        g.fillRect(0, 124, 240, 320);
        effectLayer.paint(g, true);
        // Leave the story once the text has scrolled through
        if (game.frameCount % 2 == 0) {
            // scroll is called only on even frames, so the text moves at half the draw rate. Every
            // true result starts script 1005 from here.
            if (effectLayer.scroll(1, 8000L)) {
                game.startScript(1005);
            }
        }
        // The label is anchored to the bottom-right corner, 4 pixels in from each edge.
        g.drawString("跳过", game.width - 4, game.height - 4, Graphics.BOTTOM | Graphics.RIGHT);
        
    }
}
