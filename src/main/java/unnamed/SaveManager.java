/*
 * Saves and restores game progress in two record stores, Store1 and Store2, each holding one
 * record with id 1. captureState copies live actors, backpack items, quest entries, route states
 * and Actor's static byte and grid tables into this object's fields. writeSlot then serialises
 * those fields, led by a save-date string. loadSlot parses the record back into the same fields,
 * and apply pushes them into fresh actors and the given screens. A capture must therefore precede
 * a write, and a load must precede an apply; refresh and getSlotInfo expose only the date string
 * for slot menus.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
   // Base variable
   private Calendar calendar = null;
   private RecordStore store;
   /**
    * Text shown for each slot. It keeps the default until refresh or loadSlot reads that slot's
    * leading date string.
    */
   private String slot1Text = "无记录";
   private String slot2Text = "无记录";
   /**
    * Per-actor snapshots, one per host entry. A null entry marks an absent actor, and nothing is
    * written for it.
    */
   private ActorState[] objects = null;
   /**
    * Copy of Actor's saved byte table; it is static, so every SaveManager shares it.
    */
   private static byte[] bytes = new byte[0];
   private int[][][] grid = null;
   private int[][] positions = null;
   /**
    * Quest rows of {quest id, quest state}, where id -1 marks an empty quest entry.
    */
   private int[][] itemSlots = null;
   /**
    * Route rows of {row index, column 5 of that row}.
    */
   private int[][] values = null;
   /**
    * Player location as {scene start, tile column, tile row}.
    */
   private int[] playerPos = new int[]{-1, -1, -1};
   /**
    * Actor index for each of three slots, or -1 for none; always written and read as exactly three
    * ints.
    */
   private int[] recordIds = new int[]{-1, -1, -1};
   private int money = 0;
   private int currentQuest = 0;

// Public method
/**
 * 判断存档位是否为空（无存档时返回true）
 */
   
   public final boolean isSlotEmpty(int id) {
      try {
         switch (id) 
         {
            case 0: 
               store = RecordStore.openRecordStore("Store1", true);
               // getNextRecordID stays at 1 until a record has ever been added, so 1 or less means
               // the slot was never written.
               if(store.getNextRecordID() <= 1) { store.closeRecordStore(); return true; }
               break;
            case 1:
               store = RecordStore.openRecordStore("Store2", true);
               if(store.getNextRecordID() <= 1) { store.closeRecordStore(); return true; }
               break;
         }               
         store.closeRecordStore();
      } 
      catch (RecordStoreFullException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreNotFoundException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreException ex) 
      {
         ex.printStackTrace();
      }
      // Also reached when opening the store throws, so such errors report the slot as not empty.
      return false;
   }
   //获取存档位显示的文字
  public final String getSlotInfo(int id) {
     switch(id) 
     {
        case 0: 
           return slot1Text;
        case 1: 
           return slot2Text;
        default:
           return "无记录";
     }
  }
   /**
    * 读取存档名字
    */
   public final void refresh() {
      try {
         DataInputStream dataInput = null;
         RecordStore store = RecordStore.openRecordStore("Store1", true);
         // Only the leading UTF string of record 1 is decoded; writeState fills it with the save
         // date.
         if(store.getNextRecordID() > 1) 
         {     
            byte[] data = store.getRecord(1);
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            slot1Text = dataInput.readUTF();
            dataInput.close();
         }
         store.closeRecordStore();
         
         store = RecordStore.openRecordStore("Store2", true);
         if(store.getNextRecordID() > 1) 
         { 
            byte[] data = store.getRecord(1);
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            slot2Text = dataInput.readUTF();
            dataInput.close();
         }
         store.closeRecordStore();
      } 
      catch (RecordStoreFullException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreNotFoundException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreException ex) 
      {
         ex.printStackTrace();
      } 
      catch(IOException ex) { ex.printStackTrace(); }
   }
   /**
    * 写入包括Stream信息，游戏状态信息
    */
   public final void writeSlot(int id) {
      try {
         if(id == 0) 
         {
            store = RecordStore.openRecordStore("Store1", true);
         } 
         else if (id == 1) 
         {
            store = RecordStore.openRecordStore("Store2", true);
         } 
         // setRecord needs record 1 to exist, so a fresh store first gets a one-byte placeholder,
         // which becomes record 1.
         if(store.getNextRecordID() <= 1) 
         {
            byte[] data = new byte[1];
            store.addRecord(data, 0, 1);
         }
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(byteArrayOutputStream);
         // The whole save is built in memory first, so the record is replaced in a single
         // setRecord call.
         writeState(dataOutput);
         byte[] data = byteArrayOutputStream.toByteArray();
         store.setRecord(1, data, 0, data.length);
         byteArrayOutputStream.close(); 
         dataOutput.close();
         store.closeRecordStore();
      } 
      catch (RecordStoreFullException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreNotFoundException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreException ex) 
      {
         ex.printStackTrace();
      } 
      catch(IOException ex) { ex.printStackTrace(); }
   }
   // 写入存档数据到流
   private void writeState(DataOutputStream out) throws IOException {
      // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 0 is written as month 1 in
      // the year/month/day text.
      calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
      String saveTime = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.DATE);
      out.writeUTF(saveTime);
      // Ids for all three slots come before any actor body, and loadSlot uses them to decide which
      // bodies to read.
      for (int i = 0; i < recordIds.length; i++) 
      {
         out.writeInt(recordIds[i]);
      }
      // writeObject writes nothing for a null entry, so the stream holds bodies only for present
      // actors.
      for (int i = 0; i < objects.length; i++) 
      {
         writeObject(objects[i], out);
      }
      writeTables(out);
   }
