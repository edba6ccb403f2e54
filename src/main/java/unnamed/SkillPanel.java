/*
 * Runs a paged skill menu and the skill-casting step of a battle. The menu shows up to four skills
 * per page with a focus box, a description box and two bouncing page arrows, and the scroll and
 * page methods keep cursor, page and focus position in step. During a fight a handle...Skill
 * method is called once per tick: tryMove walks the caster into place, stepAnimation advances the
 * animation on even ticks, and on frame 1 the FightManager given to setData casts the skill, after
 * which checkTrigger shows the hit. The apply... methods settle each effect by checking the
 * caster's hp and mp, paying mp and setting damage, mark, stun, immunity or buff fields on the
 * target.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state (page, cursor, focus position, arrows) and battle animation state (skillIndex, frame,
 * animDone, acting) live on one instance, so two skills stepped through the same panel in one tick
 * would advance the same frame counter.
 */
public final class SkillPanel extends BaseScreen2 {

    /**
     * Set by stepAnimation when frame runs past the end of the sequence. useSkill clears it, and
     * the handlers test it before doing any work.
     */
    public boolean animDone;
    /**
     * Row of dialog.sequences that stepAnimation and drawSkill read. select changes it only for a
     * non-negative index, and stepAnimation advances only when its animIndex equals this value.
     */
    private int skillIndex;
    /**
     * Position inside dialog.sequences[skillIndex]. select and the end of an animation reset it to
     * 0. Casts are issued while it is 1, and checkTrigger compares it with the last frames of the
     * sequence.
     */
    private int frame;
    /**
     * True while a handler is playing a skill animation. It is passed on to each stepAction call
     * made here and cleared when an animation ends or the panel is deactivated.
     */
    public boolean acting;
    /**
     * Top-left corner of the focus box. resetPosition puts it on the first row at (40, 65 +
     * baseOffset), and the scroll methods move posY by one focusImage height per row.
     */
    public int posX;
    public int posY;
    /**
     * Also sizes the description box in the constructor.
     */
    private Image background;
    private Image focusImage;
    private Image gridImage;
    private boolean active;
    /**
     * Two arrow sheets: pages[1] is loaded as stored, and pages[0] comes from the same file with
     * each frame mirrored left to right.
     */
    private SpriteSheet[] pages;
    private boolean showRightArrow;
    private boolean showLeftArrow;
    /**
     * Zero-based page of four skills. Entries page*4 to page*4+3 of the skill list are shown, and
     * the code writes page*4 as page << 2.
     */
    private byte page;
    /**
     * animate swings leftArrowX between 160 and 180 and rightArrowX between 35 and 55. rightArrowX
     * starts at 25 and climbs into its range. arrowY is a fixed row for both arrows.
     */
    private int leftArrowX;
    private int arrowY;
    private int rightArrowX;
    /**
     * Shared direction for both arrows in animate: true moves an arrow one pixel right per call,
     * false moves it one pixel left.
     */
    public boolean arrowToggle;
    /**
     * Absolute index into the skill list, not into the page, so entry 6 lies on page 1, row 2 (6 =
     * 1*4 + 2).
     */
    public int cursor;
    /**
     * Battle state set through setData. The non-static battle and effect methods read it, so
     * setData has to be called before them.
     */
    private FightManager skillData;
    /**
     * Vertical shift added to the first focus row at 65. The static block sets it to 5, so the
     * first row sits at y = 70.
     */
    public static byte baseOffset;
    /**
     * Description box for the skill under the cursor. setMessage fills it and drawSkills draws it.
     */
    private EffectLayer messageBox;
    /**
     * Owning screen. Its messageBox pages supply the description for the cursor entry.
     */
    private GameScreen screen;

    /**
     * Defaults are assigned first, then the screen reference. posY reads baseOffset, which the
     * static block sets before any instance is built.
     */
    public SkillPanel(GameScreen screen) {
        this.animDone = false;
        this.acting = false;
        this.active = false;
        this.pages = null;
        this.leftArrowX = 170;
        this.arrowY = 270;
        this.rightArrowX = 25;
        this.cursor = 0;
        this.screen = null;

        this.screen = screen;
        this.posX = 40;
        this.posY = 65 + SkillPanel.baseOffset;
        // The images must load before the next statement, which sizes the description box from the
        // background image's width and height.
        this.loadImages();
        (this.messageBox = EffectLayer.create()).configure(25 + Skill.charWidth / 2 + 13, 200 + Fonts.font.getHeight() / 4, this.background.getWidth() - Skill.charWidth - 25, this.background.getHeight() - 230, 1, 16766720, 16711680, 0, Fonts.font, false, false);
    }

