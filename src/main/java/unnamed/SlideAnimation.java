/*
 * Animates two black halves that part away from the line y = 160 to open and close back toward it.
 * The upper copy hangs above the line and a copy rotated 180 degrees sits below it. Callers reset
 * state with init, then call draw each frame to open or slideDown each frame to close; both
 * accelerate from speed 3 by 1 per frame and set extended and hidden when they stop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * <p>
 * Description: 对话框的滑动展开和收回动画
 * </p>
 */
public final class SlideAnimation {
	/**  对话框的屏幕像素坐标 */
	private int x = 0, y = 0;
	/**  对话框的偏移量 */
	private int offset0 = 0, offset = 0, velocity = 0;
	/**  每帧速度的增量 */
	private int acceleration = 0;
	/**  临时的缓存图片 */
	private Image temp = null;
	/**  标记是否已展开 */
	public boolean extended = false;
	public boolean hidden = true;

	/**
	 * 创建缓存图像并初始化位置
	 */
	public SlideAnimation() {
		// 缓存图像
		try {
			// One 240x170 black image serves as both halves.
			temp = Image.createImage(240, 170);
			Graphics g = temp.getGraphics();
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 170);
		} catch (Exception e) {
		}
		x = 0;
		y = 160;
		offset0 = 0;
		velocity = 3;
		acceleration = 1;
		// Starts at offset 160 with offset0 0, already at the open limit; init instead sets
		// offset0 50 and offset 0.
		offset = 160;
	}

	/**
	 * 重置滑动状态 (参数未使用)
	 */
	public final void init(int x, int y, int width, int height, int popupTop,
							int popupBottom) {
		this.x = 0;
		this.y = 160;
		offset0 = 50;
		velocity = 3;
		acceleration = 1;
		offset = 0;
	}

	/**
	 * 让对话框滑动展开
	 */
	public final void draw(Graphics g) {
		// After init the limit is 160 - 50 = 110. Speeds run 4, 5, 6, so offset goes 4, 9, 15 and
		// is clamped to 110 on the first frame that finds it at or past the limit.
		if (offset < y - offset0) {
			velocity += acceleration;
			offset += velocity;
		} else {
			velocity = 3;
			offset = y - offset0;
			this.hidden = false;
			extended = true;
		}
		g.drawImage(temp, x, y - offset, Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(temp, 0, 0, temp.getWidth(), temp.getHeight(),
					 Sprite.TRANS_ROT180, x, y + offset,
					 Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 让对话框滑动回退
	 */
	public final void slideDown(Graphics g) {
		// Closing accelerates the same way from speed 3, reset at the open limit, and clamps
		// offset to 0 once it reaches or passes it.
		if (offset > 0) {
			velocity += acceleration;
			offset -= velocity;
		} else {
			velocity = 3;
			offset = 0;
			this.hidden = true;
			extended = false;
		}
		g.drawImage(temp, x, y - offset, Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(temp, 0, 0, temp.getWidth(), temp.getHeight(),
					 Sprite.TRANS_ROT180, x, y + offset,
					 Graphics.TOP | Graphics.LEFT);
	}
}
