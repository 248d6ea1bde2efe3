/*
 * Static holder for the current view, projection and combined matrices; CameraController reads
 * viewMatrix to derive its direction.
 */
package co.brivalix.sdk.render;

import math.Matrix4x4;

public class TransformState {
    public static Matrix4x4 viewMatrix = new Matrix4x4();
    public static Matrix4x4 projectionMatrix = new Matrix4x4();
    public static Matrix4x4 viewProjectionMatrix = new Matrix4x4();
    public static Matrix4x4 pendingMatrix;
    public static Matrix4x4 lastMatrix;
    public static int eyeIndex;


    public static void setMatrices(Matrix4x4 view, Matrix4x4 projection) {
        viewMatrix = view;
        projectionMatrix = projection;
        // Multiplies projection × view, so a vertex is taken through the view first and the
        // projection second.
        viewProjectionMatrix = Matrix4x4.multiply(projection, view);
    }
}
