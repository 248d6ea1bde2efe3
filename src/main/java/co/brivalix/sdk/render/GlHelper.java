/*
 * Static wrappers for two GL ES 2.0 chores: clearing color and depth to a given color, and
 * deleting one texture by id.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class GlHelper {
    /**
     * Turns on depth testing and clears the color and depth buffers.
     */
    public static void clearScreen(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
    public static void deleteTexture(int textureId) {
        // glDeleteTextures takes an array, so the id is wrapped in a one-element array.
        int[] textureHandle = new int[1];
        textureHandle[0] = textureId;
        GLES20.glDeleteTextures(1, textureHandle, 0);
    }
}
