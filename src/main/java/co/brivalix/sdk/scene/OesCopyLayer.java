/*
 * Copies each new frame of a SurfaceTexture, sampled through an external OES texture, into its own
 * 2048x1024 RGBA 2D texture, then rebuilds that texture's mipmaps. It does the copy by drawing a
 * full-screen quad into a framebuffer. The constructor compiles the copy shader, caches its
 * uniforms and allocates the texture and framebuffer, so it needs a current GL context. update
 * does nothing until setSurface has been called. After that, update pulls the latest frame and
 * redraws only when the frame timestamp changed or force is set.
 */
package co.brivalix.sdk.scene;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.GlUtil;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.MatrixUniform;

import java.nio.ByteBuffer;

public class OesCopyLayer extends Texture implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture surfaceTexture;
    private Texture source;
    private int framebuffer;
    private Mesh quad;
    private ShaderProgram copyProgram;
    private MatrixUniform texMatrixUniform;
    private TextureBinding sourceBinding;
    private int width;
    private int height;
    private boolean mipmaps;
    public FloatUniform fadeUniform;
    private long lastTimestamp;

    public OesCopyLayer() {
        initResources();
    }

    private void initResources() {
        this.quad = GlCache.getQuad();
        this.copyProgram = ShaderProgram.create(ShaderProgram2.getOrLoad("copy_video"), "CopyOES", null);
        this.texMatrixUniform = (MatrixUniform) copyProgram.findUniform("texM");
        this.fadeUniform = (FloatUniform) copyProgram.findUniform("u_fade");
        this.sourceBinding = copyProgram.findTextureBinding("u_tex");

        // The flag must be set before allocateTextures, which picks the minification filter from
        // it.
        mipmaps = true;
        allocateTextures(2048, 1024);
    }

    private void allocateTextures(int width, int height) {
        this.width = width;
        this.height = height;

        // One array holds both handles: index 0 gets the texture from the first gen call, index 1
        // gets the framebuffer from the second.
        int[] handles = new int[2];
        glGenTextures(1, handles, 0);
        glGenFramebuffers(1, handles, 1);
        this.glId = handles[0];
        framebuffer = handles[1];

        // Bytes for one RGBA frame: 2048 * 1024 * 4 = 8,388,608, so this heap buffer is about 8
        // MB.
        int frame = width * height * 4;
        ByteBuffer data = ByteBuffer.allocate(frame);

        // Every byte is set to 0x80 so the texture has defined contents before the first copy; the
        // position is reset so the upload reads from the start.
        for (int i = 0; i < frame; i++) {
            data.put((byte) 0x80);
        }

        data.position(0);
        glBindTexture(GL_TEXTURE_2D, glId);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, data);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        if (mipmaps) {
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        } else {
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        }
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        glBindTexture(GL_TEXTURE_2D, 0);

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, glId, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public void setSurface(SurfaceTexture surface, Texture source) {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }

        this.surfaceTexture = surface;
        // surface must be non-null, since the listener is set on it; the previous surface's
        // listener is detached first so it no longer calls this object.
        surfaceTexture.setOnFrameAvailableListener(this);
        this.source = source;
    }

    public void update(boolean force) {
        GlUtil.clearError();

        if (surfaceTexture != null) {
            glActiveTexture(GL_TEXTURE0);
            // The external target on unit 0 is unbound around updateTexImage, which latches the
            // newest frame into the SurfaceTexture's own texture.
            glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);

            surfaceTexture.updateTexImage();

            long timestamp = surfaceTexture.getTimestamp();

            glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);

            if (timestamp != lastTimestamp || force) {
                lastTimestamp = timestamp;

                BrivalixSDK.Log.info("Updating mip chain");
                glActiveTexture(GL_TEXTURE0);

                // Units 0 and 1 are cleared of 2D bindings so this layer's texture is not bound
                // for sampling while the framebuffer writes into it.
                glBindTexture(GL_TEXTURE_2D, 0);
                glActiveTexture(GL_TEXTURE1);
                glBindTexture(GL_TEXTURE_2D, 0);

                glActiveTexture(GL_TEXTURE0);
                glBindTexture(GL_TEXTURE_EXTERNAL_OES, source.getGlId());

                glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
                glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

                // Depth and scissor tests could reject the quad, and the viewport must match the
                // target size; afterwards depth mask, depth test and scissor test are switched on
                // whatever their prior state was.
                glDisable(GL_DEPTH_TEST);
                glDisable(GL_SCISSOR_TEST);
                glDepthMask(false);
                glColorMask(true, true, true, true);
                glViewport(0, 0, width, height);
                // The SurfaceTexture transform is written straight into the texM uniform array, so
                // the shader samples the frame with its orientation and crop applied.
                surfaceTexture.getTransformMatrix(this.texMatrixUniform.values);
                this.sourceBinding.texture = source;
                this.copyProgram.apply();
                quad.draw();

                glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);

                glDepthMask(true);
                glEnable(GL_DEPTH_TEST);
                glEnable(GL_SCISSOR_TEST);

                // The draw writes only level 0, so the mip chain is regenerated after every copy,
                // while the framebuffer is still bound.
                if (mipmaps) {
                    glBindTexture(GL_TEXTURE_2D, this.glId);
                    glGenerateMipmap(GL_TEXTURE_2D);
                    glBindTexture(GL_TEXTURE_2D, 0);
                }

                glBindFramebuffer(GL_FRAMEBUFFER, 0);

                GlUtil.checkError("GL error in OES updateCopyMip");
            }
        }
    }


    @Override
    public boolean isMipmapped() {
        return mipmaps;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }
}
