package GardaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;

/**
 * Drives the game loop on its own thread and routes key input and painting to a fixed 240x320
 * GameScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {
   // Base variable
   private MyMidlet midlet = null;
   private GameScreen game = null;
   
   public GameCanvas(MyMidlet mid) {
      midlet = mid;
      setFullScreenMode(true);
      game = new GameScreen(240, 320, midlet);
      new Thread(this).start();
   }

   protected final void paint(Graphics g) {
      // Keeps the clip at the same 240x320 area the GameScreen was built for.
      g.setClip(0, 0, 240, 320);
      game.paint(g);
   }
   public final void openPauseMenu() {
      // Only moves from state 30 (the world) to state 40, opening the right soft-key menu
      // (continue, sound, back to title) once the game has built it.
      if(game.menuRight != null && game.getState()==30) 
      {
         game.menuRight.setActive(true);
         game.setState(40);
      }
   }
   
   protected final void pointerPressed(int x, int y) {}
   
   protected final void pointerReleased(int x, int y) {}

   protected final void keyPressed(int keyCode) {
      // The game sees the key before the default Canvas handling runs.
      game.keyPressed(keyCode);
      super.keyPressed(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      game.keyReleased(keyCode);
      super.keyReleased(keyCode);
   }

   public final void run() {
      while (true) {
         // There is no sleep, so the frame rate is set by how long update and paint take.
         game.update();
         repaint(0, 0, 240, 320);
         // Blocks until paint has finished, so update never runs while a frame is still being
         // drawn.
         serviceRepaints();
      }
   }
}
