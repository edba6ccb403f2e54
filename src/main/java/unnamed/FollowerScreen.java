package unnamed;

/**
 * The map view (screens[1], key 7): the current map and the time.
 */
public final class FollowerScreen extends BaseScreen2 {
    private GameScreen game;

    public FollowerScreen(GameScreen game) {
        this.game = game;
    }
}
