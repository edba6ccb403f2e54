/*
 * Plays one of two looping MIDI tracks by index, keeping a single Player. play stops and closes
 * any current player, then creates, realizes and loops the new one, and starts it only when asked.
 * setPlaying starts or stops whatever player exists.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
   private static final String[] mediaFiles = new String[]{"/Media/normal.mid", "/Media/attack.mid"};
   private Player player = null;

   public final void play(int index, boolean autoStart) {
      // Indexes outside mediaFiles are ignored and leave the current player as it is.
      if (index >= 0 && index < mediaFiles.length) {
         try {
            if (this.player != null) {
               this.setPlaying(false);
               this.player.close();
            }

            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(mediaFiles[index]), "audio/midi");
            // 100 is Player.UNREALIZED
            if (this.player.getState() == Player.UNREALIZED) {
               this.player.realize();
            }

            // A loop count of -1 makes the track repeat indefinitely once started.
            this.player.setLoopCount(-1);
            if (autoStart) {
               // Without autoStart the track stays realized but silent until setPlaying(true).
               this.setPlaying(autoStart);
            }
         } catch (IOException e) {
            System.out.println((new StringBuffer("音乐加载错误")).append(e).toString());
         } catch (MediaException e) {
            e.printStackTrace();
         }

      }
   }

   public final void setPlaying(boolean playing) {
      try {
         // 0 is Player.CLOSED
         if (this.player == null || this.player.getState() == Player.CLOSED) {
            return;
         }

         if (playing) {
            this.player.start();
         } else {
            this.player.stop();
         }
      } catch (MediaException e) {
         System.out.println((new StringBuffer("设置音乐开关错误")).append(e).toString());
         e.printStackTrace();
      }

   }
}
