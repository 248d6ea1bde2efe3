/*
 * Supplies the matrix operations used for 3D rendering: product, inverse, a camera view matrix,
 * building from a rotation and translation, scaling, transposing and reading the rotation back as
 * a quaternion. Every helper indexes elements as column * 4 + row. For a unit quaternion,
 * toQuaternion recovers the rotation that fromRotationTranslation built.
 */
package math;

/**
 * Plain 4x4 float matrix stored column-major in GL layout: elements[12..14] hold the translation
 * and elements[3], [7], [11], [15] the w row. The static helpers return new instances; scale and
 * transpose change the matrix in place.
 */
public class Matrix4x4 {
    /**
     * Public and mutable. A replacement array must keep at least 16 entries for the helpers to
     * index.
     */
    public float[] elements;

    /**
     * Starts as the identity.
     */
    public Matrix4x4 () {
        elements = new float[16];
        elements[0] = 1;
        elements[5] = 1;
        elements[10] = 1;
        elements[15] = 1;
    }

    /**
     * Copies 16 column-major values, as GL, Google VR and Unity hand them over.
     */
    public Matrix4x4 (float[] values) {
        elements = new float[16];
        // The values are copied, so later writes to the caller's array do not reach this matrix.
        // Fewer than 16 values make arraycopy throw.
        System.arraycopy(values, 0, elements, 0, 16);
    }

