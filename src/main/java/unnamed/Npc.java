/*
 * Loads one NPC from a binary resource, builds its sprite sheet from the loaded image path, and
 * then wanders, pauses and draws it relative to a camera origin. The constructor calls loadData
 * before choosing a sheet layout, so kind, moveStep and imagePath must already come from the file.
 * Each update call derives tile coordinates from pixel coordinates and, unless paused, walks the
 * NPC out and back along one random direction. draw places the sprite at pixel coordinates minus
 * the caller's offsets. A static timer shared by all instances paces frame cycling for kind 62.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Description: 该类封装了游戏NPC的属性和行为
 * </p>
 */

public final class Npc {
	/** NPC的名称 */
	private String title = null;
	/** NPC的当前X坐标 */
	private int pixelX = 0;
	/** NPC的当前Y坐标 */
	private int pixelY = 0;
	/** 该NPC文件的资源ID */
	private int kind = 0;
	/** NPC是否可见 */
	private boolean visible = false;
	public boolean solid = false;
	/** NPC的状态 */
	private int state = -1;
	/**  移动步长 */
	private int moveStep = 0;
	/**  NPC所在的tile坐标 */
	public int tileX = 0, tileY = 0;
	/**  基础速度和动画帧 */
	public int baseSpeed = 0, animSpeed = 0;
	/**  移动计数器 */
	private int stepCount = 0;
	/**  需要重新选新的方向 */
	private boolean needPickDir = true;
	/**  NPC的活动状态 */
	public boolean active = true;
	/**
	 * Holds pathLength values read from the file plus one extra trailing slot that loadData fixes
	 * at zero.
	 */
	public int[] questIds = null;
	/** 数组中存在的数据长度 */
	private int pathLength = 0;
	/** 保存NPC的tile地图信息 */
	private int[][] grid = null;
	/** tile地图信息的宽度 */
	private int gridWidth = 0;
	public int questIndex = -1;
	// ---------------------------------------------------------------------------///
	// 以下变量为自动走动时使用
	/**  NPC的移动方向 */
	private int direction = 0;
	/**  最大移动步数 */
	private int maxSteps;
	/**  Npc的动画帧时间 */
	private int frameTick = 0;
	/**  休息计时器 */
	private FrameTimer pause = new FrameTimer();
	/**  NPC的附加数据 */
	public int[] data = null;
	/** 对应的数据长度 */
	private int dataLength = 0;
	/** NPC的精灵图像 */
	private SpriteSheet sprite = null;
	/** 图片路径 */
	private String imagePath = null;
	/** 各方向是否处于正向移动 */
	private boolean forwardUp = true, forwardDown = true, forwardLeft = true,
			forwardRight = true;
	/**  随机数生成器 */
	private Random random;
	/**  是否播放显示效果 */
	private boolean dirty;
	/** 动画帧切换计时器 */
	private static FrameTimer sharedTimer = null;
	static {
		// One timer for every Npc instance, so all kind-62 sprites cycle frames on a common clock.
		sharedTimer = new FrameTimer(300L);
		sharedTimer.setAutoReset(true);
	}

	/**
	 * 构造函数
	 */
	public Npc(int npcId) {
		// Must come first: the sheet choice below depends on kind, moveStep and imagePath read
		// here.
		this.loadData(npcId);
		try {
			// Kind 62 gets a one-by-four sheet plus reversed frames, which draw cycles on the
			// shared timer instead of by walking direction.
			if (kind == 62) {
				this.sprite = new SpriteSheet(Image.createImage(imagePath), 1,
						4, 0);
				this.sprite.appendReversedFrames();
			}
			else {
				// Stationary NPCs (moveStep 0) get the one-by-four layout with last argument 0;
				// moving NPCs get a three-by-four layout with last argument 1.
				if (moveStep == 0) {
					this.sprite = new SpriteSheet(Image.createImage(imagePath),
							1,
							4, 0);
				} else {
					this.sprite = new SpriteSheet(Image.createImage(imagePath),
							3,
							4, 1);
				}
			}
		} catch (IOException e) {
			// The error is only printed; construction still finishes and the random generator is
			// created.
			System.out.println("npc读取错误" + e);
		}
		this.random = new Random();
	}

