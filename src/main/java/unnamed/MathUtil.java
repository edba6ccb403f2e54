/*
 * Provides a float power by repeated multiplication and random ints from one shared Random.
 */
package unnamed;

import java.util.Random;

/**
 * The maths CLDC lacks: integer powers and random ints in a range.
 */
public final class MathUtil {
    private static final Random random = new Random();

    public static float pow(float base, int exponent) {
        float result = 1.0F;
        // An exponent of zero or less skips the loop and gives 1.
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /** A random int from low up to, but not including, high. */
    public static int random(int low, int high) {
        // For example, random(2, 5) gives 2, 3 or 4. random(3, 3), or any high at or below low,
        // gives low.
        return high > low ? low + random.nextInt(high - low) : low;
    }

    public static int randomInt(int low, int high) {
        return random(low, high);
    }
}