// 当前游戏状态
   public final void captureState(Actor[] host, CollisionVertical scene, BackpackScreen pack, CollisionSide info, PlaneMapScreen plane) 
   {  
      // The snapshot array is rebuilt on each capture and sized to host; recordIds is filled at
      // the same index i.
      objects = new ActorState[host.length];
      for (int i = 0; i < host.length; i++) 
      {
         objects[i] = new ActorState(this);
         if(host != null && host[i] != null && objects != null) 
         {
            objects[i].hp = host[i].getHp().getValue();
            objects[i].maxHp = host[i].getHp().getMax();
            objects[i].mp = host[i].getMp().getValue();
            objects[i].maxMp = host[i].getMp().getMax();
            objects[i].stamina = host[i].getStamina().getValue();
            objects[i].maxStamina = host[i].getStamina().getMax();
            objects[i].exp = host[i].getExp().getValue();
            objects[i].maxExp = host[i].getExp().getMax();
            objects[i].spriteIndex = host[i].getSpriteIndex();
            objects[i].visible = host[i].isVisible();
            objects[i].frame = host[i].getSprite().getFrame();
            objects[i].animFinished = host[i].getAnimFinished();
            objects[i].needsRedraw = host[i].isNeedsRedraw();
            if(objects[i].actions != null) 
            {
               objects[i].actions = new int[host[i].getActionCount()][2];
               for (int j = 0; j < objects[i].actions.length; j++) 
               {
                  objects[i].actions[j][0] = host[i].getAction(j).getSkillId();
                  objects[i].actions[j][1] = host[i].getAction(j).getLevel();
               }
            }
            if(objects[i].energy != null) 
            {
               for (int j = 0; j < objects[i].energy.length; j++) 
               {
                  objects[i].energy[j] = host[i].getEnergy()[j];
               }
            }
            // recordIds keeps the actor's own index, while objects[i].index keeps its save index.
            // apply matches the save index against getIndex to rebuild attachments.
            recordIds[i] = host[i].getIndex();
            objects[i].index = host[i].getSaveIndex();
         } 
         else if (host[i] == null) 
         {
            objects[i] = null;
            recordIds[i] = -1;
         }
      }
      // The static tables are copied element by element, so later changes made through Actor do
      // not alter the snapshot.
      if(host != null && host[0] != null && Actor.getSavedBytes() != null) 
      {
         bytes = new byte[Actor.getSavedBytes().length];
         for (int i = 0; i < bytes.length; i++) 
         {
            bytes[i] = Actor.getSavedBytes()[i];
         }
      }
      if(host != null && host[0] != null && Actor.getSavedGrid() != null) 
      {
         // The shape comes from the first row and first cell, so every row is sized like grid[0]
         // and every cell like grid[0][0].
         grid = new int[Actor.getSavedGrid().length][Actor.getSavedGrid()[0].length][Actor.getSavedGrid()[0][0].length];
         for (int i = 0; i < grid.length; i++) 
         {
            for (int j = 0; j < grid[i].length; j++) 
            {
               for (int k = 0; k < grid[i][j].length; k++) 
               {
                  grid[i][j][k] = Actor.getSavedGrid()[i][j][k];
               }
            }
         }
      }
      if(host[0] != null) 
      {
         playerPos[0] = scene.getStart();
         // Pixel positions become 16-pixel tile indexes; for example, an x of 50 is stored as 3.
         playerPos[1] = host[0].getTileX()/16;
         playerPos[2] = host[0].getTileY()/16;
      }
      if(pack != null) 
      {
         // Each backpack item is kept as {id, count}, and the backpack's own count is saved as
         // money.
         positions = new int[pack.getItemCount()][2];
         for (int i = 0; i < positions.length; i++) 
         {
            positions[i][0] = pack.getItemAt(i).getId();
            positions[i][1] = pack.getItemAt(i).getCount();
         }
         money = pack.getCount();
      }
      if(info != null && info.getQuests() != null) 
      {
         itemSlots = new int[info.getQuests().length][2];
         for (int i = 0; i < itemSlots.length; i++) 
         {
            // Empty quest entries are stored as {-1, -1}, so the table keeps its length and apply
            // can skip them.
            if(info.getQuests()[i] != null) 
            {
               itemSlots[i][0] = info.getQuests()[i].getId();
               itemSlots[i][1] = info.getQuests()[i].getState();
            } 
            else 
            {
               itemSlots[i][0] = -1;
               itemSlots[i][1] = -1;
            }
         }
         currentQuest = info.getCurrentQuest();
      }
      if(plane != null && plane.getRouteTable() != null) 
      {
         values = new int [plane.getRouteTable().length][2];
         for (int i = 0; i < values.length; i++) 
         {
            values[i][0] = i;
            // Only column 5 of each route row is saved, paired with its row index so setRouteState
            // can target that row.
            values[i][1] = plane.getRouteTable()[i][5];
         }
      }
   }
   public final void apply(Actor[] host, CollisionVertical scene, BackpackScreen pack, CollisionSide info, PlaneMapScreen plane, GameScreen game) 
   {
      // The static tables go back first, before any Actor is constructed.
      Actor.setSavedBytes(bytes);
      Actor.setSavedGrid(grid);
      for (int i = 0; i < host.length; i++) 
      {
         // Slots saved as -1 are not rebuilt; whatever host[i] held before is dropped.
         if(recordIds[i] != -1) 
         {
            // A new Actor is built from the saved index. Its stats, sprite, animation flags,
            // actions and energy are then overwritten from the snapshot.
            host[i] = new Actor(recordIds[i], game);
            if(host != null && host[i] != null) 
            {
               host[i].getHp().restoreValue(objects[i].hp);
               host[i].getHp().setMax(objects[i].maxHp);
               host[i].getMp().restoreValue(objects[i].mp);
               host[i].getMp().setMax(objects[i].maxMp);
               host[i].getStamina().restoreValue(objects[i].stamina);
               host[i].getStamina().restoreRange(objects[i].maxStamina);
               host[i].getExp().restoreValue(objects[i].exp);
               host[i].getExp().setMax(objects[i].maxExp);
               host[i].setSpriteIndex(objects[i].spriteIndex);
               host[i].setVisible(objects[i].visible);
               host[i].getSprite().setFrame(objects[i].frame);
               host[i].setAnimFinished(objects[i].animFinished);
               host[i].setNeedsRedraw(objects[i].needsRedraw);
               if(objects[i].actions != null) 
               {
                  host[i].updateActions();
                  for (int j = 0; j < objects[i].actions.length; j++) 
                  {
                     // Saved actions are replayed as {skill id, level} pairs.
                     host[i].addAction(objects[i].actions[j][0], objects[i].actions[j][1]);
                  }
               }
               if(objects[i].energy != null) 
               {
                  host[i].setEnergy(objects[i].energy);
               }
            } 
            else if (objects[i] == null) 
            {
               host[i] = null;
            } 
         }
         else 
         {
            host[i] = null;
         }
      }
      // Attachment runs only after every slot is rebuilt, so a target j may come after i; slot 0
      // is never attached to another. Example: if objects[2].index is 5 and host[1].getIndex()
      // returns 5, host[2] is attached to host[1].
      for (int i = 1; i < host.length; i++) 
      {
         if(host[i] != null && host[i].isVisible()) 
         {
            for (int j = 0; j < host.length; j++) 
            {
               if(host[j] != null && objects[i].index == host[j].getIndex()) 
               {
                  host[i].attachTo(host[j]);
               }
            }
         }
      }
      // The backpack is cleared first, so restored items replace the current contents rather than
      // adding to them.
      pack.clearGrid();
      for (int i = 0; i < positions.length; i++) 
      {
         pack.addItem(positions[i][0], positions[i][1]);
      }
      pack.setMoney(money);
      for (int i = 0; i < itemSlots.length; i++) 
      {
         // Rows with id -1 were empty quest entries at capture time and are skipped.
         if(itemSlots[i][0] != -1) 
         {
            info.setQuest(new ItemId(itemSlots[i][0]), itemSlots[i][1]);
         }
      }
         info.setCurrentQuest(currentQuest);
      for (int i = 0; i < values.length; i++) 
      {
         plane.setRouteState(values[i][0], values[i][1]);
      }
      // Runs last, placing the player from playerPos (scene start, tile column, tile row) after
      // every other table is back.
      host[0].initPosition(scene, -1, playerPos[0], playerPos[1], playerPos[2]);
   }
