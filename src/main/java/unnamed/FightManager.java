/*
 * Runs one turn-based battle from start to outcome. The constructor builds the battle units from
 * the encoded enemy ids and the active party members, then opens the first hero's menu. Each frame
 * the caller calls update(frame), which advances the acting unit's animation, and handleKey, which
 * drives the hero's menus; draw renders the result. Turns move nextHero → start/endTurn → act →
 * checkEnd → nextHero or nextEnemy → endRound → nextHero, all steered by phase, actorIndex,
 * enemyIndex, acting, victim and chosen. Once isRunning turns false, GameScreen reads won, isFled,
 * hasEnemies, hasEnemy and getDropCount.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle (state 80): heroes and enemies, turns and phases, the casting of skills
 * through SkillPanel's effects, key input, and after the battle its outcome (won, fled, which
 * enemies, drops) for GameScreen's quest checks.
 * <p>
 * A round: each hero able to act chooses (attack, skill, item or flee, then a target) and acts;
 * then each enemy acts; then the lasting effects tick and the next round begins.
 */
public final class FightManager {
    /** Set by a critical hit or a wide skill to shake the screen. */
    public static boolean shaking = false;
    /** Set to -2 by a critical hit: the screen is drawn that many pixels up for a frame. */
    public static int flashOffset = 0;
    /**
     * Built once in the constructor; their order fixes the unit index that unit(i), shown and the
     * draw positions share.
     */
    public PlayerActor[] players = null;
    public Actor[] enemies = null;
    /**
     * One of COMMAND to OVER; update only animates in HEROES_ACT or ENEMIES_ACT, and handleKey
     * only reads a hero in phases up to CHOOSE_TARGET.
     */
    public int phase;
    /**
     * Round counter raised at the start of endRound; the lasting effects compare it with the turn
     * they were set on.
     */
    public int turn;
    public int mode;
    /**
     * Set to ONE or ALL by chooseSkill according to the skill's target count.
     */
    public int targetMode;
    /**
     * The event update() passes to evaluate; this class only sets it to CHECK.
     */
    public int castEvent;
    /**
     * Index into players of the hero choosing or acting; -1 means none yet, so nextHero's
     * pre-increment starts at hero 0.
     */
    public byte actorIndex;
    /**
     * Cleared before and after every castSkill loop, so each multi-target cast starts and ends
     * with it false.
     */
    public boolean costPaid;
    /**
     * Set when an attack does damage; update turns it into an eight-frame shake and clears it.
     */
    public boolean screenShake;
    public boolean won;

    /** Phases: a hero chooses a command, a skill, an item or a target; heroes act; enemies act; the end. */
    public static final int COMMAND = 0, CHOOSE_SKILL = 1, CHOOSE_ITEM = 2, CHOOSE_TARGET = 3, HEROES_ACT = 4, ENEMIES_ACT = 5, OVER = 8;
    /** The commands, in the menu's order. */
    public static final int ATTACK = 0, SKILL = 1, ITEM = 2, FLEE = 3;
    private static final String[] COMMANDS = {"攻击", "技能", "物品", "逃跑"};
    /** Events of evaluate: the battle's check after a cast, one target, all targets. */
    private static final int CHECK = 0, ONE = 1, ALL = 2;
    /** Actions of the animation tables. */
    private static final int IDLE = 0, MOVE = 1, CAST = 2;
    /** Percent a flight from ordinary monsters succeeds; bosses (ids from 10000) let none flee. */
    private static final int FLEE_CHANCE = 60;
    /**
     * Shared by the enemies' choices, the flight roll and the random pick of targets.
     */
    private static final Random random = new Random();

    private final GameScreen game;
    private final SkillPanel panel;
    /**
     * The encoded ids with the -1 slots removed, in their encoded order; read by the boss check
     * and the quest queries.
     */
    private final int[] enemyIds;
    /**
     * Turns false only when fire is pressed in the OVER phase.
     */
    private boolean running = true;
    private boolean fled;
    private boolean musicStarted;
    private int dropCount;
    /**
     * The last frame number given to update; SkillPanel's handlers receive it from act.
     */
    private long frame;
    /**
     * Menu cursor over ATTACK to FLEE; nextHero resets it to ATTACK.
     */
    private int command;
    /**
     * Cursor of the skill or item list; draw shows the list four rows at a time.
     */
    private int listCursor;
    /**
     * Index within the side that targetHeroes selects, not a unit index.
     */
    private int target;
    private boolean targetHeroes;
    /** The skill in use, null for an attack. */
    private Skill chosen;
    private Actor acting;
    private Actor victim;
    /**
     * Frames into an attack: the blow lands at 6 and the attack ends at 12.
     */
    private int actTimer;
    /**
     * Pre-incremented by nextEnemy, so it is reset to -1 before each enemy phase.
     */
    private int enemyIndex;
    /**
     * Rebuilt from the backpack's consumables every time ITEM is chosen.
     */
    private Vector items = new Vector();
    private String message = null;
    /**
     * While it is above zero the message hides the menu and handleKey ignores input.
     */
    private int messageTimer;
    private int shakeTimer;
    /** Per unit (heroes, then enemies): the last hp change shown over it, and for how long. */
    private int[] shown;
    private int[] shownTimer;

