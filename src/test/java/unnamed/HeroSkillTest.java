/*
 * Drives a battle from key presses alone. It records each enemy's HP, then presses down and fire
 * twice to put the hero's skills cursor on entry 1. It waits for the fight's turn counter to reach
 * 1, then checks that MP was paid once and that every enemy lost at least 8 HP.
 * BattleTest.meetMonsters hands over a game that is already in a fight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J19: a hero's skill chosen by keys runs through SkillPanel's handler for its kind to its end. */
public class HeroSkillTest {
    @Test
    public void fireWaveHitsEveryEnemyThroughHandleSkillInput() throws Exception {
        GameScreen game = BattleTest.meetMonsters();
        FightManager fight = game.fight;
        PlayerActor hero = fight.players[0];
        // HP is read before any key press, so each enemy's damage is measured against its own
        // starting value.
        int[] hp = new int[fight.enemies.length];
        for (int i = 0; i < hp.length; i++) {
            hp[i] = fight.enemies[i].hp.getValue();
        }
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("the skills cursor on Fire Wave", 1, hero.skills.getCursor());
        // Waiting on the turn counter lets the skill run to its end before MP and HP are read; the
        // expected 32 means 40 MP at the start less a cost of 8.
        Emulator.waitInt(fight, "turn", 1, 10000L);
        assertEquals("MP paid once", 40 - 8, hero.mp.getValue());
        for (int i = 0; i < hp.length; i++) {
            assertTrue("enemy " + i + " hit", fight.enemies[i].hp.getValue() <= hp[i] - 8);
        }
        Emulator.assertNoException();
    }
}
