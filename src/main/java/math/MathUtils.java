package math;

/**
 * Scalar helpers.
 */
public class MathUtils {
    /**
     * t is not clamped, so values outside 0..1 extrapolate. t = 0.5 between 1 and 0.5 gives 0.75.
     */
    public static float lerp (float a, float b, float t)
    {
        // With t = 0, (b - a) * t is 0, so the result is exactly a.
        return a + (b - a) * t;
    }
}
