/*
 * Runs on its own thread to build a battle's FightManager. It then keeps advancing GameScreen's
 * loading progress to 30 and hands the fight to the game before reporting the fade done.
 */
package unnamed;

/**
 * Loads a battle against the given enemies in the background while GameScreen shows the loading
 * bar (state 20), as LoadThread does for the game itself; the full bar opens the battle (state
 * 80).
 */
public final class LevelLoader extends Thread {
    private GameScreen game;
    private int[] enemies;
    private boolean fade;

    public LevelLoader(GameScreen game, int[] enemies, boolean fade) {
        this.game = game;
        // GameScreen.encodeArgs writes a shared buffer, so the ids are copied at once.
        this.enemies = new int[enemies.length];
        System.arraycopy(enemies, 0, this.enemies, 0, enemies.length);
        this.fade = fade;
    }

    public final void run() {
        try {
            GameScreen.advanceLoading();
            FightManager fight = new FightManager(this.enemies, this.fade, this.game);
            // advanceLoading is called until loadProgress reaches 30, and only after the fight is
            // built.
            while (GameScreen.loadProgress < 30) {
                GameScreen.advanceLoading();
            }
            // The fight is stored before setFadeDone, so it is already there when the done flag is
            // seen.
            this.game.fight = fight;
            GameScreen.setFadeDone(this.game, true);
        } catch (Exception e) {
            System.out.println("fight " + e);
            e.printStackTrace();
        }
    }
}
