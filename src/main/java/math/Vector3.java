/*
 * A mutable three-component float vector, with static operations and instance shortcuts that
 * delegate to them. The vector-returning operations build new vectors and leave their inputs
 * unchanged; only normalize changes the vector itself. It transforms points and directions by a
 * Matrix4x4 read as a flat array of sixteen elements, rotates by quaternion and packs lists into
 * flat float arrays.
 */
package math;

import java.util.List;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3 () {
        x = 0;
        y = 0;
        z = 0;
    }

    public Vector3 (float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 scale (Vector3 v, float s)
    {
        return new Vector3(v.x * s, v.y * s, v.z * s);
    }

    public Vector3 scale (float s)
    {
        return scale(this, s);
    }

    /**
     * Reads the matrix in column-major order, with translation in elements 12 to 14 and the w row
     * in elements 3, 7, 11 and 15. For example, with an identity matrix whose element 12 is 5, the
     * point (1,2,3) gets w 1 and becomes (6,2,3).
     */
    public static Vector3 transform (Vector3 vector, Matrix4x4 transformation)
    {
        Vector3 res = new Vector3();
        // Divide by the homogeneous coordinate, using 1 when it is zero.
        float[] m = transformation.elements;
        float w = (vector.x * m[3] + vector.y * (m[7]) + vector.z * (m[11])) + m[15];
        // Guards the division. For a matrix whose elements 3, 7 and 11 are 0 and whose element 15
        // is 1, w is already 1.
        if (w == 0f) {
            w = 1f;
        }
        res.x = (vector.x * m[0] + vector.y * (m[4]) + vector.z * (m[8]) + (m[12])) / w;
        res.y = (vector.x * m[1] + vector.y * (m[5]) + vector.z * (m[9]) + (m[13])) / w;
        res.z = (vector.x * m[2] + vector.y * (m[6]) + vector.z * (m[10]) + m[14]) / w;

        return res;
    }

    /**
     * Works like transform but drops the translation column and the w divide, so a direction is
     * only rotated and scaled.
     */
    public static Vector3 transformDirection (Vector3 vector, Matrix4x4 transformation)
    {
        Vector3 res = new Vector3();
        float[] m = transformation.elements;
        res.x = (vector.x * m[0] + vector.y * (m[4]) + vector.z * (m[8]));
        res.y = (vector.x * m[1] + vector.y * (m[5]) + vector.z * (m[9]));
        res.z = (vector.x * m[2] + vector.y * (m[6]) + vector.z * (m[10]));
        return res;
    }

    /**
     * Computes q times v, then multiplies by the conjugate of q. This rotates v only when q has
     * unit length; otherwise the result is also scaled by the squared length of q.
     */
    public static Vector3 rotate (Vector3 v, Quaternion q)
    {
        float ix = q.w * v.x + q.y * v.z - q.z * v.y, iy = q.w * v.y + q.z * v.x - q.x * v.z, iz = q.w * v.z + q.x * v.y - q.y * v.x, iw = -q.x * v.x - q.y * v.y - q.z * v.z;

        return new Vector3(
                ix * q.w + iw * -q.x + iy * -q.z - iz * -q.y,
                iy * q.w + iw * -q.y + iz * -q.x - ix * -q.z,
                iz * q.w + iw * -q.z + ix * -q.y - iy * -q.x
        );
    }

    public Vector3 rotate (Quaternion q)
    {
        return rotate(this, q);
    }

    public static float length (Vector3 v)
    {
        return (float)Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
    }

    public float length ()
    {
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    public static Vector3 add (Vector3 a, Vector3 b)
    {
        return new Vector3(a.x + b.x, a.y+ b.y, a.z+ b.z);
    }

    public Vector3 add (Vector3 a)
    {
        return add(this, a);
    }

    public static Vector3 subtract (Vector3 a, Vector3 b)
    {
        return new Vector3(a.x - b.x, a.y- b.y, a.z- b.z);
    }

    public Vector3 subtract (Vector3 a)
    {
        return subtract(this, a);
    }

    public static float dot (Vector3 a, Vector3 b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public float dot (Vector3 b) {
        return dot(this, b);
    }

    public static float[] toFloatArray (List<Vector3> vectors)
    {
        // Interleaves the components, so two vectors give six floats: x0, y0, z0, x1, y1, z1.
        float[] res = new float[vectors.size() * 3];
        for (int i = 0; i < vectors.size(); i++) {
            Vector3 source = vectors.get(i);
            res[(i * 3) + 0] = source.x;
            res[(i * 3) + 1] = source.y;
            res[(i * 3) + 2] = source.z;
        }
        return res;
    }

    public static Vector3 up ()
    {
        return new Vector3(0,1,0);
    }

    public static Vector3 forward ()
    {
        return new Vector3(0,0,1);
    }

    public static Vector3 back ()
    {
        return new Vector3(0,0,-1);
    }

    public static Vector3 one ()
    {
        return new Vector3(1,1,1);
    }

    /**
     * t is not clamped: 0 gives a, 1 gives b, and 2 extrapolates to 2b minus a.
     */
    public static Vector3 lerp (Vector3 a, Vector3 b, float t)
    {
        Vector3 res = new Vector3();
        float invT = 1f - t;
        res.x = a.x * invT + b.x * t;
        res.y = a.y * invT + b.y * t;
        res.z = a.z * invT + b.z * t;
        return res;
    }

    // Get vector pointing to normalised direction.
    public static Vector3 normalized(Vector3 vector)
    {
        Vector3 outVector = new Vector3();

        // Testing the squared length first means a zero vector yields (0,0,0) instead of dividing
        // by zero.
        float lengthSquared = (vector.x * vector.x) + (vector.y * vector.y) + (vector.z * vector.z);
        if (lengthSquared > 0)
        {
            float invMag = (float) (1.0 / Math.sqrt(lengthSquared));
            outVector.x = vector.x * invMag;
            outVector.y = vector.y * invMag;
            outVector.z = vector.z * invMag;
        }
        return outVector;
    }

    // Normalize the vector to a unit vector.
    public void normalize()
    {
        float lengthSquared = (this.x * this.x) + (this.y * this.y) + (this.z * this.z);

        // A zero vector is left as it is.
        if (lengthSquared > 0)
        {
            float invMag = (float) (1.0 / Math.sqrt(lengthSquared));
            this.x *= invMag;
            this.y *= invMag;
            this.z *= invMag;
        }
    }

    // Vector cross multiply.
    public static Vector3 cross(Vector3 left, Vector3 right)
    {
        // For example, the cross of (1,0,0) and (0,1,0) comes out as (0,0,1).
        Vector3 outVector = new Vector3();
        outVector.x = (left.y * right.z) - (left.z * right.y);
        outVector.y = (left.z * right.x) - (left.x * right.z);
        outVector.z = (left.x * right.y) - (left.y * right.x);
        return outVector;
    }

    @Override
    public String toString ()
    {
        // %f uses the default locale, so the decimal separator may be a comma.
        return String.format("{%f,%f,%f}", x, y, z);
    }
}
