/*
 * Checks Matrix4x4, Quaternion, Vector3 and MathUtils against hand-worked cases: composing,
 * inverting and transposing matrices in GL column-major layout, lookAt views that look down -Z,
 * quaternion rotation, conversion between quaternion and matrix, and slerp. Vectors are compared
 * per component within EPS through assertVec.
 */
package math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTest {
    /**
     * Allows for float rounding in products of sines and cosines.
     */
    private static final float EPS = 1e-5f;
    private static final float HALF_PI = (float) Math.PI / 2;

    private static void assertVec(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    public void matricesComposeInvertAndTransposeInGlLayout() {
        Quaternion yaw = Quaternion.rotateY(new Quaternion(), HALF_PI);
        Matrix4x4 m = Matrix4x4.scaled(Matrix4x4.fromRotationTranslation(yaw, new Vector3(1, 2, 3)), new Vector3(2, 2, 2));

        // Scale first (2,0,0), then +90 degrees about Y (0,0,-2), then the move (1,2,1).
        assertVec(1, 2, 1, Vector3.transform(new Vector3(1, 0, 0), m));
        // The inverse undoes all three steps, taking (1,2,1) back to (1,0,0).
        assertVec(1, 0, 0, Vector3.transform(new Vector3(1, 2, 1), Matrix4x4.inverse(m)));

        // multiply(a, b) applies b first.
        Matrix4x4 move = Matrix4x4.fromRotationTranslation(new Quaternion(), new Vector3(5, 0, 0));
        Matrix4x4 turn = Matrix4x4.fromRotationTranslation(yaw, new Vector3());
        // turn sends (1,0,0) to (0,0,-1), then move adds 5 in x, giving (5,0,-1); the other order
        // would give (6,0,0) turned to (0,0,-6).
        assertVec(5, 0, -1, Vector3.transform(new Vector3(1, 0, 0), Matrix4x4.multiply(move, turn)));

        // A row-major translation, as scene files store it, lands in elements 12..14.
        Matrix4x4 rowMajor = new Matrix4x4();
        // Index 3 is row 0, column 3 in row-major terms, the x part of the translation.
        rowMajor.elements[3] = 7;
        rowMajor.transpose();
        // Transposing moves column 0, row 3 (index 3) to column 3, row 0 (index 12).
        assertEquals(7, rowMajor.elements[12], EPS);
        assertEquals(0, rowMajor.elements[3], EPS);
    }

    @Test
    public void lookAtLooksDownMinusZ() {
        Matrix4x4 view = Matrix4x4.lookAt(new Vector3(1, 0, 0), new Vector3(1, 0, -3), Vector3.up());
        // The target lies 3 units straight ahead of the eye, so in view space it sits at z = -3.
        assertVec(0, 0, -3, Vector3.transform(new Vector3(1, 0, -3), view));

        view = Matrix4x4.lookAt(new Vector3(), new Vector3(4, 0, 0), Vector3.up());
        // Looking from the origin towards +X, the target 4 units away also ends up at z = -4.
        assertVec(0, 0, -4, Vector3.transform(new Vector3(4, 0, 0), view));
        // The camera's forward, as CameraController derives it from the inverse view.
        assertVec(1, 0, 0, Vector3.transformDirection(Vector3.back(), Matrix4x4.inverse(view)));
    }

    @Test
    public void quaternionsRotateConvertAndBlend() {
        // Turns of 0.3 and 0.5 radians about two axes give a rotation that is not aligned with any
        // axis.
        Quaternion q = Quaternion.rotateX(Quaternion.rotateY(new Quaternion(), 0.3f), 0.5f);
        Vector3 v = new Vector3(0.2f, -1, 3);
        Matrix4x4 m = Matrix4x4.fromRotationTranslation(q, new Vector3());
        Vector3 byMatrix = Vector3.transform(v, m);
        // The expected values come from the matrix path, so this checks that the two paths agree.
        assertVec(byMatrix.x, byMatrix.y, byMatrix.z, Vector3.rotate(v, q));

        // The matrix gives back the same rotation.
        Vector3 back = Vector3.rotate(v, m.toQuaternion());
        assertVec(byMatrix.x, byMatrix.y, byMatrix.z, back);

        // Halfway from identity to 90 degrees about Y is 45 degrees, also when b is given as -b.
        Quaternion quarter = Quaternion.rotateY(new Quaternion(), HALF_PI);
        // -q stands for the same rotation as q.
        Quaternion negated = new Quaternion(-quarter.x, -quarter.y, -quarter.z, -quarter.w);
        float s = (float) Math.sqrt(0.5);
        // A 45 degree turn about Y takes (1,0,0) to (0.7071,0,-0.7071); the negated input must
        // give the same result, so slerp takes the shorter arc.
        assertVec(s, 0, -s, Vector3.rotate(new Vector3(1, 0, 0), Quaternion.slerp(new Quaternion(), quarter, 0.5f)));
        assertVec(s, 0, -s, Vector3.rotate(new Vector3(1, 0, 0), Quaternion.slerp(new Quaternion(), negated, 0.5f)));

        // lerp(1, 0.5, 0.5) = 1 + (0.5 - 1) * 0.5 = 0.75.
        assertEquals(0.75f, MathUtils.lerp(1f, 0.5f, 0.5f), EPS);
    }
}
