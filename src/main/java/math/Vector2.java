package math;

/**
 * Plain mutable 2D vector; scale and add return new instances and leave their inputs unchanged.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2 (float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 scale (float s)
    {
        // Returns a new vector and leaves this one as it is; for example, (1, 2) scaled by 3 gives
        // (3, 6).
        return new Vector2(x * s, y * s);
    }

    public static Vector2 added (Vector2 a, Vector2 b)
    {
        return new Vector2(a.x + b.x, a.y + b.y);
    }

    public Vector2 add (Vector2 b)
    {
        return added(this, b);
    }
}
