/*
 * Holds one set of cull, depth and blend settings plus a render layer, and pushes it to GL only
 * when a different state object was last bound.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class RenderState {
    public static final int LAYER_TRANSLUCENT = 100;
    public static final int LAYER_DEFAULT = 0;

    /**
     * Compared by identity, so editing fields of the currently bound state has no effect until
     * another state is bound or resetCache runs.
     */
    private static RenderState current = null;

    public static void resetCache() {
        current = null;
    }

    public boolean cullFaces;
    public int cullMode;

    public boolean depthTest;
    public int depthFunc;
    public boolean depthWrite;

    public int renderLayer = LAYER_DEFAULT;

    public boolean blendEnabled;
    public int blendMode;
    public int blendSrc;
    public int blendDest;

    private void applyGl() {
        if (cullFaces) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(cullMode);
        } else {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }

        // Depth writes follow depthWrite even when depth testing is off; depthFunc is only set
        // when it is on.
        GLES20.glDepthMask(depthWrite);
        if (depthTest) {
            GLES20.glDepthFunc(depthFunc);
        }

        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }

        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Only the colour channels use blendMode, blendSrc and blendDest; alpha always adds
            // with GL_SRC_ALPHA and GL_DST_ALPHA.
            GLES20.glBlendEquationSeparate(blendMode, GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(blendSrc, blendDest, GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void bind() {
        if (current != this) {
            applyGl();
            current = this;
        }
    }
}
