/*
 * Builds a backpack item from a binary resource file and draws a background image for it. The
 * constructor reads a fixed sequence of fields from /ResCObject/CObject<index>.cob into the
 * inherited GameItem fields. It then loads a background image derived from itemId and, unless the
 * icon name read was -1, the item icon. drawIcon and getIconWidth both use the background image
 * rather than the icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundItem extends GameItem implements Drawable {
   // Base variable
   private String bgImagePath = null;
   private Image bgImage = null;
// Constructor
   public BackgroundItem(int index) {
      DataInputStream dataInput = new DataInputStream(getClass().getResourceAsStream("/" + "ResCObject" + "/" + "CObject" + index + ".cob"));
      try 
      {
         int temp;
         temp = dataInput.readInt();
         id = temp;
         temp = dataInput.readInt();
         value = temp;
         name = dataInput.readUTF();
         description = dataInput.readUTF();
         iconPath = "/ResCObject/" + dataInput.readUTF() + ".png";
         price = dataInput.readInt();
         gridHeight = dataInput.readInt();
         temp = dataInput.readInt();
         stackLimit = temp;
         temp = dataInput.readInt();
         itemId = temp;
         weight = dataInput.readInt();
         slotCount = dataInput.readInt();
         stackable = dataInput.readBoolean();
         usable = dataInput.readBoolean();
         effectType = dataInput.readInt();
         sellPrice = dataInput.readInt();
         effectDuration = dataInput.readInt();
         temp = dataInput.readInt();
         // A count read from the stream sizes extraValues before its ints are read, so a count of
         // 0 gives an empty array.
         extraValues = new int[temp];
         for (int i = 0; i < extraValues.length; i++) 
         {
            extraValues[i] = dataInput.readInt();
         }
         temp = dataInput.readInt();
         flags = temp;
         // A trailing string is read and discarded.
         dataInput.readUTF();
         // The background file is named from itemId times 10, so itemId 3 loads
         // "/ResCObject/30.png".
         bgImagePath = "/ResCObject/" + (itemId * 10) + ".png";
         dataInput.close();
      } 
      catch (IOException ex) 
      {
         System.out.println("加载背包文件" + ex);
         ex.printStackTrace();
         try 
         {
            dataInput.close();
         }
         catch (IOException exc) 
         {
            exc.printStackTrace();
         }
      }
      // If reading failed before bgImagePath was set, no background is loaded. A failed background
      // load also skips the icon, since both loads share one try.
      try 
      {
         if(bgImagePath != null) 
         {
            bgImage = Image.createImage(bgImagePath);
         }
         if(iconPath != null && !iconPath.equals("/ResCObject/-1.png")) 
         {
            image = Image.createImage(iconPath);
         }
      }
      catch (IOException ex) 
      {
         System.out.println("背包物品图标加载失败" + ex + bgImagePath + "//" + iconPath);
      }
   }
   public final int getIconWidth() {
      // The width comes from the background image, which must have loaded.
      return bgImage.getWidth();
   }
   public final void drawIcon(Graphics g, int x, int y) {
      if(bgImage != null) 
      {
         // Anchor 0 places the image's top-left corner at x, y.
         g.drawImage(bgImage, x, y, 0);
      }
   }
}