    /**
     * enemies holds up to three ids, -1 for none (as GameScreen.encodeArgs writes them, its count
     * after them). The heroes are the active party members; they share HP, MP, exp and skills with
     * them.
     */
    public FightManager(int[] enemies, boolean fade, GameScreen game) {
        this.game = game;
        this.panel = (SkillPanel) game.screens[4];
        // Two passes: the first counts the present enemies to size the arrays, the second fills
        // them.
        int count = 0;
        // Only the first three slots are read; the count stored after them is ignored. Example:
        // {5, -1, 7, 2} gives enemyIds {5, 7}.
        for (int i = 0; i < 3 && i < enemies.length; i++) {
            if (enemies[i] >= 0) {
                count++;
            }
        }
        this.enemyIds = new int[count];
        this.enemies = new Actor[count];
        count = 0;
        for (int i = 0; i < 3 && i < enemies.length; i++) {
            if (enemies[i] >= 0) {
                this.enemyIds[count] = enemies[i];
                this.enemies[count] = new Actor(enemies[i], "/ResEnemy/Enemy", game);
                this.enemies[count].setMessage("enemy");
                // Side 0 marks an enemy and side 1 a hero; castSkill and endTurn choose the
                // opposing array by this value.
                this.enemies[count].side = 0;
                count++;
            }
        }
        count = 0;
        for (int i = 0; i < game.actors.length; i++) {
            if (game.actors[i] != null && game.actors[i].isActive()) {
                count++;
            }
        }
        this.players = new PlayerActor[count];
        count = 0;
        for (int i = 0; i < game.actors.length; i++) {
            if (game.actors[i] != null && game.actors[i].isActive()) {
                this.players[count] = new PlayerActor(i, game);
                this.players[count].setMessage("hero");
                this.players[count].returnAction = IDLE;
                count++;
            }
        }
        // One slot per unit, heroes then enemies, matching unit(i).
        this.shown = new int[this.players.length + this.enemies.length];
        this.shownTimer = new int[this.shown.length];
        for (int i = 0; i < this.shown.length; i++) {
            Actor unit = unit(i);
            unit.idleAction = IDLE;
            unit.moveAction = MOVE;
            unit.castAction = CAST;
            unit.setAction(IDLE);
            // A unit that enters at or below its minimum HP starts the battle as fallen.
            unit.dead = unit.hp.getValue() <= unit.hp.getMin();
            // Each skill gets its effect created and disabled before any cast.
            for (int j = 0; j < unit.getActionCount(); j++) {
                unit.getAction(j).createEffect();
                unit.getAction(j).setEnabled(false);
            }
        }
        // SkillPanel keeps this battle so its handlers can call back into castSkill and update.
        this.panel.setData(this);
        this.castEvent = CHECK;
        this.targetMode = ONE;
        this.actorIndex = -1;
        // Opens the first hero's choice; if no hero can act, it moves straight on to the enemies.
        nextHero();
    }

    /** A hero struck by an enemy's skill flashes. */
    public static void notifyUse(PlayerActor player) {
        player.flash = true;
    }

    /**
     * ONE gives 1; ALL gives the living enemies; CHECK marks the units whose HP ran out and gives
     * the living enemies.
     */
    public final int evaluate(int event) {
        switch (event) {
            case ONE:
                return 1;
            case CHECK:
                for (int i = 0; i < this.shown.length; i++) {
                    // Only a unit that is not yet marked dead changes, so a repeated check leaves
                    // nothing changed.
                    if (!unit(i).dead && unit(i).hp.getValue() <= unit(i).hp.getMin()) {
                        unit(i).dead = true;
                        // Only enemies become defeated, which hides them in draw; fallen heroes
                        // stay drawn.
                        unit(i).defeated = i >= this.players.length;
                        // Clearing busy sends the fallen unit's sprite back from its forward
                        // position.
                        unit(i).busy = false;
                    }
                }
                return living(this.enemies);
            default:
                return living(this.enemies);
        }
    }

