/*
 * Static GL error helpers; clearError discards the pending error flag so a later checkError logs
 * only newer errors.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import co.brivalix.sdk.BrivalixSDK;

public class GlUtil {
    private GlUtil(){
    }

    public static void clearError() {
        GLES20.glGetError();
    }

    public static void checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            BrivalixSDK.Log.error(op + ":" + error);
        }
    }


}
