/*
 * Ties a sampler name to a texture unit and an optional texture. bind puts the texture on that
 * unit, or, with none attached, binds texture 0 to GL_TEXTURE_2D on that unit.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class TextureBinding {
    private int unit;
    public String samplerName;
    public Texture texture;

    public TextureBinding(String samplerName, int unit, Texture texture) {
        this.unit = unit;
        this.texture = texture;
        this.samplerName = samplerName;
    }

    public void bind() {
        if(texture != null) {
            texture.bind(unit);
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
