package unnamed;

/**
 * Runs the loading stages in this fixed order on its own thread, calling advanceLoading between stages.
 * An exception skips the remaining stages, including setFadeDone.
 */
final class LoadThread extends Thread
{
	private GameScreen task;

	LoadThread(GameScreen game)
	{
		this.task = game;
	}

	public final void run()
	{
		try
		{
			GameScreen.advanceLoading();
			GameScreen.clearMapView(this.task);
			GameScreen.advanceLoading();
			GameScreen.advanceLoading();
			GameScreen.createActors(this.task);
			GameScreen.advanceLoading();
			GameScreen.createScene(this.task);
			GameScreen.advanceLoading();
			GameScreen.createScreens(this.task);
			GameScreen.advanceLoading();
			GameScreen.createStateTable(this.task);
			GameScreen.advanceLoading();
			GameScreen.createIntro(this.task);
			GameScreen.advanceLoading();
			GameScreen.createPlaneMap(this.task);
			GameScreen.advanceLoading();
			GameScreen.createPlayerMenu(this.task);
			GameScreen.advanceLoading();
			GameScreen.restoreSave(this.task);
			GameScreen.advanceLoading();
			GameScreen.createTalk(this.task);
			GameScreen.advanceLoading();
			GameScreen.setFadeDone(this.task, true);
			GameScreen.advanceLoading();
			GameScreen.advanceLoading();
		}
		catch (Exception e)
		{
			System.out.println("加载游戏出错" + GameScreen.speed);
			e.printStackTrace();
		}
	}
}
