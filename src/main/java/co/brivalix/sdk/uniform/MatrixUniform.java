/*
 * A 4x4 float matrix uniform, read as 16 floats (64 bytes) and uploaded untransposed, so values
 * must already be in OpenGL's column-major order.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class MatrixUniform extends Uniform {
    private static final int MATRIX_SIZE = 16;
    public float[] values;

    @Override
    protected void readValue(ByteBuffer r) {
        values = new float[MATRIX_SIZE];
        for (int i = 0; i < MATRIX_SIZE; i++) {
            values[i] = r.getFloat();
        }
    }

    @Override
    public void apply() {
        GLES20.glUniformMatrix4fv(location, 1, false, values, 0);
    }
}
