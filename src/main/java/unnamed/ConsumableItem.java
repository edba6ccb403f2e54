/*
 * Builds a consumable item from a binary resource named after its numeric id. The constructor
 * reads the shared item fields in a fixed order, then extra fields whose layout depends on the id
 * it has just read, and finally loads the item's picture from the path it read. The three bonus
 * fields are filled only for id 1 and are exposed read-only through the getters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ConsumableItem extends GameItem implements Drawable {

    // 使用参数；
    private int bonusValue = 0;      // 使用产生的加成的大小
    /**
     * bonusDuration and bonusLevel, like bonusValue, keep 0 for every id other than 1.
     */
    private int bonusDuration = 0;
    private int bonusLevel = 0;

    /**
     * 构造函数：从资源文件读取可消耗物品的属性并加载其图片。
     *
     * @param itemID 物品的id号
     */
    public ConsumableItem(int itemID) {
        // 创建资源文件输入流
        DataInputStream cobInput =
                new DataInputStream(this.getClass().getResourceAsStream(
                        "/ResCObject/CObject" + itemID + ".cob"));

        // Each read consumes the next bytes of the stream, so the statement order must match the
        // resource layout exactly; moving one read shifts every later field.
        try {
            // 通过基本数据流读取相关属性或变量
            id = cobInput.readInt();
            type = cobInput.readInt();
            name = cobInput.readUTF();
            description = cobInput.readUTF();
            imagePath = "/ResCObject/" + cobInput.readUTF() + ".png";
            price = cobInput.readInt();
            maxStack = cobInput.readInt();
            value = cobInput.readInt();
            itemId = cobInput.readInt();
            weight = cobInput.readInt();
            level = cobInput.readInt();
            stackable = cobInput.readBoolean();
            usable = cobInput.readBoolean();
            sortOrder = cobInput.readInt();
            sellPrice = cobInput.readInt();
            rarity = cobInput.readInt();
            // The effects array is length-prefixed: a count of 3 is followed by three ints.
            int length = cobInput.readInt();
            effects = new int[length];
            for (int i = 0; i < effects.length; i++) {
                effects[i] = cobInput.readInt();
            }

            //读取扩展属性
            if (id == 4) {
                extra[0] = cobInput.readInt();
                extra[1] = cobInput.readInt();
                extra[2] = cobInput.readInt();
            }
            else if (id == 1) {
                // For id 1 the first extension int is read and discarded only to move the stream
                // on to the bonus values.
                cobInput.readInt();
                bonusValue = cobInput.readInt();
                bonusDuration = cobInput.readInt();
                bonusLevel = cobInput.readInt();
            }
            state = -2;
            // 输入流读取完毕后，需要关闭输入流
            cobInput.close();

        } catch (IOException error) {
            // A failed read leaves the remaining fields at their defaults and still reaches the
            // image load below, which then uses whatever imagePath holds.
            System.out.println("读取可消耗物品出错:" + "ID" + itemId + ":" + error);
            error.printStackTrace();
            try {
                cobInput.close();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        try {
            image = Image.createImage(imagePath);
        } catch (IOException error) {
            System.out.println("可消耗类资源图" + imagePath);
        }
    }

    /**
     * 返回加成的大小。
     */
    public final int getBonusValue() {
        return (bonusValue);
    }

    public final int getBonusDuration() {
        return bonusDuration;
    }

    public final int getBonusLevel() {
        return bonusLevel;
    }
}
