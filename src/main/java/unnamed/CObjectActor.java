/*
 * Keeps the data string of one object resource alongside a Cursor value; adjust shifts that value
 * and clamps it to the cursor's minValue and maxValue.
 */
package unnamed;

import java.io.InputStream;

public final class CObjectActor extends Cursor {

    private String objectData;
    private int objectId;

    public CObjectActor(int index, int frame, int min, int max) {
        super(index, frame, min);
        objectId = max;

        // The max parameter doubles as the object id, so max 3 loads /ResCObject/CObject3.cob.
        InputStream in = getClass().getResourceAsStream(new StringBuffer("/ResCObject/CObject").append(max).append(".cob").toString());
        GameItem item = GameItem.load(max, in);
        objectData = item.getData();
    }

    public final String getObjectData() {
        return objectData;
    }

    public final int getObjectId() {
        return objectId;
    }

    public final void adjust(int offset) {
        value += offset;
        if (value >= maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
    }
}
