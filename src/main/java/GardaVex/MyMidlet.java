/*
 * Creates the game canvas on the first start and shows that same canvas on every later start, so
 * the game keeps its state across a pause. A pause from the platform opens the game's own pause
 * menu.
 */
package GardaVex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas, which runs the game on its own thread.
 */
public final class MyMidlet extends MIDlet {
   private GameCanvas canvas = null;

   protected void startApp() {
      // Resuming after a pause shows the same canvas again.
      if (canvas == null) {
         canvas = new GameCanvas(this);
      }
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
      // A pause in the world opens the right soft-key menu, as the game's pause.
      canvas.openPauseMenu();
   }

   protected void destroyApp(boolean unconditional) {
   }
}
