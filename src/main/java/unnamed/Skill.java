/*
 * Reads one skill record from a binary resource and keeps four per-level damage ranges and MP
 * costs, which feed a description string, rolled damage and dispatch to an effect handler. The
 * constructor reads fields in a fixed order, loads an icon, and builds the text last; refreshText
 * rebuilds that text when inputs such as the level change. skillLv selects the range and cost that
 * most lookups use, and setLevel keeps it in 0..3. applyEffect checks the actor's level and the
 * enabled flag, then routes by type and id to SkillPanel handlers, returning their result or -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {
	/** 技能名称 */
	private String skillName;
	/** 技能介绍 */
	private StringBuffer skillDesc;
	/** 普通文本的简介 不会随着等级变化 */
	String describe;
	/** 学习所需的最小等级 */
	private int learnLevel;
	/** 技能等级 */
	byte skillLv;
	/** 技能类型 */
	int type;
    /** 攻击距离 */
    private int range;
	/** 控制伤害的范围4个Cursor对象 */
	private Cursor damageLv0, damageLv1, damageLv2, damageLv3;
	/** 技能ID */
	int id;
	/** 技能是否激活 */
	private boolean skillEnable;
	/** 技能图标 */
	private Image skillIcon = null;
	/**
	 * Icon path from the record; swapped for the shared monster icon path for ids outside the list
	 * in the constructor.
	 */
	private String iconResource = null;
	/** 眩晕或吸取时目标切换到的动作 */
	public int actionIndex;
	/** 技能效果动画的序列 */
	public int animIndex;
	/** 图标坐标 */
	public int posX, posY;
	/** 技栏所在的位置 */
	public byte slot;
	/** 对应等级所需的MP */
	private int mp0, mp1, mp2, mp3;
	/**  技能靠列时屏幕中的坐标 */
	private int[][] positions = new int[][] { { 53,
			68 + SkillPanel.baseOffset }, { 53, 101 + SkillPanel.baseOffset },
			{ 53, 135 + SkillPanel.baseOffset },
			{ 53, 168 + SkillPanel.baseOffset } };
	/** 技能状态 */
	public byte state;
	/** 效果画面 */
	public Dialog skillEffect;
	/**  字符宽度 */
	static int charWidth = Fonts.font.charWidth('国');

	/**
	 * 从资源文件读取技能数据
	 */
	public Skill(int skillId) {
		// Reads must match the .sk layout exactly, e.g. skillId 17 reads /ResSkill/Skill17.sk.
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(
						"/ResSkill/Skill" + skillId + ".sk"));
		try {
			skillName = in.readUTF();
			describe = in.readUTF();
			iconResource = in.readUTF();
			learnLevel = in.readInt();
			type = in.readInt();
			duration = in.readInt();
			range = in.readInt();
			// Two ints per level, read in level order 0 to 3.
			damageLv0 = new Cursor(in.readInt(), in.readInt(), 0);// 从SK文件中读取伤害值
			damageLv1 = new Cursor(in.readInt(), in.readInt(), 0);
			damageLv2 = new Cursor(in.readInt(), in.readInt(), 0);
			damageLv3 = new Cursor(in.readInt(), in.readInt(), 0);
			mp0 = in.readInt();
			mp1 = in.readInt();
			mp2 = in.readInt();
			mp3 = in.readInt();
			actionIndex = in.readInt();
			animIndex = in.readInt();
			animIndex = 0;
			in.readBoolean(); // 忽略该值
			skillEnable = in.readBoolean();
			skillLv = in.readByte();
			id = in.readInt();
			state = 0; // 技能格的激活状态
			in.close();
		} catch (IOException e) {
			// On a read failure later fields keep defaults; iconResource may stay null, which
			// skips the icon load below.
			try {
				in.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		try {
			if (iconResource != null) {
				// Only these twelve ids load their own icon; any other id with an icon path gets
				// the shared monster icon.
				if (id == 37 || id == 73 || id == 24 || id == 45 || id == 22
						|| id == 6 || id == 17 || id == 75 || id == 8
						|| id == 35 || id == 34 || id == 74) {
					skillIcon = Image.createImage(iconResource);
				} else { // 初始化怪物使用的技能
					iconResource = "/ResSkill/skillIconMonster.png";
					skillIcon = Image.createImage(iconResource);
				}
			}
		} catch (IOException e) {
		}
		// This runs last because the text uses skillLv, range and duration, which must already
		// be read.
		refreshText();
	}

	/**
	 * 供外部文本操作时刷新
	 */
	public final void refreshText() {
		// Both branches rebuild from describe; the second clears the buffer first so repeated
		// refreshes do not stack duplicate text. With describe null nothing changes.
		if (describe != null && skillDesc == null) {
			skillDesc = new StringBuffer();
			this.createSkillDesc();
		} else if (describe != null && skillDesc != null) {
			skillDesc.delete(0, skillDesc.length()); // 清空StringBuffer里面的内容
			this.createSkillDesc();
		}
	}

    // 生成技能描述文本
	private void createSkillDesc() {
		// Segments are joined with the >- marker; the two layouts differ mainly in the second
		// segment, attack power for ordinary skills and effect text for type 3.
		skillDesc.append(describe);
		if (type != 3) {
			skillDesc
					.append(">-技能等级:" + skillLv + ">-攻击力:" +
                            getValue()[0] + "-" + getValue()[1]
							+ ">-消耗MP:" + getValue()[2] + ">-攻击范围:" + range
							+ ">-持续回合:" + duration);
		} else if (type == 3) {
			skillDesc.append(">-当前技能等级:" + skillLv + ";>-" +
                    getEffectText(getSkillId())
                    + ">-消耗MP:" + getValue()[2] + ">-攻击范围:" + range
					+ ">-持续回合:" + duration);
		}
	}

	/**  生成技能效果说明文本 */
	private String getEffectText(int skillId) {
		// Text depends on id and current level: 17 shows the level's min-max heal, 73 shows a
		// single roll, so its text can differ on each refresh, 45 is fixed and 74 is a percentage.
		switch (skillId) {
		case 17:
			switch (skillLv) {
			case 0:
				return "增加" + damageLv0.getMin() + "-" + damageLv0.getMax() + "点生命;";
			case 1:
				return "增加" + damageLv1.getMin() + "-" + damageLv1.getMax() + "点生命;";
			case 2:
				return "增加" + damageLv2.getMin() + "-" + damageLv2.getMax() + "点生命;";
			case 3:
				return "增加" + damageLv3.getMin() + "-" + damageLv3.getMax() + "点生命;";
			default:
				return null;
			}
		case 45:
			return "增加0点伤害;";
		case 73:
			switch (skillLv) {
			case 0:
				return "增加" + damageLv0.roll() + "点护甲值;";
			case 1:
				return "增加" + damageLv1.roll() + "点护甲值;";
			case 2:
				return "增加" + damageLv2.roll() + "点护甲值;";
			case 3:
				return "增加" + damageLv3.roll() + "点护甲值;";
			}
			// 等级无效时按百分比伤害处理
		case 74:
			// Ten minus the current level's minimum damage, e.g. a minimum of 4 gives 6%.
			return "增加" + (10 - getValue()[0]) + "%伤害;";
		default:
			return null;
		}
	}

	/**  计算技能伤害 */
	public final int rollDamage(int probability, GameActor attacker) {
		// A range of 3 or more starts the fight shake whether or not the hit is boosted.
		if (range >= 3) {
			FightManager.shaking = true;
		}
		// Each level case is identical apart from which damage range it rolls; levels outside 0..3
		// deal 0.
		switch (skillLv) {
		case 0:
			// When the roll is at or below probability, the attacker is locked and damage is 1.5x
			// with integer division: a roll of 7 gives 7 + 3 = 10.
			if ((new Cursor(0, 100, 0).roll()) <= probability) {
				attacker.locked = true;
				int r = damageLv0.roll();
				FightManager.shaking = true;
				FightManager.flashOffset = -2;
				return (r + r / 2);
			} else {
				// The normal path rolls a fresh value and leaves attacker.locked as it was.
				return damageLv0.roll();
			}
		case 1:
			if ((new Cursor(0, 100, 0).roll()) <= probability) {
				attacker.locked = true;
				int r = damageLv1.roll();
				FightManager.shaking = true;
				FightManager.flashOffset = -2;
				return (r + r / 2);
			} else {
				return damageLv1.roll();
			}
		case 2:
			if ((new Cursor(0, 100, 0).roll()) <= probability) {
				attacker.locked = true;
				int r = damageLv2.roll();
				FightManager.shaking = true;
				FightManager.flashOffset = -2;
				return (r + r / 2);
			} else {
				return damageLv2.roll();
			}
		case 3:
			if ((new Cursor(0, 100, 0).roll()) <= probability) {
				attacker.locked = true;
				int r = damageLv3.roll();
				FightManager.shaking = true;
				FightManager.flashOffset = -2;
				return (r + r / 2);
			} else {
				return damageLv3.roll();
			}
		default:
		    return 0;
		}
	}

	/**  获取技能统计数据 */
	private int[] getValue() {
		// Returns min, max and MP for the current level in a new array on each call, so each
		// getValue() in createSkillDesc builds its own array.
		switch (skillLv) {
		case 0:
			return new int[] { damageLv0.getMin(), damageLv0.getMax(), mp0 };
		case 1:
			return new int[] { damageLv1.getMin(), damageLv1.getMax(), mp1 };
		case 2:
			return new int[] { damageLv2.getMin(), damageLv2.getMax(), mp2 };
		case 3:
			return new int[] { damageLv3.getMin(), damageLv3.getMax(), mp3 };
		default:
			return new int[] { -1, -1 };
		}
	}

	/**
	 * 对于被动技能单独设定的boolean值
	 */
	public final boolean setEnabled(boolean enabled) {
		// The value is stored as given and the result is always true.
		skillEnable = enabled;
		return true;
	}

	/**  技能是否激活 */
	public final boolean isEnabled() {
		return skillEnable;
	}

    /**  释放技能 */
	public final int applyEffect(GameActor actor, GameActor target, SkillPanel panel) {
		// 判断是否可以放技能 不可以直接返回
	    if (actor.sprite.getLevel() < learnLevel || !skillEnable) {
			// The same -1 is returned at the end when no handler matches, so callers cannot tell
			// the two cases apart.
			return -1;
		}
		// Only types 0, 2 and 3 dispatch; within each, only the listed ids reach a handler and any
		// other id breaks out to -1.
		switch (type) {
        case 2: {
            switch (id) {
            case 6:
            case 8:
            case 13:
            case 24:
            case 37:
            case 38:
            case 63:
            case 40:
            case 72:
            case 50:
            case 51:
            case 52:
            case 56:
            case 54:
            case 53:
            case 57:
            case 58:
            case 60:
            case 67:
            case 32:
            case 33:
            case 14:
            case 68:
            case 69:
           case 18:
           case 25:
           case 23:
           case 26:
           case 34:
           case 35:
           case 12:
           case 76:
			{
				return panel.applyHeal(actor, target, this);
			}
			}
			break;
        }
		case 0: {
			switch (id) {
            case 11:
            case 22:
            case 28:
            {
				return panel.applyHit(actor, target, this);
			}
			case 20:
			case 31:
			case 43:
			case 41:
			case 49:
			case 70: {
				// Stun, drain and incrementHits handlers are static and take no panel instance.
				return SkillPanel.applyStun(actor, target, this);
			}
			case 3:
           case 46:
           case 64:
           case 44: {
				return SkillPanel.applyDrain(actor, target, this);
			}
			case 75: {
				return panel.applyStatus(actor, target, this);
			}
			}
			break;
        }
        case 3: {
            switch (id) {
            case 45: {
                return panel.applyPierce(actor, target, this);
            }
            case 17:
            case 42: {
                return panel.applyRecover(actor, target, this);
            }
            case 55: {
                return panel.applyAbsorb(actor, target, this);
            }
            case 61: {
                return panel.applyCharge(actor, target, this);
            }
            case 73: {
                return panel.applyBuff(actor, target, this);
            }
            case 71: {
                return SkillPanel.incrementHits(actor, this);
            }
            }
            break;
        }
		}
		return -1;
	}

	/**  绘制技能图标 */
	public final boolean drawIcon(Graphics g) {
		// Returns false whether or not an icon was drawn.
		if (skillIcon != null) {
			g.drawImage(skillIcon, posX, posY, 0);
		}
		return false;
	}

	/**  获取技能ID值 */
	public final int getSkillId() {
		if (id >= 0) {
			return this.id;
		} else {
			return -1;
		}
	}

	/**  获取技能的类型 */
	public final int getCategory() {
		return this.type;
	}

	/**  绘制技能的名称 */
	public final boolean drawName(Graphics g) {
		if (skillName != null) {
			// 准备自定义绘制文字
			int j = 0, i = 0;
			int len = skillName.length();
			while (j < len) {
				TextBox.drawChar(g, skillName.charAt(j++), posX + 45 +
                        (i++) * charWidth, posY + 8,
						0xFFD700);
			}
			return true;
		}
		return false;
	}

	/**  返回当前技能攻击的范围 */
	public final int getTargetCount() {
		return this.range;
	}

	/**  获取技能的名称 */
	public final String getName() {
		return this.skillName;
	}

	/**  获取技能描述文本 */
	public final String getDescription() {
		return this.skillDesc.toString();
	}

	/**  依据slot的值获得技能栏的坐标 */
	public final void applySlotPosition() {
		// Slots outside 0..3 leave posX and posY as they were; setSlot rejects such values.
		switch (slot) {
		case 0:
			posX = positions[0][0];
			posY = positions[0][1];
			break;
		case 1:
			posX = positions[1][0];
			posY = positions[1][1];
			break;
		case 2:
			posX = positions[2][0];
			posY = positions[2][1];
			break;
		case 3:
			posX = positions[3][0];
			posY = positions[3][1];
			break;
		default:
			break;
		}
	}

	/**  获得技能所需的MP */
	public final int getMpCost() {
		// Yields -1 for a level outside 0..3.
		switch (skillLv) {
		case 0:
			return mp0;
		case 1:
			return mp1;
		case 2:
			return mp2;
		case 3:
			return mp3;
		default:
			break;
		}
		return -1;
	}

	/**  技能的位置cells值 */
	public final boolean setSlot(byte slotId) {
		if (slotId < 0 || slotId > 3)
			return false;
		this.slot = slotId;
		return true;
	}

	/**  设置技能的等级 */
	public final boolean setLevel(int level) {
		// Accepts 0..3 only; the description is not rebuilt here, refreshText does that.
		if (level < 0 || level >= 4)
			return false;
		this.skillLv = (byte) level;
		return true;
	}

	public final byte getLevel() {
		return this.skillLv;
	}

	/**  获取指定等级的随机伤害值 */
	public final int getPowerAt(int index) {
		// Uses the given index rather than the current level.
		switch (index) {
		case 0:
			return this.damageLv0.roll();
		case 1:
			return this.damageLv1.roll();
		case 2:
			return this.damageLv2.roll();
		case 3:
			return this.damageLv3.roll();
		default:
			break;
		}
		return 0;
	}

	/**
	 * 获得该Skill特有的技能持续时间内的效果
	 */
	public final void createEffect() {
		// Created once on demand; later calls keep the existing dialog until releaseEffect clears
		// it.
		if (skillEffect == null) {
			skillEffect = new Dialog(id, Dialog.defaultMode);
		}
	}

	/** 释放效果画面 */
	public final void releaseEffect() {
		if (skillEffect != null) {
			skillEffect = null;
		}
	}

	/** 持续回合数 */
	int duration;
}
