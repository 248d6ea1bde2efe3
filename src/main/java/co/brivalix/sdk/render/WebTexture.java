/*
 * Texture whose GL name comes from a WebViewSurface and is bound on the external OES target, so
 * shaders must sample it as samplerExternalOES; updateFromWeb pulls a new frame only when the
 * surface flags one as ready.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import co.brivalix.sdk.BrivalixSDK;

public class WebTexture extends Texture {

    private WebViewSurface webSource;
    public WebTexture(WebViewSurface frameSource) {
        super();
        webSource = frameSource;
        hasMipmaps = false;
        glId = webSource.getTextureId();

        BrivalixSDK.Log.info("Assinged web tex GL ID:"+glId);
    }

    public void updateFromWeb(){

        GlUtil.clearError();

        // Only update when a new frame is ready
        if (webSource.getFrameReadyFlag()  != 0) {

            // Need to unbind the texture from our channel
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // External bindings on units 0 and 1 are cleared before the surface update; unit 1
            // stays active afterward.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

            // Update the texture from the web surface
            webSource.updateFrame();

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

            GlUtil.checkError("glError in webText UpdateTExture");
        }


    }


    @Override
    public void bind(int unit){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0+unit);
        // Binds on the external target rather than GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glId);
    }


}