    /**
     * a * b, so b is applied first.
     */
    public static Matrix4x4 multiply (Matrix4x4 a, Matrix4x4 b)
    {
        Matrix4x4 res = new Matrix4x4();
        float[] l = a.elements;
        float[] r = b.elements;
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                // Entry (row, col) is a's row dotted with b's column: l[k * 4 + row] walks the row
                // of a, and r[col * 4 + k] walks the column of b. Because the result goes into a
                // fresh array, a and b may be the same matrix.
                res.elements[col * 4 + row] = l[row] * r[col * 4] + l[4 + row] * r[col * 4 + 1]
                        + l[8 + row] * r[col * 4 + 2] + l[12 + row] * r[col * 4 + 3];
            }
        }
        return res;
    }

    /**
     * General inverse by cofactors. A singular matrix gives the identity.
     */
    public static Matrix4x4 inverse (Matrix4x4 matrix)
    {
        float[] m = matrix.elements;
        float[] inv = new float[16];

        // inv receives the adjugate. Each entry is a signed 3x3 minor, placed straight into its
        // column-major slot.
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];

        // Expands the determinant along column 0, reusing the cofactors already in inv.
        float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        // Only an exact zero reaches this branch; a nearly singular matrix is still inverted and
        // comes back with very large entries.
        if (det == 0f) {
            return new Matrix4x4();
        }

        float invDet = 1f / det;
        for (int i = 0; i < 16; i++) {
            inv[i] *= invDet;
        }
        return new Matrix4x4(inv);
    }

    /**
     * View matrix of a camera at eye looking at target; the camera looks down its -Z axis.
     */
    public static Matrix4x4 lookAt (Vector3 eye, Vector3 target, Vector3 up)
    {
        // f points from eye to target, and s points to the camera's right. If up is parallel to f,
        // the cross product is zero and there is no right axis.
        Vector3 f = Vector3.normalized(Vector3.subtract(target, eye));
        Vector3 s = Vector3.normalized(Vector3.cross(f, up));
        // Built from s and f, u is perpendicular to both even when up is tilted, and it is already
        // unit length.
        Vector3 u = Vector3.cross(s, f);

        Matrix4x4 res = new Matrix4x4();
        float[] m = res.elements;
        m[0] = s.x;  m[4] = s.y;  m[8] = s.z;
        m[1] = u.x;  m[5] = u.y;  m[9] = u.z;
        m[2] = -f.x; m[6] = -f.y; m[10] = -f.z;
        // The translation is -R * eye; since the third row is -f, its entry is +f · eye. Example:
        // eye (0, 0, 5), target at the origin and up (0, 1, 0) give f = (0, 0, -1), s = (1, 0, 0),
        // u = (0, 1, 0) and m[14] = -5, which puts the origin 5 units ahead on -Z.
        m[12] = -Vector3.dot(s, eye);
        m[13] = -Vector3.dot(u, eye);
        m[14] = Vector3.dot(f, eye);
        return res;
    }

    /**
     * T * R: rotates by the (unit) quaternion, then moves by the translation.
     */
    public static Matrix4x4 fromRotationTranslation (Quaternion q, Vector3 v)
    {
        // Doubling the components makes each product below 2ab. Example: 90 degrees about Z, q =
        // (0, 0, 0.7071, 0.7071), gives zz = wz = 1, so m[0] = 0, m[1] = 1 and m[4] = -1, and X
        // turns into Y. A quaternion that is not unit length also scales.
        float x2 = q.x + q.x, y2 = q.y + q.y, z2 = q.z + q.z;
        float xx = q.x * x2, xy = q.x * y2, xz = q.x * z2;
        float yy = q.y * y2, yz = q.y * z2, zz = q.z * z2;
        float wx = q.w * x2, wy = q.w * y2, wz = q.w * z2;

        // Only the rotation and translation entries are written, so the w row keeps 0, 0, 0, 1
        // from the identity.
        Matrix4x4 res = new Matrix4x4();
        float[] m = res.elements;
        m[0] = 1 - (yy + zz);
        m[1] = xy + wz;
        m[2] = xz - wy;
        m[4] = xy - wz;
        m[5] = 1 - (xx + zz);
        m[6] = yz + wx;
        m[8] = xz + wy;
        m[9] = yz - wx;
        m[10] = 1 - (xx + yy);
        m[12] = v.x;
        m[13] = v.y;
        m[14] = v.z;
        return res;
    }

    /**
     * m * S, so the scale is applied before m.
     */
    public static Matrix4x4 scaled (Matrix4x4 m, Vector3 s)
    {
        Matrix4x4 res = new Matrix4x4(m.elements);
        res.scale(s);
        return res;
    }

    /**
     * In place: this = this * S.
     */
    public void scale (Vector3 s)
    {
        // Scales columns 0 to 2 by x, y and z. The translation column, elements 12 to 15, is left
        // untouched.
        for (int i = 0; i < 4; i++) {
            elements[i] *= s.x;
            elements[4 + i] *= s.y;
            elements[8 + i] *= s.z;
        }
    }

    /**
     * In place.
     */
    public void transpose ()
    {
        // Swapping only pairs with col above row touches each pair once and leaves the diagonal
        // alone.
        for (int row = 0; row < 4; row++) {
            for (int col = row + 1; col < 4; col++) {
                float t = elements[col * 4 + row];
                elements[col * 4 + row] = elements[row * 4 + col];
                elements[row * 4 + col] = t;
            }
        }
    }

    /**
     * Rotation of the upper 3x3 part, which must be free of scale.
     */
    public Quaternion toQuaternion ()
    {
        float[] m = elements;
        // The branch is picked so that s, four times the magnitude of one component, stays well
        // away from zero. A unit rotation has trace 4w² - 1, so here s = 4|w|; the identity gives
        // trace 3, s = 4 and w = 1.
        float trace = m[0] + m[5] + m[10];
        Quaternion q = new Quaternion();
        if (trace > 0) {
            float s = (float)Math.sqrt(trace + 1.0) * 2;
            q.w = 0.25f * s;
            q.x = (m[6] - m[9]) / s;
            q.y = (m[8] - m[2]) / s;
            q.z = (m[1] - m[4]) / s;
        } else if (m[0] > m[5] && m[0] > m[10]) {
            float s = (float)Math.sqrt(1.0 + m[0] - m[5] - m[10]) * 2;
            q.w = (m[6] - m[9]) / s;
            q.x = 0.25f * s;
            q.y = (m[4] + m[1]) / s;
            q.z = (m[8] + m[2]) / s;
        } else if (m[5] > m[10]) {
            float s = (float)Math.sqrt(1.0 + m[5] - m[0] - m[10]) * 2;
            q.w = (m[8] - m[2]) / s;
            q.x = (m[4] + m[1]) / s;
            q.y = 0.25f * s;
            q.z = (m[9] + m[6]) / s;
        } else {
            float s = (float)Math.sqrt(1.0 + m[10] - m[0] - m[5]) * 2;
            q.w = (m[1] - m[4]) / s;
            q.x = (m[8] + m[2]) / s;
            q.y = (m[9] + m[6]) / s;
            q.z = 0.25f * s;
        }
        return q;
    }
}
