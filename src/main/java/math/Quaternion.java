package math;

/**
 * Rotation quaternion (x, y, z, w). The static helpers return new instances and leave their inputs
 * unchanged.
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    /**
     * Starts as the identity rotation.
     */
    public Quaternion () {
        x = 0;
        y = 0;
        z = 0;
        w = 1;
    }

    public Quaternion (float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * a * b, so b is applied first.
     */
    public static Quaternion multiply (Quaternion a, Quaternion b)
    {
        // Hamilton product. The result is not renormalised.
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y + a.y * b.w + a.z * b.x - a.x * b.z,
                a.w * b.z + a.z * b.w + a.x * b.y - a.y * b.x,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    /**
     * q * R, with R a rotation of the given radians about the X axis.
     */
    public static Quaternion rotateX (Quaternion q, float radians)
    {
        // A rotation by theta uses the half angle. For example, pi gives (1, 0, 0, 0). Being
        // multiplied on the right, it turns about q's own X axis.
        return multiply(q, new Quaternion((float)Math.sin(radians / 2), 0, 0, (float)Math.cos(radians / 2)));
    }

    public static Quaternion rotateY (Quaternion q, float radians)
    {
        return multiply(q, new Quaternion(0, (float)Math.sin(radians / 2), 0, (float)Math.cos(radians / 2)));
    }

    public static Quaternion rotateZ (Quaternion q, float radians)
    {
        return multiply(q, new Quaternion(0, 0, (float)Math.sin(radians / 2), (float)Math.cos(radians / 2)));
    }

    /**
     * Spherical blend along the shorter arc; t is not clamped. Nearly equal rotations are blended
     * linearly.
     */
    public static Quaternion slerp (Quaternion a, Quaternion b, float t)
    {
        // b is copied into locals so that flipping its sign below leaves the caller's b unchanged.
        float bx = b.x, by = b.y, bz = b.z, bw = b.w;
        float cosom = a.x * bx + a.y * by + a.z * bz + a.w * bw;
        // q and -q are the same rotation. Flipping b keeps the blend on the shorter arc.
        if (cosom < 0) {
            cosom = -cosom;
            bx = -bx;
            by = -by;
            bz = -bz;
            bw = -bw;
        }

        float scale0 = 1 - t;
        float scale1 = t;
        // Near cosom = 1, sin(omega) approaches zero and the division would blow up, so the linear
        // weights stay. That result is not renormalised.
        if (1 - cosom > 0.000001f) {
            float omega = (float)Math.acos(cosom);
            float sinom = (float)Math.sin(omega);
            scale0 = (float)Math.sin((1 - t) * omega) / sinom;
            scale1 = (float)Math.sin(t * omega) / sinom;
        }

        return new Quaternion(
                scale0 * a.x + scale1 * bx,
                scale0 * a.y + scale1 * by,
                scale0 * a.z + scale1 * bz,
                scale0 * a.w + scale1 * bw);
    }
}
