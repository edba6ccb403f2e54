/*
 * Exercises FightManager's rules directly, without sending keys through the emulator. A headless
 * device is started once per class. Each test then builds a fresh GameScreen with its actors,
 * scene and screens, and creates fights from enemy ids passed through encodeArgs. The run helper
 * advances update with a rising frame number, and key feeds handleKey straight to the fight.
 * Assertions read HP, MP, stun, damage-over-time and turn counters off the actors and the manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The battle's rules: damage, MP cost, how long a stun lasts, level up, and fleeing. */
public class BattleRulesTest {
    private GameScreen game;
    /**
     * Rises across every update call within a test. JUnit builds a new instance for each test
     * method, so every test starts again from 0.
     */
    private long frame;

    @BeforeClass
    public static void device() {
        // The game's fonts and images need a device before they load; --rms memory keeps record
        // stores in memory.
        Headless.main(new String[] {"--rms", "memory"});
    }

    @Before
    public void party() {
        game = new GameScreen(240, 320, null);
        game.initGame();
        GameScreen.createActors(game);
        GameScreen.createScene(game);
        GameScreen.createScreens(game);
    }

    private FightManager fight(int first, int second, int count) {
        // The second id is passed twice. The count fixes how many enemies the tests find: fight(0,
        // -1, 1) yields one enemy and fight(1, 1, 3) yields three.
        return new FightManager(GameScreen.encodeArgs(first, second, second, count), false, game);
    }

    /** Frames until a hero chooses again or the battle is over, and until its messages are gone. */
    private void run(FightManager fight) {
        // At most 3000 frames, so a fight that never comes back to COMMAND or OVER cannot hang the
        // test.
        for (int i = 0; i < 3000 && fight.phase != FightManager.COMMAND && fight.phase != FightManager.OVER; i++) {
            fight.update(frame++);
        }
        for (int i = 0; i < 31; i++) {
            fight.update(frame++);
        }
    }

    private void key(FightManager fight, int key) {
        // The byte cast keeps the negative key codes, so FIRE stays -5.
        fight.handleKey((byte) key, null, null);
    }

    @Test
    public void strikeHurtsWoundsAndCostsMpOnce() {
        FightManager fight = fight(0, -1, 1);
        PlayerActor hero = fight.players[0];
        Actor slime = fight.enemies[0];
        Skill strike = hero.getAction(0);
        assertEquals(22, strike.getSkillId());
        strike.setEnabled(true);
        fight.castSkill(hero, strike, slime);
        // Damage is read as the drop from the slime's 20 HP. The upper bound 27 is 18 * 1.5 for a
        // critical hit, and a kill to 0 passes whatever the roll was.
        int damage = 20 - slime.hp.getValue();
        assertTrue("12-18, half again on a critical hit: " + damage, damage >= 12 && damage <= 27 || slime.hp.getValue() == 0);
        // Hero MP starts at 40 and strike costs 5. The strike also leaves a two-turn
        // damage-over-time on its target.
        assertEquals(40 - 5, hero.mp.getValue());
        assertTrue(slime.dotActive);
        assertEquals(2, slime.dotDuration);
        Skill wave = hero.getAction(1);
        FightManager three = fight(1, 1, 3);
        wave.setEnabled(true);
        three.castSkill(hero, wave);
        // Cast without a target over three enemies, the wave's cost of 8 is taken once, from 35 to
        // 27. Each enemy is left at 28 - 8 HP or less.
        assertEquals("a wide skill pays once", 35 - 8, hero.mp.getValue());
        for (int i = 0; i < 3; i++) {
            assertTrue(three.enemies[i].hp.getValue() <= 28 - 8);
        }
    }

    @Test
    public void stunTakesOneTurn() {
        FightManager fight = fight(0, -1, 1);
        Actor slime = fight.enemies[0];
        // Cursor(0, 1000, 999) gives the slime enough HP to outlast the rounds below, and 50 MP to
        // pay for the stun.
        slime.hp = new Cursor(0, 1000, 999);
        slime.mp = new Cursor(0, 100, 50);
        Skill stun = new Skill(20);
        stun.setEnabled(true);
        fight.castSkill(slime, stun, fight.players[0]);
        assertTrue(fight.players[0].stunned);
        // Two fires commit an action for the round. The asserts expect turn to advance by one each
        // round, to 2 and then 3, with the stun cleared after the first.
        key(fight, Emulator.FIRE);
        key(fight, Emulator.FIRE);
        run(fight);
        assertEquals("the stunned hero's next turn was lost", 2, fight.turn);
        assertFalse(fight.players[0].stunned);
        key(fight, Emulator.FIRE);
        key(fight, Emulator.FIRE);
        run(fight);
        assertEquals(3, fight.turn);
    }

    @Test
    public void levelUpRaisesStatsAndTeachesCure() {
        Actor hero = game.actors[0];
        assertEquals(1, hero.getLevel());
        assertEquals(2, hero.getSkillCount());
        // 130 exp reaches level 2 with 30 left over, so the level-1 threshold is 100. The new
        // threshold reads as exp max minus 1, which is 150.
        hero.addExp(130);
        assertEquals(2, hero.getLevel());
        assertEquals("the rest carries over", 30, hero.exp.getValue());
        assertEquals(150, hero.exp.getMax() - 1);
        assertEquals(130, hero.hp.getValue());
        // Level 2 adds a third action, skill 17, after the two the hero starts with.
        assertEquals(17, hero.getAction(2).getSkillId());
    }

    @Test
    public void fleeingWorksFromMonstersButNotFromABoss() {
        FightManager fight = fight(0, -1, 1);
        // The enemy's HP is raised so the fight cannot be won first. Up to 30 tries are made, each
        // moving UP to the flee entry, confirming and running frames, since a single try is not
        // counted on to succeed.
        fight.enemies[0].hp = new Cursor(0, 1000, 999);
        for (int i = 0; i < 30 && !fight.isFled(); i++) {
            key(fight, Emulator.UP);
            key(fight, Emulator.FIRE);
            run(fight);
        }
        assertTrue(fight.isFled());
        assertFalse(fight.won);
        assertEquals(FightManager.OVER, fight.phase);
        key(fight, Emulator.FIRE);
        assertFalse(fight.isRunning());
        // HP is restored after the first fight. The fight built from id 10000 must still refuse
        // after five flee attempts.
        game.actors[0].hp.setValue(120);
        FightManager boss = fight(10000, -1, 1);
        for (int i = 0; i < 5; i++) {
            key(boss, Emulator.UP);
            key(boss, Emulator.FIRE);
            run(boss);
        }
        assertFalse(boss.isFled());
    }
}
