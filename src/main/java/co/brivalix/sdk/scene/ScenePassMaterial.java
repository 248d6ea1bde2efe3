package co.brivalix.sdk.scene;

import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.render.scene.RenderState;
import co.brivalix.sdk.uniform.Vector4Uniform;

import math.Matrix4x4;

/**
 * Draws the theater screen with the ScreenShader: the video texture (u_tex1) under the overlay
 * layer's texture (u_tex). The pass is drawn once it is enabled, which giving it its layer does.
 */
public class ScenePassMaterial extends MeshNode {
    private TextureBinding videoSampler;
    private TextureBinding overlaySampler;
    private boolean enabled;

    @Override
    protected void onMaterialSet(ShaderProgram material) {
        // A binding is null when the shader lacks that sampler, and the setter for it then does
        // nothing.
        videoSampler = material.findTextureBinding("u_tex1");
        overlaySampler = material.findTextureBinding("u_tex");

        // The whole video frame: scale 1, offset 0.
        Vector4Uniform scaleOffset = (Vector4Uniform) material.findUniform("u_scale_offset");
        if (scaleOffset != null) {
            scaleOffset.values = new float[] { 1, 1, 0, 0 };
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Giving a layer enables the pass even when the shader has no u_tex.
     */
    public void setRenderState(RenderState layer) {
        if (overlaySampler != null) {
            overlaySampler.texture = layer;
        }
        enabled = true;
    }

    public void setTexture(Texture texture) {
        if (videoSampler != null) {
            videoSampler.texture = texture;
        }
    }

    @Override
    public void draw(Matrix4x4 modelMatrix) {
        // Until enabled, the screen draws nothing, whether or not a video texture is set.
        if (enabled) {
            super.draw(modelMatrix);
        }
    }
}
