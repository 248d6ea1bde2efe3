/*
 * Holds an ad's offset and duration in milliseconds with a label, converting them to seconds and
 * to a progress ratio.
 */
package co.brivalix.ads;

public class AdTiming {
    public int offsetMs;
    public int durationMs;
    public String label;

    public AdTiming() {

    }

    public float getDurationSeconds() {
        return durationMs / 1000f;
    }

    public float getOffsetSeconds() {
        return offsetMs / 1000f;
    }

    /**
     * Offset 1500 over duration 6000 gives 1.5 / 6.0 = 0.25; a zero duration yields Infinity or
     * NaN, not an exception.
     */
    public float getProgressRatio() {
        return getOffsetSeconds() / getDurationSeconds();
    }

}
