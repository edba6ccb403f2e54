package unnamed;

/**
 * Runs the loading stages in this fixed order on its own thread, calling speedUp between stages.
 * An exception skips the remaining stages, including finishLoading.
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
			GameScreen.speedUp();
			GameScreen.loadAssets(this.task);
			GameScreen.speedUp();
			GameScreen.speedUp();
			GameScreen.loadMaps(this.task);
			GameScreen.speedUp();
			GameScreen.loadActors(this.task);
			GameScreen.speedUp();
			GameScreen.loadScreens(this.task);
			GameScreen.speedUp();
			GameScreen.loadEffects(this.task);
			GameScreen.speedUp();
			GameScreen.loadItems(this.task);
			GameScreen.speedUp();
			GameScreen.loadNpcs(this.task);
			GameScreen.speedUp();
			GameScreen.loadSounds(this.task);
			GameScreen.speedUp();
			GameScreen.loadDialogs(this.task);
			GameScreen.speedUp();
			GameScreen.loadRoles(this.task);
			GameScreen.speedUp();
			GameScreen.finishLoading(this.task, true);
			GameScreen.speedUp();
			GameScreen.speedUp();
		}
		catch (Exception e)
		{
			System.out.println("加载游戏出错" + GameScreen.speed);
			e.printStackTrace();
		}
	}
}
