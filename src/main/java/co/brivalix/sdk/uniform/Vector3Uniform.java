/*
 * A three-float uniform read as 12 bytes, which callers can also set from a Vector3.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import math.Vector3;

import java.nio.ByteBuffer;

public class Vector3Uniform extends Uniform {
    private static final int VECTOR_SIZE = 3;
    public float[] values;

    public Vector3Uniform() {
    }

    /**
     * Writes into the existing array, so readValue must have run first; values is null before
     * that.
     */
    public void copyFrom(Vector3 vec) {
        values[0] = vec.x;
        values[1] = vec.y;
        values[2] = vec.z;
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
        GLES20.glUniform3fv(location, 1, values, 0);
    }
}