// Private method  
   private void writeTables(DataOutputStream out) {
      if(out != null) 
      {
         try {
            // Order is bytes, positions, items, routes, player position, grid, money, currentQuest.
            // readState reads in the same order.
            out.writeInt(bytes.length);
            // Every table except playerPos carries a length prefix, so readState can size its
            // arrays before reading rows.
            for (int i = 0; i < bytes.length; i++) 
            {
               out.writeByte(bytes[i]);
            }
            out.writeInt(positions.length);
            for (int i = 0; i < positions.length; i++) 
            {
               out.writeInt(positions[i][0]);
               out.writeInt(positions[i][1]);
            }
            out.writeInt(itemSlots.length);
            for (int i = 0; i < itemSlots.length; i++) 
            {
               out.writeInt(itemSlots[i][0]);
               out.writeInt(itemSlots[i][1]);
            }
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) 
            {
               out.writeInt(values[i][0]);
               out.writeInt(values[i][1]);
            }
            // playerPos has no length prefix, so both sides rely on it holding exactly three ints.
            for (int i = 0; i < playerPos.length; i++) 
            {
               out.writeInt(playerPos[i]);
            }
            // readState always reads three grid sizes, so a null grid is written as three zero
            // sizes.
            if(grid != null) 
            {
               out.writeInt(grid.length);
               out.writeInt(grid[0].length);
               out.writeInt(grid[0][0].length);
               for (int i = 0; i < grid.length; i++) 
               {
                  for (int j = 0; j < grid[i].length; j++) 
                  {
                     for (int k = 0; k < grid[i][j].length; k++) 
                     {
                        out.writeInt(grid[i][j][k]);
                     }
                  }
               }
            }
            else 
            {
               out.writeInt(0);
               out.writeInt(0);
               out.writeInt(0);
            }
            out.writeInt(money);
            out.writeInt(currentQuest);
         } catch (IOException ex) {
            System.out.println("其他数据写出出错" + ex);
         }
      }
   }
   
   /**
    * Field order must match readObject exactly, including spriteIndex coming between maxStamina and
    * exp.
    */
   private static void writeObject(ActorState o, DataOutputStream out) {
      // A null state writes nothing, which matches loadSlot reading no body for a slot whose id is
      // -1.
      if(o != null && out != null) 
      {
         try {          
            out.writeInt(o.hp);
            out.writeInt(o.maxHp);
            out.writeInt(o.mp);
            out.writeInt(o.maxMp);
            out.writeInt(o.stamina);
            out.writeInt(o.maxStamina);
            out.writeInt(o.spriteIndex);
            out.writeInt(o.exp);
            out.writeInt(o.maxExp);
            out.writeBoolean(o.visible);
            out.writeInt(o.frame);
            out.writeInt(o.animFinished);
            out.writeInt(o.needsRedraw);
            // actions carries a length prefix but energy does not. readObject reads as many energy
            // ints as the target's energy array already holds, so both arrays must have the same
            // length.
            out.writeInt(o.actions.length);
            for (int i = 0; i < o.actions.length; i++) 
            {
               out.writeInt(o.actions[i][0]);
               out.writeInt(o.actions[i][1]);
            }
            for (int i = 0; i < o.energy.length; i++) 
            {
               out.writeInt(o.energy[i]);
            }
            out.writeInt(o.index);
         } 
         catch (IOException ex) 
         {
            System.out.println("写入对象出错" + ex);
         }
      }
   }
   /**
    * Reads a slot back in the order writeState used, into this object's fields only; apply must be
    * called afterwards for the game to change.
    */
   public final void loadSlot(int id) {
      try {
         DataInputStream dataInput;
         if(id == 0) 
         {
            store = RecordStore.openRecordStore("Store1", true);
         } 
         else if (id == 1) 
         {
            store = RecordStore.openRecordStore("Store2", true);
         }       
         // Record 1 holds the whole save, as stored by writeSlot.
         byte[] data = store.getRecord(1);
         dataInput = new DataInputStream(new ByteArrayInputStream(data));
         // The date string is read into the loaded slot's text.
         if(id == 0) { slot1Text = dataInput.readUTF(); } else { slot2Text = dataInput.readUTF(); }
         for(int i = 0; i < recordIds.length; i++) 
         {
           recordIds[i] = dataInput.readInt();
         }
         // Exactly three snapshots are made to match the three ids. Any slot with id -1 keeps its
         // fresh default values, because no body was written for it.
         objects = new ActorState[3];
         objects[0] = new ActorState(this);
         objects[1] = new ActorState(this);
         objects[2] = new ActorState(this);
         for(int i = 0; i < objects.length; i++) 
         {
            if(recordIds[i] != -1) 
            {
               readObject(objects[i], dataInput);
            }
         }
         // The shared tables follow the actor bodies in the stream, so they must be read after the
         // bodies.
         readState(dataInput);
         dataInput.close();
         store.closeRecordStore();
      }
      catch (RecordStoreFullException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreNotFoundException ex) 
      {
         ex.printStackTrace();
      } 
      catch (RecordStoreException ex) 
      {
         ex.printStackTrace();
      } 
      catch (Exception ex) { ex.printStackTrace(); }
   }
   private void readState(DataInputStream input) {
      try {
         try 
         {
            // A failure in the byte table is caught here on its own, and reading then goes on with
            // the positions table.
            bytes = new byte[input.readInt()];
            for (int i = 0; i < bytes.length; i++) 
            {
               bytes[i] = input.readByte();
            }
         }
         catch (Exception ex) { System.out.println("读取出错优先捕获" + ex); }
         
         positions = new int[input.readInt()][2];
         for (int i = 0; i < positions.length; i++) 
         {
            positions[i][0] = input.readInt();
            positions[i][1] = input.readInt();
         }
         itemSlots = new int[input.readInt()][2];
         for (int i = 0; i < itemSlots.length; i++) 
         {
            itemSlots[i][0] = input.readInt();
            itemSlots[i][1] = input.readInt();
         }
         values = new int[input.readInt()][2];
         for (int i = 0; i < values.length; i++) 
         {
            values[i][0] = input.readInt();
            values[i][1] = input.readInt();
         }
         for (int i = 0; i < playerPos.length; i++) 
         {
            playerPos[i] = input.readInt();
         }
         // Java evaluates the three sizes left to right, matching the write order. A save without
         // a grid reads 0, 0, 0 and gives an empty array, not null.
         grid = new int[input.readInt()][input.readInt()][input.readInt()];
         for (int i = 0; i < grid.length; i++) 
         {
            for (int j = 0; j < grid[i].length; j++) 
            {
               for (int k = 0; k < grid[i][j].length; k++) 
               {
                  grid[i][j][k] = input.readInt();
               }
            }
         }
         money = input.readInt();
         currentQuest = input.readInt();
      } catch (IOException ex) {
         System.out.println("其他数据读入出错" + ex);
      }
   }
   /**
    * Mirror of writeObject, and its field order must stay identical, including spriteIndex between
    * maxStamina and exp.
    */
   private static void readObject(ActorState o, DataInputStream in) {
      if(o != null) {
         try {
            o.hp = in.readInt();
            o.maxHp = in.readInt();
            o.mp = in.readInt();
            o.maxMp = in.readInt();
            o.stamina = in.readInt();
            o.maxStamina = in.readInt();
            o.spriteIndex = in.readInt();
            o.exp = in.readInt();
            o.maxExp = in.readInt();
            o.visible = in.readBoolean();
            o.frame = in.readInt();
            o.animFinished = in.readInt();
            o.needsRedraw = in.readInt();
            o.actions = new int[in.readInt()][2];
            for (int i = 0; i < o.actions.length; i++) 
            {
               o.actions[i][0] = in.readInt();
               o.actions[i][1] = in.readInt();
            }
            // Energy has no count in the stream; the count comes from the array already present in
            // o.
            for (int i = 0; i < o.energy.length; i++) 
            {
               o.energy[i] = in.readInt();
            }
            o.index = in.readInt();
         } 
         catch (IOException ex) 
         {
            System.out.println("写入对象出错" + ex);
         }
      }
   }
}