    /** A wide skill: every living opponent of the caster. */
    public final boolean castSkill(GameActor caster, Skill skill) {
        // A hero caster (side 1) hits the enemy array; an enemy caster hits the party.
        return castSkill(caster, skill, caster.side == 1 ? this.enemies : this.players);
    }

    /** Casts on target, or on all of target's side when the skill reaches more than one. */
    public final boolean castSkill(GameActor caster, Skill skill, GameActor target) {
        GameActor[] side = target.side == 1 ? this.players : this.enemies;
        // A skill reaching more than one unit ignores the chosen target and takes the target's
        // whole side; otherwise it takes a one-element array.
        return castSkill(caster, skill, skill.getTargetCount() > 1 ? side : new GameActor[] {target});
    }

    /** One cast on each living target; the MP is paid once (costPaid). */
    public final boolean castSkill(GameActor caster, Skill skill, GameActor[] targets) {
        boolean hit = false;
        this.costPaid = false;
        for (int i = 0; i < targets.length; i++) {
            // Null and fallen targets are skipped, so a wide cast never touches the dead.
            if (targets[i] != null && targets[i].isAlive() && cast(caster, skill, targets[i])) {
                hit = true;
            }
        }
        this.costPaid = false;
        return hit;
    }

    /** Applies the skill's effect and shows the HP change; true when it reports an effect. */
    private boolean cast(GameActor caster, Skill skill, GameActor target) {
        int before = target.hp.getValue();
        int result = skill.applyEffect(caster, target, this.panel);
        // Before minus after: damage shows as a positive number, healing as a negative one, and
        // draw colours them differently.
        show(target, before - target.hp.getValue());
        if (result > 0) {
            caster.hitPending = true;
        }
        // A negative result counts as no effect; zero counts as an effect but sets no pending hit.
        return result >= 0;
    }

    /** The chosen command is given: the acting unit starts its action. */
    public final void endTurn() {
        // busy shifts the sprite 40 pixels toward the opponents in draw; actTimer 0 makes act
        // start the move.
        this.acting.busy = true;
        this.acting.inPosition = false;
        this.actTimer = 0;
        if (this.acting.side == 1) {
            ((PlayerActor) this.acting).skillQueued = true;
            this.phase = HEROES_ACT;
        } else {
            this.phase = ENEMIES_ACT;
        }
    }

    /** Marks the fallen after a step of a skill. */
    public final void update() {
        evaluate(this.castEvent);
    }

    public final void update(long frame) {
        this.frame = frame;
        if (!this.musicStarted) {
            // An encounter has started the battle music already; a story fight starts it here.
            this.musicStarted = true;
            if (!this.game.scene.encounter) {
                this.game.musicPlayer.play(1, this.game.soundEnabled);
            }
        }
        this.panel.updateUnits(frame, this.players);
        this.panel.updateUnits(frame, this.enemies);
        // Both the static flag and screenShake start the same eight-frame shake and are consumed
        // here.
        if (shaking || this.screenShake) {
            shaking = false;
            this.screenShake = false;
            this.shakeTimer = 8;
        } else if (this.shakeTimer > 0) {
            this.shakeTimer--;
        }
        // A critical flash of -2 climbs back to 0 one pixel every second frame, so it lasts about
        // four frames.
        if (flashOffset < 0 && frame % 2 == 0) {
            flashOffset++;
        }
        if (this.messageTimer > 0) {
            this.messageTimer--;
        }
        for (int i = 0; i < this.shown.length; i++) {
            // The pre-decrement clears a unit's flash on the frame its shown number expires.
            if (this.shownTimer[i] > 0 && --this.shownTimer[i] == 0) {
                unit(i).flash = false;
            }
        }
        // act runs only in the two acting phases and returns true on the frame the action ends.
        if ((this.phase == HEROES_ACT || this.phase == ENEMIES_ACT) && act()) {
            if (this.phase == HEROES_ACT) {
                // His action done, a hero takes his returnAction (SkillPanel.updateAction).
                this.acting.actionDone = true;
                this.panel.updateAction(this.frame, this.actorIndex);
            } else {
                // An enemy goes straight back to IDLE; a hero's return pose is left to
                // SkillPanel.updateAction.
                this.acting.actionDone = false;
                this.acting.setAction(IDLE);
            }
            this.acting.busy = false;
            this.acting.inPosition = false;
            if (this.acting.side == 1) {
                ((PlayerActor) this.acting).skillQueued = false;
            }
            // The fallen are marked before checkEnd counts the living sides.
            evaluate(CHECK);
            if (!checkEnd()) {
                // The phase still shows whose action finished, so it picks which cursor moves on.
                if (this.phase == HEROES_ACT) {
                    nextHero();
                } else {
                    nextEnemy();
                }
            }
        }
    }

