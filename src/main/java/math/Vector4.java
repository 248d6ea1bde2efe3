/*
 * A mutable four-component float vector, with a copy constructor, unclamped linear interpolation,
 * reading from a ByteBuffer and packing of arrays into flat float arrays.
 */
package math;

import java.nio.ByteBuffer;

public class Vector4
{
    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4()
    {
        x = 0;
        y = 0;
        z = 0;
        w = 0;
    }

    public Vector4(float x, float y, float z, float w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Vector4(Vector4 copyFrom)
    {
        x = copyFrom.x;
        y = copyFrom.y;
        z = copyFrom.z;
        w = copyFrom.w;
    }

    public static Vector4 lerp (Vector4 a, Vector4 b, float t)
    {
        Vector4 res = new Vector4();
        float invT = 1f - t;
        res.x = a.x * invT + b.x * t;
        res.y = a.y * invT + b.y * t;
        res.z = a.z * invT + b.z * t;
        res.w = a.w * invT + b.w * t;
        return res;
    }

    /**
     * Consumes sixteen bytes from the buffer's current position, in the buffer's byte order, and
     * advances the position. Throws BufferUnderflowException if fewer than sixteen bytes remain.
     */
    public static Vector4 read(ByteBuffer in)
    {
        Vector4 res = new Vector4();
        res.x = in.getFloat();
        res.y = in.getFloat();
        res.z = in.getFloat();
        res.w = in.getFloat();
        return res;
    }

    public static float[] toFloatArray (Vector4[] vectors)
    {
        // Interleaves the components, so two vectors give eight floats: x0, y0, z0, w0, then x1,
        // y1, z1, w1.
        float[] res = new float[vectors.length * 4];
        for (int i = 0; i < vectors.length; i++) {
            Vector4 source = vectors[i];
            res[(i * 4) + 0] = source.x;
            res[(i * 4) + 1] = source.y;
            res[(i * 4) + 2] = source.z;
            res[(i * 4) + 3] = source.w;
        }
        return res;
    }
}
