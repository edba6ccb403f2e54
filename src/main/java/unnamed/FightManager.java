package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle (state 80): heroes and enemies, turns and phases, the casting of skills
 * through SkillPanel's effects, key input, and after the battle its outcome (won, fled, which
 * enemies, drops) for GameScreen's quest checks.
 */
public final class FightManager {
    /** Set by a critical hit or a wide skill to shake the screen. */
    public static boolean shaking = false;
    public static int flashOffset = 0;
    public PlayerActor[] players = null;
    public int phase;
    public int turn;
    public int mode;
    public int targetMode;
    public int castEvent;
    public byte actorIndex;
    public boolean costPaid;
    public boolean screenShake;
    public boolean won;

    public FightManager(int[] enemies, boolean fade, GameScreen game) {
    }

    public static void notifyUse(PlayerActor player) {
    }

    public int evaluate(int event) {
        return 0;
    }

    public boolean castSkill(GameActor caster, Skill skill) {
        return false;
    }

    public boolean castSkill(GameActor caster, Skill skill, GameActor target) {
        return false;
    }

    public boolean castSkill(GameActor caster, Skill skill, GameActor[] targets) {
        return false;
    }

    public void endTurn() {
    }

    public void update() {
    }

    public void update(long frame) {
    }

    public boolean isRunning() {
        return false;
    }

    public void draw(Graphics g) {
    }

    public void handleKey(byte key, HudScreen hud, CollisionVertical scene) {
    }

    public boolean hasEnemies(int[] enemies) {
        return false;
    }

    public boolean hasEnemy(int enemyId) {
        return false;
    }

    public boolean isFled() {
        return false;
    }

    public int getDropCount() {
        return 0;
    }
}