    /** One frame of the acting unit's action; true when it is over. */
    private boolean act() {
        if (this.chosen == null) {
            // An attack: a step forward, the blow (the stamina range, raised on a critical roll),
            // and back.
            if (this.actTimer == 0) {
                this.acting.setAction(MOVE);
            }
            // The blow lands once, on frame 6, and only if the victim is still standing; an immune
            // victim takes 0.
            if (++this.actTimer == 6 && this.victim.isAlive()) {
                int damage = this.victim.immune ? 0 : this.acting.rollDamage();
                this.victim.hp.setValue(this.victim.hp.getValue() - damage);
                show(this.victim, damage);
                this.screenShake = damage > 0;
            }
            // Twelve frames in all: six to step out and strike, six more before the turn ends.
            return this.actTimer >= 12;
        }
        if (this.acting.side == 1) {
            return heroSkill((PlayerActor) this.acting, this.chosen.skillEffect);
        }
        // An enemy's victim always comes from pick(players), which is why it is cast to
        // PlayerActor.
        if (this.chosen.getTargetCount() > 1) {
            return this.panel.handleMultiSkill(this.acting, (PlayerActor) this.victim, this.frame, this.players, this.chosen.skillEffect, this.chosen.getSkillId());
        }
        return this.panel.handleAllySkill(this.acting, (PlayerActor) this.victim, this.frame, this.chosen.getSkillId(), this.chosen.skillEffect);
    }

    /**
     * A hero's skill runs through SkillPanel's handler for its kind. On a hero: Cure (skill 17,
     * the one handleTargetSkill casts) and the other support skills (category 3, handleChainSkill).
     * On every enemy: a wide skill (handleSkillInput). On one enemy: type 0 (hit, stun, drain,
     * mark) lands on the first frame of its animation (handleDirectSkill), type 2 (damage) at its
     * end (handleAreaSkill).
     */
    private boolean heroSkill(PlayerActor hero, Dialog effect) {
        if (this.chosen.getCategory() == 3) {
            return this.chosen.getSkillId() == 17 ? this.panel.handleTargetSkill(hero, this.victim, this.frame, effect)
                    : this.panel.handleChainSkill(hero, (PlayerActor) this.victim, this.frame, this.chosen.getSkillId(), effect);
        }
        if (this.chosen.getTargetCount() > 1) {
            return this.panel.handleSkillInput(hero, this.victim, this.frame, effect);
        }
        return this.chosen.getCategory() == 0 ? this.panel.handleDirectSkill(hero, this.victim, this.frame, effect)
                : this.panel.handleAreaSkill(hero, this.victim, this.frame, effect);
    }

    /** Won when no enemy stands, lost when no hero does; then the outcome is paid and shown. */
    private boolean checkEnd() {
        // The enemies are checked first, so if both sides fall on the same step the battle counts
        // as won.
        if (living(this.enemies) == 0) {
            this.won = true;
            // Every enemy is beaten here, so the drop count is the number of enemies.
            this.dropCount = this.enemies.length;
            int exp = 0;
            int money = 0;
            for (int i = 0; i < this.enemies.length; i++) {
                // Each enemy gives its exp maximum minus one; two enemies with maxima 11 and 21
                // give 30.
                exp += this.enemies[i].exp.getMax() - 1;
                money += this.enemies[i].gold;
            }
            ((BackpackScreen) this.game.screens[0]).addMoney(money);
            StringBuffer text = new StringBuffer("胜利! 经验").append(exp).append(", 金钱").append(money);
            // Only surviving heroes gain exp; each gets the full sum.
            for (int i = 0; i < this.players.length; i++) {
                if (this.players[i].isAlive()) {
                    // Level and skill count are read before addExp so a level-up and newly learned
                    // skills can be reported.
                    int level = this.players[i].hero.getLevel();
                    int skills = this.players[i].hero.getSkillCount();
                    this.players[i].hero.addExp(exp);
                    if (this.players[i].hero.getLevel() > level) {
                        text.append("。").append(this.players[i].hero.getName()).append("升到").append(this.players[i].hero.getLevel()).append("级");
                    }
                    // New skills are the indices from the old count up to the new one.
                    for (int j = skills; j < this.players[i].hero.getSkillCount(); j++) {
                        text.append(", 学会").append(this.players[i].hero.getAction(j).getName());
                    }
                }
            }
            over(text.toString());
            return true;
        }
        if (living(this.players) == 0) {
            this.won = false;
            // The party is back in the world with 1 HP each, at the map's first entry.
            for (int i = 0; i < this.players.length; i++) {
                // Sets every hero to 1 HP before the map change.
                this.players[i].hp.setValue(1);
            }
            Actor.changeMap(this.game.scene.getMapId(), 0, false, this.game.scene);
            over("战斗失败");
            return true;
        }
        return false;
    }

