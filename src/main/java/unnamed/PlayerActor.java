package unnamed;

/**
 * A hero as a battle unit: the side that queues a skill for its turn (SkillPanel's
 * handleSkillInput, handleDirectSkill, handleAreaSkill, handleChainSkill) and walks back with
 * returnAction afterwards.
 */
public final class PlayerActor extends Actor {
    public boolean skillQueued;
    public boolean chained;
    public int returnAction;

    public PlayerActor(int index, GameScreen game) {
        super(index, game);
    }
}
