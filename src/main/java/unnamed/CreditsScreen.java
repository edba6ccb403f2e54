/*
 * Shows the credits text once and then waits in game state 130 for one of two soft keys. The first
 * update call passes the text to the game, sets sub-state 9 and state 130, and hides the message
 * box. After that, step stays at 1, so later updates do nothing. keyReleased acts only while the
 * state is still 130. draw paints the two menu button labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CreditsScreen extends BaseScreen
{
	private byte step;
	private GameScreen game;

	CreditsScreen(GameScreen game, GameScreen owner)
	{
		super(owner);
		this.game = game;
		this.step = 0;
	}

	public final void update()
	{
		switch (this.step)
		{
		case 0:
			GameScreen.showText(this.game, null, "-<游<戏<公<司<：示例游戏工作室>-<程<序<：>-周明>-吴平>-郑阳>-<策<划<：>-孙丽>-<美<术<：>-何军>-林芳(女)>===<您<的<需<要<就<是<我<们<的<努<力<！<非<常<感<谢<！===");
			this.game.setSubState(9);
			this.game.setState(130);
			// Only the -7 path in keyReleased turns the message box back on; the -6 path resets
			// the game instead.
			this.game.messageBox.setActive(false);
			// Setting step to 1 stops the text from being shown again on later frames.
			this.step = 1;
		}
	}

	/**
	 * Keys count only in state 130. -6 resets the game and removes this screen; -7 removes it and
	 * goes back to the world (state 30) with the HUD shown again.
	 */
	public final void keyReleased(int keyCode)
	{
		if (GameScreen.getGameState(this.game) != 130)
			return;
		if (keyCode == -6)
		{
			GameScreen.setEffectLayer(this.game, null);
			GameScreen.setBackground(this.game, null);
			GameScreen.clearCredits(this.game);
			this.game.initGame();
			this.game.setState(10);
			GameScreen.setCurrentScreen(this.game, null);
			return;
		}
		if (keyCode == -7)
		{
			this.game.setState(30);
			GameScreen.setEffectLayer(this.game, null);
			GameScreen.setBackground(this.game, null);
			GameScreen.setCurrentScreen(this.game, null);
			this.game.messageBox.setActive(true);
		}
	}

	public final void draw(Graphics g)
	{
		GameScreen.drawMenuButtons(this.game, g, "返回菜单", "继续游荡");
	}
}
