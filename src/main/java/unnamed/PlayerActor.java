/*
 * Builds the player side of a battle from the party member in one slot. The constructor copies the
 * member's stat references, so the battle and the party act on the same objects.
 */
package unnamed;

/**
 * A hero as a battle unit: the side that queues a skill for its turn (SkillPanel's
 * handleSkillInput, handleDirectSkill, handleAreaSkill, handleChainSkill) and walks back with
 * returnAction afterwards. It fights for a party member and shares its level, HP, MP, exp,
 * stamina and skills, so what the battle does to them stays after it.
 */
public final class PlayerActor extends Actor {
    public boolean skillQueued;
    public boolean chained;
    public int returnAction;
    /** The party member this unit fights for. */
    public Actor hero;

    /** index is the slot in game.actors. */
    public PlayerActor(int index, GameScreen game) {
        // The superclass gets the member's own index, not the slot number.
        super(game.actors[index].getIndex(), game);
        this.hero = game.actors[index];
        // hp and mp are objects (they have setValue), so assigning the references makes the
        // battle's changes reach the party member.
        this.hp = this.hero.hp;
        this.mp = this.hero.mp;
        this.exp = this.hero.exp;
        this.stamina = this.hero.stamina;
        this.skills = this.hero.skills;
        this.attack = this.hero.attack;
        this.sprite = this.hero.sprite;
        // Marks this unit as being on side 1 in battle.
        this.side = 1;
    }
}
