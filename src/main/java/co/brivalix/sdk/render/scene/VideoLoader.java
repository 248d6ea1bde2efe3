package co.brivalix.sdk.render.scene;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.OesCopyLayer;

/**
 * The video texture of an ad: gives the ad's MediaPlayer a surface on a GL_TEXTURE_EXTERNAL_OES
 * texture and copies its frames into the 2-D texture the stages bind to their materials. Must be
 * created on the GL thread. The flag tells a flat-screen video (true) from a 360 one (false); both
 * are copied the same way.
 */
public class VideoLoader extends OesCopyLayer {
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final Texture source;

    public VideoLoader(MediaPlayer mediaPlayer, boolean flat) {
        super();
        // The copy pass multiplies by u_fade, which starts at 0.
        if (fadeUniform != null) {
            fadeUniform.value = 1.0f;
        }

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // The player's frames arrive on an external texture, not a GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        // External textures allow only clamp-to-edge wrapping and nearest or linear filtering.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // The SurfaceTexture takes the external texture's name.
        surfaceTexture = new SurfaceTexture(ids[0]);
        surface = new Surface(surfaceTexture);
        source = new ExternalTexture(ids[0]);
        // From here on the copy layer reads from the external texture through source.
        setSurface(surfaceTexture, source);
        // Set last, once the surface and its texture exist to receive frames.
        mediaPlayer.setSurface(surface);
    }

    /**
     * Called once per frame after the frame is drawn (BrivalixActivity.onFinishFrame through the
     * stage): latches the player's newest frame into the texture for the next frame. It leaves
     * playback alone; pausing the player is PauseMediaCommand's job.
     */
    public void pause() {
        update(false);
    }

    /**
     * Frees the surface and both textures once the item's video has finished.
     */
    public void release() {
        // The Surface goes before the SurfaceTexture it wraps, then the external texture, then the
        // copy target.
        surface.release();
        surfaceTexture.release();
        source.delete();
        delete();
    }

    /**
     * The player's own texture, bound to the external target the copy pass samples.
     */
    private static class ExternalTexture extends Texture {
        ExternalTexture(int textureId) {
            glId = textureId;
        }

        @Override
        public void bind(int unit) {
            // Binds to the external target: this name was first bound there, and binding it to
            // GL_TEXTURE_2D would be a GL error.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glId);
        }
    }
}
