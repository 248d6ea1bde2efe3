// STAND-IN for com.google.vr.sdk.base.Eye of the Google VR SDK (com.google.vr:sdk-base).
// Only the members the project calls.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

/**
 * Stand-in: one eye of a frame, with its viewport, view matrix and a 90 degree perspective.
 */
public class Eye {
	/**
	 * Fixed field of view; the SDK takes it from the viewer.
	 */
	private static final float FOV_Y = 90f;
	private static final float HALF_IPD = 0.032f;

	private final Viewport viewport = new Viewport();
	private final float[] eyeView = new float[16];

	/**
	 * @param left whether this is the left eye (shifted by half the interpupillary distance)
	 */
	Eye(boolean left) {
		Matrix.setIdentityM(eyeView, 0);
		Matrix.translateM(eyeView, 0, left ? HALF_IPD : -HALF_IPD, 0, 0);
	}

	public Viewport getViewport() {
		return viewport;
	}

	public float[] getEyeView() {
		return eyeView;
	}

	public float[] getPerspective(float zNear, float zFar) {
		float[] perspective = new float[16];
		float aspect = viewport.height > 0 ? (float) viewport.width / viewport.height : 1f;
		Matrix.perspectiveM(perspective, 0, FOV_Y, aspect, zNear, zFar);
		return perspective;
	}
}
