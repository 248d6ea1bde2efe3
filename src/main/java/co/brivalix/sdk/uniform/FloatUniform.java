/*
 * A single float uniform, read as four bytes from the stream and uploaded with glUniform1f.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class FloatUniform extends Uniform {
    public float value;

    @Override
    protected void readValue(ByteBuffer r) {
        value = r.getFloat();
    }

    @Override
    public void apply() {
        GLES20.glUniform1f(location, value);
    }
}
