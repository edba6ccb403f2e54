/*
 * Shows two centered logos on a white screen, one after the other, then hands control to the game.
 * draw must be called every frame: it paints the current stage's logo and polls the timer to move
 * from stage 0 to stage 1 and then to hand over. Each logo stays up for one timer period.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 该类让Logo在首次运行时出现片刻
public final class SplashScreen {
	/**  所属的游戏画面 */
	private GameScreen game = null;
	/**  Logo图片 */
	private Image logoImage = null;
	private Image gmsLogoImage = null;
	/**  LOGO显示的帧时间 */
	private FrameTimer timer = null;
	/**
	 * 0 shows the first logo, 1 the second.
	 */
	private byte stage = 0;

	public SplashScreen(GameScreen game) {
		this.game = game;
		this.timer = new FrameTimer(2500L);
		timer.setAutoReset(true);
		try {
			this.logoImage = Image.createImage("/ResCGame/logo.png");
			this.gmsLogoImage = Image.createImage("/ResCGame/logogms.png");
		} catch (IOException e) {
		}
	}

	public final void draw(Graphics g) {
		if (game != null) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, game.width, game.height);
		}
		// A logo that failed to load leaves its stage as a blank white screen, but the stage still
		// advances on the timer.
		if (stage == 0 && logoImage != null) {
			g.drawImage(logoImage,
						(game.width - this.logoImage.getWidth()) / 2,
						(game.height - this.logoImage.getHeight()) / 2,
						0);
		} else if (stage == 1 && gmsLogoImage != null) {
			g.drawImage(gmsLogoImage,
						(game.width - this.gmsLogoImage.getWidth()) / 2,
						(game.height - this.gmsLogoImage.getHeight()) / 2,
						0);
		}
		// 逻辑处理
		if (stage == 0 && timer != null && timer.poll()) {
			stage = 1;
			timer.setAutoReset(true);
		} else if (stage == 1 && timer != null && timer.poll()) {
			// The game state is switched before references are dropped; clearing game.splash
			// releases this object and its images before the gc call.
			game.setState(10);
			game.initGame();
			logoImage = null;
			gmsLogoImage = null;
			game.splash = null;
			game = null;
			System.gc();
		}
	}
}