    private void over(String text) {
        this.phase = OVER;
        say(text);
    }

    /** The next hero able to act chooses; a stunned one loses the turn. After the last, the enemies. */
    private void nextHero() {
        // Pre-increment from actorIndex; a stunned hero spends its turn inside loseTurn and is
        // skipped.
        while (++this.actorIndex < this.players.length) {
            if (this.players[this.actorIndex].isAlive() && !loseTurn(this.players[this.actorIndex])) {
                this.phase = COMMAND;
                this.command = ATTACK;
                return;
            }
        }
        // All heroes have had their turn; the enemies' pass starts from index 0.
        this.enemyIndex = -1;
        this.phase = ENEMIES_ACT;
        nextEnemy();
    }

    /** The next enemy able to act picks a living hero and an attack or a skill it can pay for. */
    private void nextEnemy() {
        while (++this.enemyIndex < this.enemies.length) {
            Actor enemy = this.enemies[this.enemyIndex];
            if (enemy.isAlive() && !loseTurn(enemy)) {
                this.acting = enemy;
                // A random living hero; the same victim serves an attack or a skill.
                this.victim = pick(this.players);
                this.chosen = null;
                // A value from 0 to the skill count, where the top value means attack; with two
                // skills, one roll in three is an attack before any refusal.
                int choice = random.nextInt(enemy.getActionCount() + 1);
                // When useSkill accepts, the method returns without endTurn and the phase stays
                // ENEMIES_ACT, so update runs act with chosen set; a refused skill falls back to
                // an attack.
                if (choice < enemy.getActionCount() && this.panel.useSkill(enemy.getAction(choice), enemy)) {
                    this.chosen = enemy.getAction(choice);
                    return;
                }
                endTurn();
                return;
            }
        }
        // No enemy is left to act, so the round closes.
        endRound();
    }

    /** A stunned or knocked back unit loses its turn; its status counts down by one. */
    private static boolean loseTurn(GameActor unit) {
        if (unit.stunned || unit.knockedBack) {
            // Each lost turn counts down once; a duration of 2 loses two turns and clears the
            // status on the second.
            if (--unit.statusDuration <= 0) {
                unit.stunned = false;
                unit.knockedBack = false;
                unit.statusVisible = false;
                unit.setAction(IDLE);
            }
            return true;
        }
        return false;
    }