	/**
	 * 获取NPC的图块地图数据
	 */
	public final int getTile(int index, int col) {
		// Only the row is range-checked; col must lie in 0..gridWidth-1. Row pathLength is the
		// same array as row 0, so that index returns row 0's value.
		if (index >= 0 && index < this.grid.length) {
			return this.grid[index][col];
		}
		return -1;
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * 获取NPC对话属性
	 */
	private void loadData(int npcId) {
		// The resource name comes from the id, e.g. id 5 reads /ResCNpc/CNpc5.cn. Fields carry no
		// tags, so they must be read in exactly this order.
		DataInputStream in = new DataInputStream(this.getClass()
												 .getResourceAsStream(
			"/ResCNpc/CNpc" +
			npcId + ".cn"));
		try {
			// 读取所有属性
			imagePath = in.readUTF();
			title = in.readUTF();
			kind = in.readInt();
			tileX = in.readInt();
			tileY = in.readInt();
			baseSpeed = in.readInt();
			moveStep = in.readInt();
			visible = in.readBoolean();
			solid = in.readBoolean();
			state = in.readInt();
			pathLength = in.readInt();
			gridWidth = in.readInt();
			dataLength = in.readInt();
			// NPC的附加寻路数据
			this.questIds = new int[this.pathLength + 1];
			this.questIds[this.questIds.length - 1] = 0;
			this.data = new int[this.dataLength];
			this.grid = new int[this.pathLength + 1][this.gridWidth];
			// The extra last row is the row-0 array object itself, not a copy, so filling row 0
			// below also fills it.
			this.grid[this.grid.length - 1] = this.grid[0];
			for (int i = 0; i < this.questIds.length - 1; i++) {
				this.questIds[i] = in.readInt();
			}
			// Stops before the aliased last row, so exactly pathLength rows of gridWidth ints are
			// read from the stream.
			for (int i = 0; i < this.grid.length - 1; i++) {
				for (int j = 0; j < this.grid[i].length; j++) {
					this.grid[i][j] = in.readInt();
				}
			}
			for (int i = 0; i < this.data.length; i++) {
				this.data[i] = in.readInt();
			}
			// 设置npc的移动速度
			this.animSpeed = this.baseSpeed;
			this.maxSteps = 10;
			// 其余的配置NPC数据
			this.pixelX = (this.tileY << 4);
			this.pixelY = (this.tileX << 4);
			in.close();
		} catch (IOException e) {
			// On a failed read, fields read before it keep their values and later ones stay at
			// their defaults.
			try {
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			System.out.println("NPC加载错误" + npcId);
			e.printStackTrace();
		}
	}

	/**
	 * 设置坐标
	 */
	public final void setPosition(int x, int y) {
		this.pixelX = x;
		this.pixelY = y;
	}

	/**
	 * 该NPC是否处于活动状态中
	 */
	public final boolean hasFlag(int id) {
		// True only when the loaded state, default -1, equals 1.
		if (state == 1)
			return true;
		return false;
	}

	/**
	 * 更新位置
	 */
	public final void update() {
		// Inactive NPCs skip both the tile refresh and all movement.
		if (this.active == true) {
			// Same crossed convention as loadData: tileX from pixelY and tileY from pixelX, each
			// divided by 16.
			this.tileX = this.pixelY / 16;
			tileY = this.pixelX / 16;
		} else
			return;

		// 判断是行动还是休息
		pause.poll();
		// The unsigned shift keeps the random value non-negative so % 100 gives 0..99; only 99
		// passes > 98, so about one in a hundred unpaused ticks starts a pause.
		if (pause.isRunning() == false && ( ( random.nextInt() >>> 1)) % 100 >
			98) {// 开始休息
			pause.start(2000L);
		}
		// Checked again because a pause may have just started above, which skips movement on this
		// tick.
		if (pause.isRunning() == false) {// 下一帧行动
			// A direction is chosen only at the start of a trip and stays fixed until stepCount
			// returns to 0.
			if (this.needPickDir) {
				direction = ( ( random.nextInt() >>> 1)) %
					4;
				this.needPickDir = false;
			}
			sprite.advanceColumn();
			// Every case runs the same round trip: move moveStep pixels per tick outward, count
			// one step per four ticks, turn back at maxSteps, then count down. With maxSteps 10
			// that is 40 ticks out and 40 back, ending where the trip began.
			switch (direction) {
			case 0: // 上
				if (this.forwardUp) {
					this.sprite.setFrameIndex(0);
					this.pixelY -= this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount++;
						frameTick = 0;
					}
					// stepCount rises by exactly one per step, so this equality is met once per
					// outward leg.
					if (this.stepCount == this.maxSteps) {
						this.forwardUp = false;
					}
				} else {
					this.sprite.setFrameIndex(1);
					this.pixelY += this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount--;
						frameTick = 0;
					}
					if (this.stepCount == 0) {
						// Reaching zero ends the trip: the next moving tick picks a new direction,
						// and the flag is restored for the next time this direction comes up.
						this.needPickDir = true;
						this.forwardUp = true;
					}
				}
				break;
			case 1: // 下
				if (this.forwardDown) {
					this.sprite.setFrameIndex(1);
					this.pixelY += moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount++;
						frameTick = 0;
					}
					if (this.stepCount == this.maxSteps) {
						this.forwardDown = false;
					}
				} else {
					this.sprite.setFrameIndex(0);
					this.pixelY -= this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount--;
						frameTick = 0;
					}
					if (this.stepCount == 0) {
						this.needPickDir = true;
						this.forwardDown = true;
					}
				}
				break;
			case 2: // 左
				if (this.forwardLeft) {
					this.sprite.setFrameIndex(2);
					this.pixelX -= this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount++;
						frameTick = 0;
					}
					if (this.stepCount == this.maxSteps) {
						this.forwardLeft = false;
					}
				} else {
					this.sprite.setFrameIndex(3);
					this.pixelX += this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount--;
						frameTick = 0;
					}
					if (this.stepCount == 0) {
						this.needPickDir = true;
						this.forwardLeft = true;
					}
				}
				break;
			case 3: // 右
				if (this.forwardRight) {
					this.sprite.setFrameIndex(3);
					this.pixelX += this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount++;
						frameTick = 0;
					}
					if (this.stepCount == this.maxSteps) {
						this.forwardRight = false;
					}
				} else {
					this.sprite.setFrameIndex(2);
					this.pixelX -= this.moveStep;
					if (++frameTick % 4 == 0) {
						this.stepCount--;
						frameTick = 0;
					}
					if (this.stepCount == 0) {
						this.needPickDir = true;
						this.forwardRight = true;
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取步长
	 */
	public final int getMoveStep() {
		return moveStep;
	}

	/**
	 * 绘制NPC图像
	 */
	public final void draw(Graphics g, int px, int py) {
		if (visible) {
			if (kind == 62) {
				// Frames advance only when the shared timer fires, so the rate does not depend on
				// how often draw is called.
				if (sharedTimer.poll()) {
					sprite.advanceFrame();
					sharedTimer.setAutoReset(true);
				}
				sprite.drawFrame(g, pixelX - px, pixelY - py);
			} else {
				switch (sprite.getSheetType()) {
				case 0:
					// animSpeed, copied from baseSpeed at load, serves as the frame index here.
					sprite.setFrameIndex(this.animSpeed);
					sprite.drawFrame(g, pixelX - px, pixelY - py);
					break;
				case 1:
					sprite.paint(g, pixelX - px, pixelY - py);
					break;
				// Any other sheet type draws no body.
				default:
					break;
				}
			}
		}
		// The effect plays after any setShown call, even for a hidden NPC; the frame that
		// reports done is still drawn once.
		if (dirty && GameActor.visibleEffect != null) {
			if (GameActor.visibleEffect.isFrameCounterDone()) {
				dirty = false;
			}
			GameActor.visibleEffect.drawFrame(g, pixelX - px, pixelY - py,
										 0);
			GameActor.visibleEffect.advanceFrame();
		}
	}

	public final int getId() {
		return kind;
	}

	/**
	 * Returns the live data array, so changes by the caller affect this NPC.
	 */
	public final int[] getShopId() {
		return this.data;
	}

	public final int getX() {
		return pixelX;
	}

	public final int getY() {
		return pixelY;
	}

	/**
	 * Arms the effect for both showing and hiding; draw clears dirty once the effect reports done.
	 */
	public final void setShown(boolean flag) {
		this.visible = flag;
		this.dirty = true;
	}

	public final boolean isShown() {
		return this.visible;
	}

	public final String getName() {
		return this.title;
	}
}
