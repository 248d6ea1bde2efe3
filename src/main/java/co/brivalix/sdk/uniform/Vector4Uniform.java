/*
 * A four-float uniform read as 16 bytes, which can be set from four separate floats or from a
 * Vector4.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import math.Vector4;

import java.nio.ByteBuffer;

public class Vector4Uniform extends Uniform {
    private static final int VECTOR_SIZE = 4;
    public float[] values;

    public Vector4Uniform() {
    }

    /**
     * Both setters overwrite in place the array that readValue created, so neither works before a
     * value has been read.
     */
    public void setValues(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    public void copyFrom(Vector4 vec) {
        values[0] = vec.x;
        values[1] = vec.y;
        values[2] = vec.z;
        values[3] = vec.w;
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
        GLES20.glUniform4fv(location, 1, values, 0);
    }
}
