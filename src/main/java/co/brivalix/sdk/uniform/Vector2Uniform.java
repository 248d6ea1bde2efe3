/*
 * A two-float uniform read as 8 bytes into a new array; values stays null until readValue runs,
 * and apply uploads one vec2.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class Vector2Uniform extends Uniform {
    private static final int VECTOR_SIZE = 2;
    public float[] values;

    public Vector2Uniform() {
    }

    @Override
    protected void readValue(ByteBuffer r) {
        values = new float[VECTOR_SIZE];

        for (int i = 0; i < VECTOR_SIZE; i++) {
            values[i] = r.getFloat();
        }
    }

    @Override
    public void apply() {
        GLES20.glUniform2fv(location, 1, values, 0);
    }
}