    /** The next turn: wounds hurt while their duration lasts, marks, buffs and wards wear off. */
    private void endRound() {
        // Raised first, so effects set on turn 3 are judged against turn 4 on this pass.
        this.turn++;
        for (int i = 0; i < this.shown.length; i++) {
            Actor unit = unit(i);
            if (!unit.isAlive()) {
                continue;
            }
            if (unit.dotActive) {
                // With dotTurn 3 and dotDuration 2 the wound hurts on turns 4 and 5 and lapses on
                // turn 6.
                if (this.turn - unit.dotTurn <= unit.dotDuration) {
                    unit.hp.setValue(unit.hp.getValue() - unit.dotDamage);
                    show(unit, unit.dotDamage);
                } else {
                    unit.dotActive = false;
                }
            }
            // Marks, buffs and wards end once the difference reaches their duration: set on turn 3
            // with duration 2, they end on turn 5.
            if (unit.marked && this.turn - unit.markTurn >= unit.markDuration) {
                unit.marked = false;
            }
            if (unit.buffed && this.turn - unit.buffTurn >= unit.buffDuration) {
                unit.buffed = false;
            }
            if (unit.immune && this.turn - unit.immuneTurn >= unit.immuneDuration) {
                unit.immune = false;
            }
        }
        // A wound can kill, so the fallen are marked and the end is checked before the next round
        // opens.
        evaluate(CHECK);
        if (!checkEnd()) {
            this.actorIndex = -1;
            nextHero();
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void draw(Graphics g) {
        // The shake alternates 3 pixels right and left with the timer's parity until it reaches 0.
        int dx = this.shakeTimer > 0 ? (this.shakeTimer % 2 == 0 ? 3 : -3) : 0;
        int dy = flashOffset;
        g.setColor(0x203040);
        g.fillRect(0, 0, 240, 320);
        g.setFont(Fonts.font);
        for (int i = 0; i < this.shown.length; i++) {
            Actor unit = unit(i);
            // Only defeated enemies are skipped; a fallen hero is still drawn.
            if (unit.defeated) {
                continue;
            }
            int x = unitX(i) + dx;
            int y = unitY(i) + dy;
            if (unit.busy) {
                // Heroes stand on the right and step left; enemies stand on the left and step
                // right.
                x += unit.side == 1 ? -40 : 40;
            }
            unit.drawSprite(g, x, y, unit.dialog.regions, unit.dialog.parts, unit.dialog.sequences, unit.dialog.images);
            if (unit.flash || unit.statusVisible || unit.immune) {
                // When several apply, immunity's colour wins over a status, and a status over the
                // plain flash.
                g.setColor(unit.immune ? 0x40C0FF : (unit.statusVisible ? 0xC040FF : 0xFFFFFF));
                g.drawRect(x - 2, y - 2, unit.dialog.regions[0][3] + 3, unit.dialog.regions[0][4] + 3);
            }
            g.setColor(0x600000);
            g.fillRect(x, y - 6, 40, 3);
            g.setColor(0xE03030);
            // The bar spans 40 pixels of hp over max minus one, with Math.max keeping the divisor
            // at least 1; hp 15 of max 31 fills 20 pixels.
            g.fillRect(x, y - 6, 40 * unit.hp.getValue() / Math.max(1, unit.hp.getMax() - 1), 3);
            if (unit.side == 1) {
                g.setColor(0x3060E0);
                g.fillRect(x, y - 3, 40 * unit.mp.getValue() / Math.max(1, unit.mp.getMax() - 1), 2);
            }
            if (this.shownTimer[i] > 0) {
                g.setColor(this.shown[i] >= 0 ? 0xFFFF40 : 0x40FF40);
                // The number rises one pixel per frame from 8 pixels above the unit while its
                // 20-frame timer runs down.
                g.drawString(String.valueOf(Math.abs(this.shown[i])), x + 16, y - 8 - (20 - this.shownTimer[i]), Graphics.BOTTOM | Graphics.HCENTER);
            }
            // target is an index on its own side, so an enemy target is offset by the hero count
            // to compare it with the unit index.
            boolean aimed = this.phase == CHOOSE_TARGET && (this.targetHeroes ? i == this.target : i == this.players.length + this.target);
            // In the choosing phases before target selection the arrow marks the hero whose turn
            // it is.
            if (aimed || (this.phase < CHOOSE_TARGET && i == this.actorIndex)) {
                g.setColor(aimed ? 0xFF4040 : 0xFFFF00);
                g.fillTriangle(x + 12, y - 18, x + 20, y - 18, x + 16, y - 12);
            }
        }
        // A skill's effect is drawn over its victim only while SkillPanel reports it acting.
        if ((this.phase == HEROES_ACT || this.phase == ENEMIES_ACT) && this.chosen != null && this.panel.acting && this.victim != null) {
            int victimIndex = index(this.victim);
            this.panel.drawSkill(g, unitX(victimIndex) + dx + 20, unitY(victimIndex) + dy - 30, this.chosen.skillEffect.images, this.chosen.skillEffect);
        }
        g.setColor(0x101010);
        g.fillRect(0, 250, 240, 70);
        g.setColor(0xFFFFFF);
        g.drawRect(0, 250, 239, 69);
        // A message replaces the menu while it lasts; in OVER it stays, with the prompt to leave.
        if (this.messageTimer > 0 || this.phase == OVER) {
            g.drawString(this.message, 4, 254, Graphics.TOP | Graphics.LEFT);
            if (this.phase != OVER) {
                return;
            }
            g.drawString("确定: 返回", 4, 300, Graphics.TOP | Graphics.LEFT);
            return;
        }
        switch (this.phase) {
            case COMMAND:
                g.drawString(this.players[this.actorIndex].getName(), 4, 254, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < COMMANDS.length; i++) {
                    g.setColor(i == this.command ? 0xFFFF00 : 0xFFFFFF);
                    g.drawString(COMMANDS[i], 120, 254 + i * 15, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case CHOOSE_SKILL:
            case CHOOSE_ITEM:
                int count = this.phase == CHOOSE_SKILL ? this.players[this.actorIndex].getActionCount() : this.items.size();
                // The list is paged four at a time: cursor 6 shows rows 4 to 7.
                int first = this.listCursor / 4 * 4;
                for (int i = first; i < count && i < first + 4; i++) {
                    g.setColor(i == this.listCursor ? 0xFFFF00 : 0xFFFFFF);
                    if (this.phase == CHOOSE_SKILL) {
                        Skill skill = this.players[this.actorIndex].getAction(i);
                        g.drawString(skill.getName() + "  MP " + skill.getMpCost(), 4, 254 + (i - first) * 15, Graphics.TOP | Graphics.LEFT);
                    } else {
                        GameItem item = (GameItem) this.items.elementAt(i);
                        g.drawString(item.getName() + " x" + item.getCount(), 4, 254 + (i - first) * 15, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case CHOOSE_TARGET:
                g.drawString(this.targetHeroes ? this.players[this.target].getName() : this.enemies[this.target].getName(), 4, 254, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Up and down move through the menu or the list, left and right through the targets; fire
     * chooses; the right soft key goes back a step. When the battle is over, fire leaves it.
     */
    public final void handleKey(byte key, HudScreen hud, CollisionVertical scene) {
        // In OVER only fire does anything; it ends the battle, and isRunning reports false from
        // then on.
        if (this.phase == OVER) {
            if (key == -5) {
                this.running = false;
            }
            return;
        }
        if (this.messageTimer > 0) {
            return;
        }
        // A hero exists only in the choosing phases; in the acting phases every branch below
        // ignores the key.
        PlayerActor hero = this.phase <= CHOOSE_TARGET ? this.players[this.actorIndex] : null;
        switch (this.phase) {
            case COMMAND:
                if (key == -1) {
                    // Adding length minus one instead of subtracting one keeps the remainder
                    // non-negative: from 0 the cursor wraps to 3.
                    this.command = (this.command + COMMANDS.length - 1) % COMMANDS.length;
                } else if (key == -2) {
                    this.command = (this.command + 1) % COMMANDS.length;
                } else if (key == -5) {
                    choose(hero);
                }
                break;
            case CHOOSE_SKILL:
            case CHOOSE_ITEM:
                // choose enters these phases only with at least one skill or item, so count is
                // never zero here.
                int count = this.phase == CHOOSE_SKILL ? hero.getActionCount() : this.items.size();
                if (key == -1) {
                    this.listCursor = (this.listCursor + count - 1) % count;
                } else if (key == -2) {
                    this.listCursor = (this.listCursor + 1) % count;
                } else if (key == -7) {
                    this.phase = COMMAND;
                } else if (key == -5 && this.phase == CHOOSE_SKILL) {
                    chooseSkill(hero, hero.getAction(this.listCursor));
                } else if (key == -5) {
                    useItem(hero, (GameItem) this.items.elementAt(this.listCursor), scene);
                }
                break;
            case CHOOSE_TARGET:
                GameActor[] side = this.targetHeroes ? this.players : this.enemies;
                if (key == -1 || key == -3 || key == -2 || key == -4) {
                    // A step of length minus one moves back one place modulo the length; the loop
                    // skips fallen units.
                    int step = key == -1 || key == -3 ? side.length - 1 : 1;
                    do {
                        this.target = (this.target + step) % side.length;
                    } while (!side[this.target].isAlive());
                } else if (key == -7) {
                    // Going back returns to the skill list when a skill was chosen, otherwise to
                    // the command menu.
                    this.phase = this.chosen == null ? COMMAND : CHOOSE_SKILL;
                } else if (key == -5) {
                    start(hero, (Actor) side[this.target]);
                }
                break;
            default:
                break;
        }
    }

    private void choose(PlayerActor hero) {
        switch (this.command) {
            case ATTACK:
                // chosen null marks an attack for act and start.
                this.chosen = null;
                aim(false);
                break;
            case SKILL:
                if (hero.getActionCount() == 0) {
                    say("没有技能");
                    break;
                }
                this.listCursor = 0;
                this.phase = CHOOSE_SKILL;
                break;
            case ITEM:
                this.items.removeAllElements();
                BackpackScreen bag = (BackpackScreen) this.game.screens[0];
                for (int i = 0; i < bag.getItemCount(); i++) {
                    if (bag.getItemAt(i) instanceof ConsumableItem) {
                        this.items.addElement(bag.getItemAt(i));
                    }
                }
                if (this.items.isEmpty()) {
                    say("没有物品");
                    break;
                }
                this.listCursor = 0;
                this.phase = CHOOSE_ITEM;
                break;
            case FLEE:
                boolean boss = false;
                for (int i = 0; i < this.enemyIds.length; i++) {
                    // Any id of 10000 or more makes the whole battle a boss fight, which no flight
                    // escapes.
                    boss |= this.enemyIds[i] >= 10000;
                }
                if (!boss && random.nextInt(100) < FLEE_CHANCE) {
                    this.fled = true;
                    over("逃跑成功");
                } else {
                    say("逃跑失败");
                    // A failed flight still costs the hero's turn.
                    nextHero();
                }
                break;
            default:
                break;
        }
    }

    /** A support skill (category 3) aims at the party, the others at the enemies; a wide one at once. */
    private void chooseSkill(PlayerActor hero, Skill skill) {
        // MP is checked when the skill is picked from the list; useSkill is asked again when it
        // starts.
        if (hero.mp.getValue() < skill.getMpCost()) {
            say("MP不足");
            return;
        }
        this.chosen = skill;
        // The list cursor is stored as the hero's current skill.
        hero.skills.setCursor(this.listCursor);
        // A wide cast goes from enemy to enemy: SkillPanel.applyHit charges each, wounded or not.
        hero.chained = skill.getTargetCount() > 1;
        this.targetMode = skill.getTargetCount() > 1 ? ALL : ONE;
        if (skill.getTargetCount() > 1) {
            // A wide skill needs no aim: a random living unit of its side becomes the victim and
            // the skill starts at once.
            start(hero, pick(skill.getCategory() == 3 ? this.players : this.enemies));
        } else {
            aim(skill.getCategory() == 3);
        }
    }

    private void aim(boolean heroes) {
        this.targetHeroes = heroes;
        // A support target starts on the acting hero; an enemy target starts on a random living
        // enemy, its unit index turned into an enemy index.
        this.target = heroes ? this.actorIndex : index(pick(this.enemies)) - this.players.length;
        this.phase = CHOOSE_TARGET;
    }

    /** The hero's action on target: an attack, or the chosen skill through SkillPanel. */
    private void start(PlayerActor hero, Actor target) {
        this.acting = hero;
        this.victim = target;
        if (this.chosen == null) {
            endTurn();
        } else if (!this.panel.useSkill(this.chosen, hero)) {
            say("MP不足");
            this.phase = COMMAND;
        }
    }

    /** The hero uses the item on itself; that takes its turn. */
    private void useItem(PlayerActor hero, GameItem item, CollisionVertical scene) {
        int before = hero.hp.getValue();
        // A used item is taken from the backpack once; a negative shown change means healing.
        if (hero.hero.useItem(item, scene)) {
            ((BackpackScreen) this.game.screens[0]).removeItem(item.getId(), 1);
            show(hero, before - hero.hp.getValue());
            // An item passes the turn at once, with no animation.
            nextHero();
        } else {
            say("无法使用" + item.getName());
        }
    }

    private void say(String text) {
        this.message = text;
        // Thirty frames, during which handleKey ignores input.
        this.messageTimer = 30;
    }

    private void show(GameActor unit, int change) {
        int i = index(unit);
        // A zero change or a unit outside this battle leaves the display as it was.
        if (i >= 0 && change != 0) {
            this.shown[i] = change;
            this.shownTimer[i] = 20;
        }
    }

    /** Heroes first, then enemies. */
    private Actor unit(int i) {
        return i < this.players.length ? this.players[i] : this.enemies[i - this.players.length];
    }

    /**
     * Identity search over the unit order; -1 for a unit not in this battle.
     */
    private int index(GameActor unit) {
        for (int i = 0; i < this.shown.length; i++) {
            if (unit(i) == unit) {
                return i;
            }
        }
        return -1;
    }

    /** Heroes stand on the right, enemies on the left, one above another. */
    private int unitX(int i) {
        // Enemies alternate between x 30 and 60 by index parity; every hero stands at x 180.
        return i < this.players.length ? 180 : 30 + (i - this.players.length) % 2 * 30;
    }

    private int unitY(int i) {
        // Rows are 65 pixels apart: the third enemy stands at y 180, the second hero at y 125.
        return i < this.players.length ? 60 + i * 65 : 50 + (i - this.players.length) * 65;
    }

    private static int living(GameActor[] units) {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].isAlive()) {
                count++;
            }
        }
        return count;
    }

    private static Actor pick(Actor[] units) {
        // A random skip counts down over the living units only; with living units at 0 and 2 and a
        // skip of 1 it returns units[2].
        int skip = random.nextInt(living(units));
        for (int i = 0; i < units.length; i++) {
            if (units[i].isAlive() && skip-- == 0) {
                return units[i];
            }
        }
        return null;
    }

    /** The enemies are exactly the ones encoded (GameScreen.encodeArgs: ids, then the count). */
    public final boolean hasEnemies(int[] enemies) {
        // Compares the count in slot 3 first, then the ids position by position against enemyIds.
        if (enemies[3] != this.enemyIds.length) {
            return false;
        }
        for (int i = 0; i < this.enemyIds.length; i++) {
            if (enemies[i] != this.enemyIds[i]) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasEnemy(int enemyId) {
        // True if any present enemy has the id, whatever its slot.
        for (int i = 0; i < this.enemyIds.length; i++) {
            if (this.enemyIds[i] == enemyId) {
                return true;
            }
        }
        return false;
    }

    public final boolean isFled() {
        return this.fled;
    }

    /** The enemies beaten in a won battle: each leaves one of the quest items GameScreen gives. */
    public final int getDropCount() {
        return this.dropCount;
    }
}
