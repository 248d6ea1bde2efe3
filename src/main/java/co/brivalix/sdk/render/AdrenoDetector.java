package co.brivalix.sdk.render;

import android.opengl.GLES20;

/**
 * Detects whether the device's GPU is an Adreno.
 */

public class AdrenoDetector {

    private AdrenoDetector() {}

    private static boolean initialized = false;
    private static boolean adreno = false;

    /**
     * Needs a current GL context. The first call fixes the result, even when the renderer string
     * is null.
     */
    public static void detect() {
        if (!initialized) {
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            if (renderer != null) {
                adreno = renderer.toLowerCase().contains("adreno");

                // The Adreno 530 is not treated as an Adreno.
                if (adreno && renderer.toLowerCase().contains("530")) {
                    adreno = false;
                }
            }
            initialized = true;
        }
    }

    /**
     * Returns false until detect has run.
     */
    public static boolean isAdreno() {
        return adreno;
    }
}
