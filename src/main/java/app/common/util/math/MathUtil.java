/*
 * Computes the midpoint-style position of a span by subtracting b from a, dividing by the divisor,
 * then adding the offset.
 */
package app.common.util.math;

public class MathUtil {

    /**
     * (a - b) / divisor + offset. Example: center(480, 0, 2, 0) gives 240, the middle of 0..480.
     */
    public static float center(float a, float b, float divisor, float offset) {
        return (a - b) / divisor + offset;
    }
}
