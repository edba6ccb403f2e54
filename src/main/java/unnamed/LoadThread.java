/*
 * Performs the game's setup on a separate thread through static GameScreen calls, most of which
 * take the game instance. advanceLoading takes no argument and is called fourteen times, twice in
 * a row at the start of loading and twice in a row at the end. The save is restored only after the
 * actors, scene, screens, state table, intro, plane map and player menu have been created.
 */
package unnamed;

/**
 * Runs the loading stages in this fixed order on its own thread, calling advanceLoading between stages.
 * An exception skips the remaining stages, including setFadeDone.
 */
final class LoadThread extends Thread
{
	private GameScreen game;

	LoadThread(GameScreen game)
	{
		this.game = game;
	}

	public final void run()
	{
		try
		{
			GameScreen.advanceLoading();
			GameScreen.clearMapView(this.game);
			GameScreen.advanceLoading();
			GameScreen.advanceLoading();
			GameScreen.createActors(this.game);
			GameScreen.advanceLoading();
			GameScreen.createScene(this.game);
			GameScreen.advanceLoading();
			GameScreen.createScreens(this.game);
			GameScreen.advanceLoading();
			GameScreen.createStateTable(this.game);
			GameScreen.advanceLoading();
			GameScreen.createIntro(this.game);
			GameScreen.advanceLoading();
			GameScreen.createPlaneMap(this.game);
			GameScreen.advanceLoading();
			GameScreen.createPlayerMenu(this.game);
			GameScreen.advanceLoading();
			GameScreen.restoreSave(this.game);
			GameScreen.advanceLoading();
			GameScreen.createTalk(this.game);
			GameScreen.advanceLoading();
			GameScreen.setFadeDone(this.game, true);
			GameScreen.advanceLoading();
			GameScreen.advanceLoading();
		}
		catch (Exception e)
		{
			// loadProgress is read from GameScreen when the exception is caught.
			System.out.println("加载游戏出错" + GameScreen.loadProgress);
			e.printStackTrace();
		}
	}
}
