/*
 * A single int uniform, also used for Texture2D samplers, where glUniform1i sets the texture unit.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class IntUniform extends Uniform {
    public int value;

    @Override
    protected void readValue(ByteBuffer r) {
        value = r.getInt();
    }

    @Override
    public void apply() {
        GLES20.glUniform1i(location, value);
    }
}
