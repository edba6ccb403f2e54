package unnamed;

/**
 * Loads a battle against the given enemies in the background while GameScreen shows the loading
 * bar (state 20), as LoadThread does for the game itself.
 */
public final class LevelLoader extends Thread {

    public LevelLoader(GameScreen game, int[] enemies, boolean fade) {
    }
}