    /**
     * Returns false on an IOException. Fields assigned before the failing load keep their images,
     * and the rest keep their earlier values.
     */
    private boolean loadImages() {
        try {
            this.background = Image.createImage("/ResSkillManage/skillmanage.png");
            this.focusImage = Image.createImage("/ResSkillManage/skillfocus.png");
            this.gridImage = Image.createImage("/ResSkillManage/skillmanagegrid.png");
            this.pages = new SpriteSheet[2];
            this.pages[0] = new SpriteSheet(Image.createImage("/ResSkillManage/TurnOverSkillPage.png"), 4, 1, 0);
            // mirror every frame of the first sheet horizontally
            for (int i = 0; i < this.pages[0].getFrames().length; i++) {
                // The mirrored image is written back into the array that getFrames returned, at
                // the index it came from.
                Image[] frames = this.pages[0].getFrames();
                Image image = this.pages[0].getFrames()[i];
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                // With scanlength equal to width, row y starts at y * width, so pixel (x, y) sits
                // at y * width + x.
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int y = 0; y < height; y++) {
                    // rowEnd is one past the row's last pixel, so x swaps with width - 1 - x. For
                    // width 5 the loop runs x = 0 and 1 (5 / 2 = 2), swapping 0 with 4 and 1 with
                    // 3 and leaving column 2 in place.
                    int rowEnd = (y + 1) * width;
                    for (int x = 0; x < width / 2; x++) {
                        int tmp = pixels[y * width + x];
                        pixels[y * width + x] = pixels[rowEnd - 1 - x];
                        pixels[rowEnd - 1 - x] = tmp;
                    }
                }
                // processAlpha true keeps the alpha of each ARGB value, so transparent pixels stay
                // transparent.
                frames[i] = Image.createRGBImage(pixels, width, height, true);
            }
            // Loaded again from the same file and left unmirrored.
            this.pages[1] = new SpriteSheet(Image.createImage("/ResSkillManage/TurnOverSkillPage.png"), 4, 1, 0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves the animation one frame on even ticks only, so each frame lasts two ticks.
     * Short-circuit evaluation runs the increment only when animDone is false and skillIndex
     * equals animIndex. When frame reaches the sequence length, the method sets animDone, rewinds
     * to 0 and returns true. For a 6-frame sequence this happens on the even tick where frame
     * would become 6. Any other call returns false, including one for a different animation.
     */
    private boolean stepAnimation(final int animIndex, final long tick, final Dialog dialog) {
        if (tick % 2L == 0L && !this.animDone && this.skillIndex == animIndex && ++this.frame >= dialog.sequences[this.skillIndex].length) {
            this.animDone = true;
            this.frame = 0;
            return true;
        }
        return false;
    }

    /**
     * Draws the current frame of the selected sequence. sequences[skillIndex][frame][0] names a
     * part list, and each entry from index 2 on gives a region index, a transform and an x and y
     * offset. The region row holds the image index and the source x, y, width and height for
     * drawRegion. Parts are placed at x - 20 and y + 30 plus their offsets with anchor 20, which
     * is TOP | LEFT. Returns true.
     */
    public final boolean drawSkill(final Graphics graphics, final int x, final int y, final Image[] images, final Dialog dialog) {
        for (int i = 2; i < dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]].length; ++i) {
            graphics.drawRegion(images[dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][0]], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][1], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][2], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][3], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][4], dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][1], x - 20 + dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][2], y + 30 + dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][3], 20);
            // Dialog kinds 61 and 71 draw each part a second time, 120 pixels lower (y + 150
            // against y + 30).
            if (dialog.kind == 61 || dialog.kind == 71) {
                graphics.drawRegion(images[dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][0]], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][1], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][2], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][3], dialog.regions[dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][0]][4], dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][1], x - 20 + dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][2], y + 150 + dialog.parts[dialog.sequences[this.skillIndex][this.frame][0]][i][3], 20);
            }
        }
        return true;
    }

    /**
     * Rewinds to frame 0 on every call. A negative index keeps the previous skillIndex, so the
     * call only restarts the current animation.
     */
    public final boolean select(final int i) {
        this.frame = 0;
        if (i >= 0) {
            this.skillIndex = i;
        }
        return true;
    }

    /**
     * Settles a damaging skill that also sets the target's dot fields. Returns the damage reported
     * for this use: a rolled value, 0, the target's stored dotDamage, or -1 when neither a cast
     * nor a repeat applies. A cast needs the caster's hp at or above its minimum and enough mp.
     */
    final int applyHit(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() >= gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            // Rolled once up front, even when a later branch reports 0 or the stored dotDamage
            // instead.
            int rollDamage = skill.rollDamage(gameActor.attack, gameActor);
            if (!gameActor2.immune) {
                // A kind 10017 target takes damage only when it is marked with markType 75, the
                // skill is the one selected in the caster's list, the target is not guarding and
                // phase is not 7. That path leaves the caster's mp unchanged. In every other case
                // the target reports 0.
                if (gameActor2.getKind() == 10017) {
                    if (gameActor2.marked && gameActor2.markType == 75 && ((Skill) gameActor.skills.get(gameActor.skills.getCursor()).value).getSkillId() == skill.getSkillId() && !gameActor2.guarding && this.skillData.phase != 7) {
                        gameActor2.hp.setValue(gameActor2.hp.getValue() - rollDamage);
                        gameActor2.dotTurn = this.skillData.turn;
                        gameActor2.dotActive = true;
                        gameActor2.dotType = skill.type;
                        gameActor2.dotDamage = rollDamage;
                        gameActor2.dotDuration = skill.duration;
                        return rollDamage;
                    }
                    rollDamage = 0;
                } else {
                    // The effect lands only when this skill is the one at the caster's skills
                    // cursor, the target is not guarding and phase is not 7. Otherwise hp is
                    // untouched and the stored dotDamage is reported.
                    if (((Skill) gameActor.skills.get(gameActor.skills.getCursor()).value).getSkillId() == skill.getSkillId() && !gameActor2.guarding && this.skillData.phase != 7) {
                        // The labelled block spends mp and stamps dotTurn at most once, because
                        // each charging branch leaves through break charge.
                        charge: {
                            // For side 1 casters, the charge depends on evaluate(targetMode). With
                            // a result of 1, the caster pays when the target has no active dot, or
                            // when its dotTurn is from another turn and phase is not 5. Casters on
                            // other sides pay every time.
                            if (gameActor.side == 1) {
                                if (this.skillData.evaluate(this.skillData.targetMode) == 1) {
                                    if (!gameActor2.dotActive) {
                                        gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
                                        gameActor2.dotTurn = this.skillData.turn;
                                        break charge;
                                    }
                                    if (gameActor2.dotTurn != this.skillData.turn && this.skillData.phase != 5) {
                                        gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
                                        gameActor2.dotTurn = this.skillData.turn;
                                        break charge;
                                    }
                                }
                                // With a result above 1, the caster pays when the target has no
                                // active dot or the caster is chained. The cast to PlayerActor is
                                // reached only when the target's dot is active, so such side 1
                                // casters have to be PlayerActor. evaluate runs again here
                                // whenever the block above did not break out.
                                if (this.skillData.evaluate(this.skillData.targetMode) > 1 && (!gameActor2.dotActive || (gameActor2.dotActive && ((PlayerActor) gameActor).chained))) {
                                    gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
                                    gameActor2.dotTurn = this.skillData.turn;
                                }
                            } else {
                                gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
                                gameActor2.dotTurn = this.skillData.turn;
                            }
                        }
                        // Whatever the charge outcome, the dot fields are overwritten with this
                        // skill's values before damage is applied.
                        gameActor2.dotActive = true;
                        gameActor2.dotType = skill.type;
                        gameActor2.dotDamage = rollDamage;
                        gameActor2.dotDuration = skill.duration;
                        gameActor2.hp.setValue(gameActor2.hp.getValue() - rollDamage);
                        // Clamps hp at its minimum so it never ends below it.
                        if (gameActor2.hp.getValue() <= gameActor2.hp.getMin()) {
                            gameActor2.hp.setValue(gameActor2.hp.getMin());
                        }
                        return rollDamage;
                    }
                    rollDamage = gameActor2.dotDamage;
                }
            } else {
                // An immune target takes nothing, but the caster still pays the mp cost.
                rollDamage = 0;
                gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            }
            return rollDamage;
        }
        // Reached when the caster cannot cast. If the target already carries a dot of this skill's
        // type and the caster is above its minimum hp but short of mp, the stored dotDamage is
        // applied again and returned. Example: dotDamage 12 on a target with 30 hp leaves 18 and
        // returns 12.
        if (gameActor2.dotActive && gameActor2.dotType == skill.type && gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() < skill.getMpCost()) {
            gameActor2.hp.setValue(gameActor2.hp.getValue() - gameActor2.dotDamage);
            if (gameActor2.hp.getValue() <= gameActor2.hp.getMin()) {
                gameActor2.hp.setValue(gameActor2.hp.getMin());
            }
            return gameActor2.dotDamage;
        }
        return -1;
    }

    /**
     * Spends mp whenever the caster qualifies, then marks the target unless it is immune or
     * already marked. An existing mark keeps its turn, type and duration. Returns -1 in every
     * case.
     */
    final int applyStatus(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() >= gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            if (!gameActor2.immune && !gameActor2.marked) {
                gameActor2.markTurn = this.skillData.turn;
                gameActor2.marked = true;
                gameActor2.markType = skill.type;
                gameActor2.markDuration = skill.duration;
            }
        }
        return -1;
    }

    /**
     * Needs hp strictly above the minimum, unlike applyHit and applyStatus. Returns 0 after a paid
     * use even when an immune target was left unchanged, and -1 when the caster cannot pay.
     */
    static int applyStun(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            // The stun plays the skill's own action on the target and shows its status for
            // skill.duration.
            if (!gameActor2.immune) {
                gameActor2.stunned = true;
                gameActor2.statusDuration = skill.duration;
                gameActor2.statusVisible = true;
                gameActor2.setAction(skill.actionIndex);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Pays first, then rolls. Returns the damage dealt; 0 when the target is immune, marked, or
     * carries markType 75 (checked even when marked is false); or -1 when the caster cannot pay.
     */
    static int applyDrain(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            final int rollDamage = skill.rollDamage(gameActor.attack, gameActor);
            int dealt;
            if (gameActor2.immune || gameActor2.marked || gameActor2.markType == 75) {
                dealt = 0;
            } else {
                gameActor2.hp.setValue(gameActor2.hp.getValue() - rollDamage);
                if (gameActor2.hp.getValue() <= gameActor2.hp.getMin()) {
                    gameActor2.hp.setValue(gameActor2.hp.getMin());
                }
                // A damaged target is knocked back, shows its status for skill.duration and
                // switches to the skill's action index.
                gameActor2.knockedBack = true;
                gameActor2.statusDuration = skill.duration;
                gameActor2.statusVisible = true;
                // Writes the action index to standard output.
                System.out.println(new StringBuffer("skillDate.m_InSpriteActionSArrayIndex==").append(skill.actionIndex).toString());
                gameActor2.setAction(skill.actionIndex);
                dealt = rollDamage;
            }
            // Skill id 3 flashes the caster whether or not the target was hit.
            if (skill.getSkillId() == 3) {
                gameActor.flash = true;
            }
            return dealt;
        }
        return -1;
    }

    /**
     * Starts a skill and returns true. It returns false when the skill is null or the actor cannot
     * pay, but that test is skipped entirely in mode 3 during phase 6.
     */
    public final boolean useSkill(final Skill skill, final Actor actor) {
        if ((this.skillData.mode != 3 || this.skillData.phase != 6) && (skill == null || actor.mp.getValue() < skill.getMpCost())) {
            return false;
        }
        // The listed types and type 8 reset the actor's actionDone and the acting flag and select
        // the skill's animation, rewinding frame. Other types keep the current animation index and
        // frame.
        switch (skill.type) {
            case 6:
            case 13:
            case 17:
            case 22:
            case 23:
            case 24:
            case 34:
            case 35:
            case 37:
            case 45:
            case 73:
            case 74:
            case 75:
            case 76: {
                actor.actionDone = false;
                this.acting = false;
                this.select(skill.animIndex);
                break;
            }
            case 8: {
                actor.actionDone = false;
                this.acting = false;
                this.select(skill.animIndex);
                break;
            }
            default:
                break;
        }
        // The handlers check isEnabled on the skill before running, so this arms them. Each
        // handler disables the skill again when its animation ends.
        skill.setEnabled(true);
        // Outside phase 7, an actor with an active dot either plays its move action now
        // (instantCast) or is flagged as moving.
        if (this.skillData.phase != 7) {
            if (actor.dotActive && actor.instantCast) {
                actor.playAction(actor.moveAction);
            } else if (actor.dotActive && !actor.instantCast) {
                actor.moving = true;
            }
        }
        // Cleared so the next handler call does not see the previous animation as finished. After
        // that, the turn is ended on the FightManager.
        this.animDone = false;
        this.skillData.endTurn();
        return true;
    }

    /**
     * Per-tick driver for the queued skill at the player's skills cursor. Returns true on the tick
     * its animation ends, after disabling the skill; otherwise returns false.
     */
    public final boolean handleSkillInput(final PlayerActor playerActor, final Actor actor, final long n, final Dialog dialog) {
        // Because animDone is cleared here, the later test on it passes. The method stops through
        // the true return and the disabled skill instead.
        if (this.animDone) {
            this.animDone = false;
        }
        if (playerActor.skillQueued && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).isEnabled() && !this.animDone) {
            // On the arrival tick the player only switches to idle. The animation starts on a
            // later call, through the inPosition branch.
            if (this.tryMove(playerActor, n, playerActor.dialog.sequences, playerActor.moveAction)) {
                playerActor.setAction(playerActor.idleAction);
                playerActor.moving = true;
            } else if (playerActor.inPosition) {
                this.acting = true;
                // stepAnimation runs before the frame test, so frame becomes 1 and the cast fires
                // on the same even tick. Example: tick 10 moves frame 0 to 1 and casts, tick 11 is
                // odd, and tick 12 moves to frame 2, so the cast happens once per run.
                if (this.stepAnimation(((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).animIndex, n, dialog)) {
                    ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).setEnabled(false);
                    this.acting = false;
                    return true;
                }
                if (this.frame == 1 && n % 2L == 0L) {
                    // A skill with more than one target is cast without naming a target; one with
                    // at most one target is cast at actor. Either way, castEvent is evaluated only
                    // after a successful cast of a skill whose category is not 3.
                    if (((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() > 1 && this.skillData.castSkill(playerActor, (Skill)playerActor.skills.get(playerActor.skills.getCursor()).value)) {
                        if (((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getCategory() != 3) {
                            this.skillData.evaluate(this.skillData.castEvent);
                        }
                    } else if (((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() <= 1 && this.skillData.castSkill(playerActor, (Skill)playerActor.skills.get(playerActor.skills.getCursor()).value, actor) && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getCategory() != 3) {
                        this.skillData.evaluate(this.skillData.castEvent);
                    }
                    // A pending hit shakes the screen.
                    if (playerActor.hitPending) {
                        this.skillData.screenShake = true;
                    }
                }
                // The hit is shown on the second-to-last frame and again on the last frame, where
                // hitPending is cleared. Interval 3 limits both to ticks divisible by 3.
                checkTrigger(playerActor, n, dialog.sequences[this.skillIndex].length - 2, dialog.sequences[this.skillIndex].length - 1, this.frame, (byte)3);
                this.skillData.update();
            }
        }
        return false;
    }

    /**
     * Works like handleSkillInput, with four differences. animDone is not cleared on entry. The
     * arrival tick falls straight through to play, since tryMove sets inPosition. Only casts with
     * at most one target are issued. skillQueued is cleared when the animation ends.
     */
    public final boolean handleDirectSkill(final PlayerActor playerActor, final Actor actor, final long n, final Dialog dialog) {
        if (playerActor.skillQueued && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).isEnabled() && !this.animDone) {
            if (this.tryMove(playerActor, n, playerActor.dialog.sequences, playerActor.moveAction)) {
                playerActor.setAction(playerActor.idleAction);
            }
            if (playerActor.inPosition) {
                this.acting = true;
                if (this.stepAnimation(((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).animIndex, n, dialog)) {
                    ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).setEnabled(false);
                    this.acting = false;
                    playerActor.skillQueued = false;
                    return true;
                }
                if (this.frame == 1 && n % 2L == 0L) {
                    if (((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() <= 1 && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() <= 1 && this.skillData.castSkill(playerActor, (Skill)playerActor.skills.get(playerActor.skills.getCursor()).value, actor)) {
                        this.skillData.evaluate(this.skillData.castEvent);
                    }
                    if (playerActor.hitPending) {
                        this.skillData.screenShake = true;
                    }
                }
                checkTrigger(playerActor, n, dialog.sequences[this.skillIndex].length - 2, dialog.sequences[this.skillIndex].length - 1, this.frame, (byte)3);
                this.skillData.update();
            }
        }
        return false;
    }

    /**
     * Casts once the animation has finished instead of at frame 1, and only for skills with at
     * most one target. No hit trigger or FightManager update runs here.
     */
    public final boolean handleAreaSkill(final PlayerActor playerActor, final Actor actor, final long n, final Dialog dialog) {
        if (playerActor.skillQueued && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).isEnabled() && !this.animDone) {
            if (this.tryMove(playerActor, n, playerActor.dialog.sequences, playerActor.moveAction)) {
                playerActor.setAction(playerActor.idleAction);
            }
            if (playerActor.inPosition) {
                this.acting = true;
                if (this.stepAnimation(((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).animIndex, n, dialog)) {
                    if (((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() <= 1 && ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).getTargetCount() <= 1) {
                        this.skillData.castSkill(playerActor, (Skill)playerActor.skills.get(playerActor.skills.getCursor()).value, actor);
                    }
                    ((Skill)playerActor.skills.get(playerActor.skills.getCursor()).value).setEnabled(false);
                    this.acting = false;
                    playerActor.skillQueued = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays skill id 17 from the actor's own list, so the actor must hold that skill. It ends by
     * marking actionDone and putting the actor back to idle. Unlike the player handlers, update
     * runs before checkTrigger.
     */
    public final boolean handleTargetSkill(final Actor actor, final Actor actor2, final long n, final Dialog dialog) {
        if (findSkill(17, actor.skills).isEnabled() && !this.animDone) {
            // The arrival tick also sets inPosition here, so the animation begins in the same
            // call.
            if (this.tryMove(actor, n, actor.dialog.sequences, actor.moveAction)) {
                actor.inPosition = true;
            }
            if (actor.inPosition) {
                this.acting = true;
                this.stepAnimation(findSkill(17, actor.skills).animIndex, n, dialog);
                // Reads animDone instead of the return value; both report the same end.
                if (this.animDone) {
                    findSkill(17, actor.skills).setEnabled(false);
                    actor.actionDone = true;
                    this.acting = false;
                    actor.setAction(actor.idleAction);
                    return true;
                }
                if (n % 2L == 0L && this.frame == 1) {
                    this.skillData.castSkill(actor, findSkill(17, actor.skills), actor2);
                    if (actor.hitPending) {
                        this.skillData.screenShake = true;
                    }
                }
                this.skillData.update();
                checkTrigger(actor, n, dialog.sequences[this.skillIndex].length - 2, dialog.sequences[this.skillIndex].length - 1, this.frame, (byte)3);
            }
        }
        return false;
    }

    /**
     * Plays the given skill id against another player. It casts at frame 1 but triggers no screen
     * shake, hit display or FightManager update.
     */
    public final boolean handleChainSkill(final PlayerActor playerActor, final PlayerActor target, final long n, final int skillId, final Dialog dialog) {
        if (findSkill(skillId, playerActor.skills).isEnabled() && !this.animDone) {
            if (this.tryMove(playerActor, n, playerActor.dialog.sequences, playerActor.moveAction)) {
                playerActor.setAction(playerActor.idleAction);
            }
            if (playerActor.inPosition) {
                this.acting = true;
                if (this.stepAnimation(findSkill(skillId, playerActor.skills).animIndex, n, dialog)) {
                    findSkill(skillId, playerActor.skills).setEnabled(false);
                    this.acting = false;
                    return true;
                }
                if (n % 2L == 0L && this.frame == 1) {
                    this.skillData.castSkill(playerActor, findSkill(skillId, playerActor.skills), target);
                }
            }
        }
        return false;
    }

    /**
     * Same flow as handleChainSkill for any actor and target, returning the actor to idle at the
     * end.
     */
    public final boolean handleRangeSkill(final Actor actor, final Actor target, final long n, final int skillId, final Dialog dialog) {
        if (findSkill(skillId, actor.skills).isEnabled() && !this.animDone) {
            if (this.tryMove(actor, n, actor.dialog.sequences, actor.moveAction)) {
                actor.inPosition = true;
            }
            if (actor.inPosition) {
                this.acting = true;
                if (this.stepAnimation(findSkill(skillId, actor.skills).animIndex, n, dialog)) {
                    findSkill(skillId, actor.skills).setEnabled(false);
                    this.acting = false;
                    actor.setAction(actor.idleAction);
                    return true;
                }
                if (n % 2L == 0L && this.frame == 1) {
                    this.skillData.castSkill(actor, findSkill(skillId, actor.skills), target);
                }
            }
        }
        return false;
    }

    public final boolean handleAllySkill(final Actor actor, final PlayerActor playerActor, final long n, final int n2, final Dialog dialog) {
        // A missing skill n2 makes the method return false before anything else.
        if (findSkill(n2, actor.skills) != null && findSkill(n2, actor.skills).isEnabled() && !this.animDone) {
            if (this.tryMove(actor, n, actor.dialog.sequences, actor.moveAction)) {
                actor.inPosition = true;
            }
            if (actor.inPosition) {
                this.acting = true;
                this.stepAnimation(findSkill(n2, actor.skills).animIndex, n, dialog);
                if (this.animDone) {
                    findSkill(n2, actor.skills).setEnabled(false);
                    actor.actionDone = true;
                    this.acting = false;
                    // Cleared so the next use walks into place again.
                    actor.inPosition = false;
                    return true;
                }
                if (n % 2L == 0L && this.frame == 1) {
                    this.skillData.castSkill(actor, findSkill(n2, actor.skills), playerActor);
                    if (actor.hitPending) {
                        this.skillData.screenShake = true;
                    }
                    // notifyUse runs on the cast tick whether or not castSkill succeeded.
                    FightManager.notifyUse(playerActor);
                }
                this.skillData.update();
                checkTrigger(actor, n, dialog.sequences[this.skillIndex].length - 2, dialog.sequences[this.skillIndex].length - 1, this.frame, (byte)3);
            }
        }
        return false;
    }

    /**
     * Walks an actor into casting position over several ticks. Returns true only on the call where
     * the actor arrives. After that inPosition is set, and later calls return false until it is
     * cleared elsewhere. Kinds 18, 17 and 32 arrive at once outside phase 6.
     */
    public final boolean tryMove(final GameActor gameActor, final long tick, final short[][][] sequences, final int action) {
        if (!gameActor.inPosition) {
            if (!gameActor.moving) {
                gameActor.moving = true;
            }
            if ((gameActor.getKind() == 18 || gameActor.getKind() == 17 || gameActor.getKind() == 32) && this.skillData.phase != 6) {
                gameActor.inPosition = true;
                return true;
            }
            if (gameActor.currentAction != action) {
                // Inside this branch currentAction already differs from action, so the action is
                // switched only outside phase 7. Once switched the two match, so the cast flash
                // and castEvent normally happen once.
                if (this.skillData.phase != 7 || gameActor.currentAction == action) {
                    gameActor.setAction(action);
                }
                // Entering the cast action flashes the actor and evaluates castEvent. This runs
                // only when currentAction differed at the test above.
                if (action == gameActor.castAction) {
                    gameActor.flash = true;
                    this.skillData.evaluate(this.skillData.castEvent);
                }
            }
            // stepAction reporting the end of the movement action counts as arrival.
            if (gameActor.stepAction(action, tick, this.acting, sequences)) {
                gameActor.inPosition = true;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Pays once per cast through the shared costPaid flag: after the first target pays, further
     * targets skip the affordability test. Skill 53 never pays and never sets costPaid, so each of
     * its targets repeats the mp test. Returns the rolled value; 0 for an immune target, a dead
     * one or an unmarked kind 10017 target; or -1 when the cast cannot be paid.
     */
    public final int applyHeal(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (this.skillData.costPaid || (gameActor.hp.getValue() >= gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost())) {
            if (skill.getSkillId() != 53 && !this.skillData.costPaid) {
                gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
                this.skillData.costPaid = true;
            }
            final int rollDamage = skill.rollDamage(gameActor.attack, gameActor);
            int dealt = rollDamage;
            if (gameActor2.immune || !gameActor2.isAlive()) {
                dealt = 0;
            } else {
                // Skills 33 and 68 also add the rolled value to the caster's hp, with no upper
                // bound applied here.
                if (skill.getSkillId() == 33 || skill.getSkillId() == 68) {
                    gameActor.hp.setValue(gameActor.hp.getValue() + rollDamage);
                }
                // Kind 10017 loses hp only while marked with markType 75.
                if (gameActor2.getKind() == 10017) {
                    if (gameActor2.marked && gameActor2.markType == 75) {
                        gameActor2.hp.setValue(gameActor2.hp.getValue() - rollDamage);
                    } else {
                        dealt = 0;
                    }
                } else if (skill.getSkillId() != 56) {
                    // Skill 56 never reaches this subtraction, yet it still reports the rolled
                    // value as dealt.
                    gameActor2.hp.setValue(gameActor2.hp.getValue() - rollDamage);
                }
                if (gameActor2.hp.getValue() <= gameActor2.hp.getMin()) {
                    gameActor2.hp.setValue(gameActor2.hp.getMin());
                }
            }
            return dealt;
        }
        return -1;
    }

    /**
     * Adds the rolled value to the target's hp and returns it. mp is deducted on each call and
     * costPaid is set. Returns -1 only when costPaid is false and the caster cannot pay.
     */
    public final int applyRecover(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (this.skillData.costPaid || (gameActor.hp.getValue() >= gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost())) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            this.skillData.costPaid = true;
            final int rollDamage = skill.rollDamage(gameActor.attack, gameActor);
            gameActor2.hp.setValue(gameActor2.hp.getValue() + rollDamage);
            return rollDamage;
        }
        return -1;
    }

    /**
     * Makes the target immune for skill.duration from the current turn, strips stun, knockback and
     * the dot flag, and returns the target to idle. The status display is hidden only if a stun or
     * knockback was set. Returns -1 either way.
     */
    public final int applyPierce(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() >= gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            gameActor2.immune = true;
            if (gameActor2.stunned || gameActor2.knockedBack) {
                gameActor2.statusVisible = false;
            }
            gameActor2.stunned = false;
            gameActor2.knockedBack = false;
            gameActor2.dotActive = false;
            gameActor2.immuneTurn = this.skillData.turn;
            gameActor2.immuneDuration = skill.duration;
            gameActor2.setAction(gameActor2.idleAction);
        }
        return -1;
    }

    /**
     * Heals the caster by its max hp divided by the rolled value; for example, max 300 and a roll
     * of 4 restore 75. A target that is not yet buffed gets this skill's buff and loses stun,
     * knockback and its dot flag. An existing buff is left as it is. Returns the restored amount,
     * or -1.
     */
    public final int applyAbsorb(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            final int restored = gameActor.hp.getMax() / skill.rollDamage(gameActor.attack, gameActor);
            gameActor.hp.setValue(gameActor.hp.getValue() + restored);
            if (!gameActor2.buffed) {
                gameActor2.buffType = skill.type;
                gameActor2.stunned = false;
                gameActor2.knockedBack = false;
                gameActor2.dotActive = false;
                gameActor2.buffTurn = this.skillData.turn;
                gameActor2.buffDuration = skill.duration;
                gameActor2.buffed = true;
            }
            return restored;
        }
        return -1;
    }

    /**
     * Same buff step as applyAbsorb, but it pays mp, heals nothing, keeps the target's dot flag
     * and returns -1 in every case.
     */
    public final int applyCharge(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            if (!gameActor2.buffed) {
                gameActor2.buffType = skill.type;
                gameActor2.stunned = false;
                gameActor2.knockedBack = false;
                gameActor2.buffTurn = this.skillData.turn;
                gameActor2.buffDuration = skill.duration;
                gameActor2.buffed = true;
            }
        }
        return -1;
    }

    /**
     * Each paid call adds one to skill.state. Returns -1 regardless.
     */
    public static int incrementHits(final GameActor gameActor, final Skill skill) {
        if (gameActor.hp.getValue() > gameActor.hp.getMin() && gameActor.mp.getValue() >= skill.getMpCost()) {
            gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
            ++skill.state;
        }
        return -1;
    }

    /**
     * Rejects only hp below the minimum, so a caster exactly at its minimum still pays. The buff
     * and the statBonus increase apply only to a target that is not already buffed.
     */
    public final int applyBuff(final GameActor gameActor, final GameActor gameActor2, final Skill skill) {
        if (gameActor.hp.getValue() < gameActor.hp.getMin() || gameActor.mp.getValue() < skill.getMpCost()) {
            return -1;
        }
        gameActor.mp.setValue(gameActor.mp.getValue() - skill.getMpCost());
        if (!gameActor2.buffed) {
            gameActor2.buffType = skill.type;
            gameActor2.dotActive = false;
            gameActor2.buffTurn = this.skillData.turn;
            gameActor2.buffDuration = skill.duration;
            gameActor2.buffed = true;
            switch (skill.skillLv) {
                case 0: {
                    // The bonus goes to the caster's statBonus, not the target's. skillLv 0 to 3
                    // picks the power slot, and any other value adds nothing.
                    gameActor.statBonus += skill.getPowerAt(0);
                    break;
                }
                case 1: {
                    gameActor.statBonus += skill.getPowerAt(1);
                    break;
                }
                case 2: {
                    gameActor.statBonus += skill.getPowerAt(2);
                    break;
                }
                case 3: {
                    gameActor.statBonus += skill.getPowerAt(3);
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * On frame 1, casts at every player in the array and notifies playerActor only when castSkill
     * reports success. Its hit trigger uses the third-to-last and second-to-last frames, one
     * earlier than the other handlers.
     */
    public final boolean handleMultiSkill(final Actor actor, final PlayerActor playerActor, final long n, final PlayerActor[] array, final Dialog dialog, final int n2) {
        if (findSkill(n2, actor.skills).isEnabled() && !this.animDone) {
            if (this.tryMove(actor, n, actor.dialog.sequences, actor.moveAction)) {
                actor.inPosition = true;
            }
            if (actor.inPosition) {
                this.acting = true;
                this.stepAnimation(findSkill(n2, actor.skills).animIndex, n, dialog);
                if (this.animDone) {
                    findSkill(n2, actor.skills).setEnabled(false);
                    actor.actionDone = true;
                    this.acting = false;
                    actor.inPosition = false;
                    return true;
                }
                if (n % 2L == 0L && this.frame == 1 && this.skillData.castSkill(actor, findSkill(n2, actor.skills), array)) {
                    if (actor.hitPending) {
                        this.skillData.screenShake = true;
                    }
                    FightManager.notifyUse(playerActor);
                }
                this.skillData.update();
                checkTrigger(actor, n, dialog.sequences[this.skillIndex].length - 3, dialog.sequences[this.skillIndex].length - 2, this.frame, (byte)3);
            }
        }
        return false;
    }

    /**
     * Shows the hit on frame showFrame and shows it again on frame endFrame, where it also clears
     * hitPending so the trigger ends. Both fire only on ticks divisible by interval. A frame lasts
     * two ticks, so with interval = 3 a frame held on ticks 10 and 11 gets no matching tick and its
     * check does not fire.
     */
    public static boolean checkTrigger(final GameActor gameActor, final long tick, final int showFrame, final int endFrame, final int currentFrame, final byte interval) {
        if (gameActor.hitPending && currentFrame == showFrame && tick % interval == 0L) {
            gameActor.hitVisible = true;
            return true;
        }
        // Reached only when the first test failed, so if showFrame equals endFrame the first
        // branch wins and hitPending stays set.
        if (gameActor.hitPending && currentFrame == endFrame && tick % interval == 0L) {
            gameActor.hitVisible = true;
            gameActor.hitPending = false;
            return true;
        }
        return false;
    }

    /**
     * Keeps idle units animating. Each live actor that is not busy, defeated or escaped has its
     * current action stepped, and restarted with setAction when stepAction reports its end. Null
     * slots are skipped. Returns false.
     */
    public final boolean updateUnits(final long n, final Actor[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null && array[i].isAlive() && !array[i].busy && !array[i].defeated && !array[i].escaped) {
                array[i].moving = true;
                if (array[i].stepAction(array[i].currentAction, n, this.acting, array[i].dialog.sequences)) {
                    array[i].setAction(array[i].currentAction);
                }
            }
        }
        return false;
    }

    /**
     * Returns the first skill with id skillId, or null if none matches.
     */
    public static Skill findSkill(final int skillId, final ActionQueue actionQueue) {
        // Linear scan from the front. Each entry's value is cast to Skill, so the queue must hold
        // only skills.
        for (int i = 0; i < actionQueue.size(); ++i) {
            if (((Skill)actionQueue.get(i).value).getSkillId() == skillId) {
                return (Skill)actionQueue.get(i).value;
            }
        }
        return null;
    }

    /**
     * Anchor 0 is treated as TOP | LEFT, so the image's corner lands on (posX, posY).
     */
    public final void drawFocus(final Graphics graphics) {
        graphics.drawImage(this.focusImage, this.posX, this.posY, 0);
    }

    /**
     * (40, 70) with the static offset of 5.
     */
    public final void resetPosition() {
        this.posX = 40;
        this.posY = 65 + SkillPanel.baseOffset;
    }

    /**
     * On page 0 nothing moves: only the right arrow is hidden and false is returned. Otherwise the
     * page goes back one, the focus returns to the first row and both arrows are shown.
     */
    public final boolean pageBack() {
        if (this.page > 0) {
            --this.page;
            this.resetPosition();
            this.showRightArrow = true;
            this.showLeftArrow = true;
            return true;
        }
        this.showRightArrow = false;
        return false;
    }

    /**
     * A further page exists when the list is longer than the entries shown so far. With 9 skills,
     * page 0 advances (9 > 4), page 1 advances (9 > 8), and page 2 stops (9 > 12 fails) and hides
     * the left arrow. The size > 4 test is covered by the second test for any non-negative page.
     */
    public final boolean pageForward(final ActionQueue actionQueue) {
        if (actionQueue.size() > 4 && actionQueue.size() > 4 * (this.page + 1)) {
            ++this.page;
            this.showLeftArrow = true;
            this.showRightArrow = true;
            this.resetPosition();
            return true;
        }
        this.showLeftArrow = false;
        return false;
    }

    public final void resetPage() {
        this.page = 0;
    }

    public final byte getPage() {
        return this.page;
    }

    /**
     * Returns null only when pages was never allocated. The index must be 0 or 1.
     */
    public final SpriteSheet getPageData(final int index) {
        if (this.pages != null) {
            return this.pages[index];
        }
        return null;
    }

    /**
     * While player b is busy, either ends its return (switching to returnAction and clearing
     * actionDone) or keeps stepping returnAction. Returns true while the player is busy and false
     * otherwise.
     */
    public final boolean updateAction(final long n, final byte b) {
        if (this.skillData.players[b].busy) {
            if (this.skillData.players[b].actionDone) {
                this.skillData.players[b].setAction(this.skillData.players[b].returnAction);
                this.skillData.players[b].actionDone = false;
            } else {
                this.skillData.players[b].moving = true;
                this.skillData.players[b].stepAction(this.skillData.players[b].returnAction, n, this.acting, this.skillData.players[b].dialog.sequences);
            }
            return true;
        }
        return false;
    }

    /**
     * Deactivating puts cursor, page, focus and acting back to their starting values. Activating
     * shows the description of the entry at the cursor, read from the screen's messageBox pages.
     */
    @Override
	public final void setActive(final boolean active) {
        this.active = active;
        if (!this.active) {
            this.resetPosition();
            this.page = 0;
            this.cursor = 0;
            this.acting = false;
        } else {
            this.setMessage(((Skill) this.screen.messageBox.getPages().get(this.cursor).value).getDescription());
        }
    }

    /**
     * Flips the state and returns the new one.
     */
    public final boolean toggleActive() {
        this.setActive(!this.active);
        return this.active;
    }

    /**
     * n is the number of skills. Moving down inside a page shifts the focus one row. From the last
     * row of a page (cursor + 1 a multiple of 4), it wraps to that page's first row. Example: with
     * n = 6, cursor 1 goes to 2 and cursor 3 wraps to 0. At the last skill the method returns
     * false and nothing changes.
     */
    public final boolean scrollDown(final int n) {
        if (this.cursor < n - 1) {
            boolean b = true;
            if ((this.cursor + 1) % 4 != 0) {
                this.posY += this.focusImage.getHeight();
                b = true;
            } else {
                b = false;
            }
            if (b) {
                ++this.cursor;
                this.refreshDetail();
                return true;
            }
            this.cursor -= 3;
            this.resetPosition();
            this.refreshDetail();
            return true;
        } else {
            return false;
        }
    }

    /**
     * After a successful page change, the cursor lands on the page's first entry, page * 4.
     */
    @Override
    public final boolean pressLeft() {
        if (this.pageBack()) {
            this.cursor = this.page << 2;
            this.refreshDetail();
            return true;
        }
        return false;
    }

    public final boolean scrollRight(final ActionQueue actionQueue) {
        if (this.pageForward(actionQueue)) {
            this.cursor = this.page << 2;
            this.refreshDetail();
            return true;
        }
        return false;
    }

    /**
     * Relies on posY matching the cursor's row. On any row but the top, the focus moves up one
     * row. On a page's top row, when the page has a fourth entry, it wraps to the bottom row: with
     * n = 9, cursor 4 goes to 7, while cursor 8 stays because 11 is not below 9. The detail text
     * is refreshed either way.
     */
    public final boolean scrollUp(final int n) {
        if (this.cursor >= 0) {
            boolean b = false;
            if (this.posY > 65 + SkillPanel.baseOffset) {
                this.posY -= this.focusImage.getHeight();
                b = true;
            }
            if (b) {
                --this.cursor;
            } else if (this.cursor % 4 == 0 && this.cursor + 3 < n) {
                this.cursor += 3;
                this.posY += 3 * this.focusImage.getHeight();
            }
            this.refreshDetail();
            return true;
        }
        return false;
    }

    /**
     * Moves each shown arrow one pixel per call. Both arrows share arrowToggle, so when both are
     * shown, the arrow that hits a bound first turns the other around as well. A call that only
     * flips the direction does not move that arrow.
     */
    public final void animate(final long n) {
        if (this.showLeftArrow) {
            if (this.arrowToggle) {
                if (this.leftArrowX >= 180) {
                    this.arrowToggle = false;
                } else {
                    ++this.leftArrowX;
                    this.arrowToggle = true;
                }
            } else if (this.leftArrowX <= 160) {
                this.arrowToggle = true;
            } else {
                --this.leftArrowX;
                this.arrowToggle = false;
            }
        }
        if (this.showRightArrow) {
            if (this.arrowToggle) {
                if (this.rightArrowX >= 55) {
                    this.arrowToggle = false;
                } else {
                    ++this.rightArrowX;
                    this.arrowToggle = true;
                }
            } else if (this.rightArrowX <= 35) {
                this.arrowToggle = true;
            } else {
                --this.rightArrowX;
                this.arrowToggle = false;
            }
        }
    }

    /**
     * Shows the left arrow, which marks that a later page exists, only when there are more than
     * four skills. It hides the right arrow on page 0 and puts the cursor on entry 0.
     */
    public final void open(final ActionQueue actionQueue) {
        this.page = 0;
        this.arrowToggle = true;
        if (actionQueue.size() > 4) {
            this.showLeftArrow = true;
            this.showRightArrow = false;
        } else {
            this.showLeftArrow = false;
            this.showRightArrow = false;
        }
        if (this.cursor != 0) {
            this.cursor = 0;
        }
    }

    /**
     * Draws nothing while inactive. Otherwise it draws the background, the focus box and up to
     * four entries of the current page, each over a grid image placed 2 pixels up and left of the
     * skill's own position.
     */
    public final void drawSkills(final Graphics graphics, final ActionQueue actionQueue) {
        if (this.active) {
            graphics.drawImage(this.background, 25, 5, 0);
            this.drawFocus(graphics);
            int i = 0;
            while (i < 4 && i + (this.page << 2) < actionQueue.size()) {
                final int n = i + (this.page << 2);
                graphics.drawImage(this.gridImage, ((Skill)actionQueue.get(n).value).posX - 2, ((Skill)actionQueue.get(n).value).posY - 2, 0);
                ((Skill)actionQueue.get(n).value).drawIcon(graphics);
                ++i;
            }
            // Draws the name of the cursor entry and the description box, which is advanced on
            // every second screen frame.
            if (this.screen != null && actionQueue != null) {
                ((Skill)actionQueue.get(this.cursor).value).drawName(graphics);
                this.messageBox.draw(graphics, false);
                if (this.screen.frameCount % 2 == 0) {
                    this.messageBox.update(1, 0L);
                }
            }
            // pages[1] is drawn at rightArrowX only when page > 0 and showRightArrow is set.
            // pages[0] is drawn at leftArrowX while showLeftArrow is set and a later page holds
            // skills (size > 4 * (page + 1)), e.g. pages 0 and 1 of 9 skills, and page 0 of 8.
            if (this.page <= 0 || !this.showRightArrow || this.pages == null) {
                if (this.showLeftArrow && actionQueue.size() > 4 * (this.page + 1) && this.pages != null) {
                    this.pages[0].drawFrame(graphics, this.leftArrowX, this.arrowY);
                    this.pages[0].advanceFrame();
                }
                return;
            }
            // Each arrow sheet advances one frame every time it is drawn.
            this.pages[1].drawFrame(graphics, this.rightArrowX, this.arrowY);
            this.pages[1].advanceFrame();
            if (this.showLeftArrow && actionQueue.size() > 4 * (this.page + 1) && this.pages != null) {
                this.pages[0].drawFrame(graphics, this.leftArrowX, this.arrowY);
                this.pages[0].advanceFrame();
                return;
            }
        }
    }

    /**
     * Returns false for every index.
     */
    public final boolean canSelect(final int n) {
        return false;
    }

    @Override
	public final GameItem findItem(final int n) {
        return null;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    /**
     * Casts the argument to FightManager, so any other type throws ClassCastException. Returns
     * false.
     */
    public final boolean setData(final Object o) {
        this.skillData = (FightManager)o;
        return false;
    }

    /**
     * Ignores keys and returns false.
     */
    @Override
	public final boolean onKey(final Object o, final int n) {
        return false;
    }

	public final boolean isReady() {
        return false;
    }

	public final boolean isLocked() {
        return false;
    }

    @Override
	public final boolean isEnabled() {
        return false;
    }

	public final boolean canUse() {
        return false;
    }

    /**
     * Draws nothing; the visible panel comes from drawSkills.
     */
    @Override
	public final void draw(final Graphics graphics) {
    }

    public final void setMessage(final String text) {
        this.messageBox.setText(text);
    }

    /**
     * Called after each cursor move. The current text stays when the screen has no messageBox or
     * no entry at the cursor.
     */
    private void refreshDetail() {
        if (this.screen.messageBox != null && this.screen.messageBox.getPages().get(this.cursor) != null) {
            this.setMessage(((Skill) this.screen.messageBox.getPages().get(this.cursor).value).getDescription());
        }
    }

    static {
        // Puts the first focus row at y = 65 + 5 = 70.
        SkillPanel.baseOffset = 5;
    }
}
