/*
 * Gives float 2-D points plus a unit direction and a length, both computed with sqrt.
 */
package unnamed;

/**
 * A 2-D float vector of the flight map (PlaneMapScreen): a point or offset (x, y), or a
 * direction of length 1 that the map and the sign move along.
 */
public final class Vector2 {

    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The unit vector pointing from one point to the other; the zero vector when the two points
     * are the same.
     */
    public static Vector2 direction(Vector2 from, Vector2 to) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float len = length(dx, dy);
        // Equal points return the zero vector instead of dividing by zero.
        if (len == 0.0F) {
            return new Vector2(0.0F, 0.0F);
        }
        // For example, from (0, 0) to (3, 4) the length is 5, giving (0.6, 0.8).
        return new Vector2(dx / len, dy / len);
    }

    /**
     * The length of the offset (dx, dy).
     */
    public static float length(float dx, float dy) {
        // The square root is taken as a double and narrowed back to float.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
