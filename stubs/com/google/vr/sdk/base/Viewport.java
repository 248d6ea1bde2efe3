// STAND-IN for com.google.vr.sdk.base.Viewport of the Google VR SDK (com.google.vr:sdk-base).
package com.google.vr.sdk.base;

/**
 * Stand-in: a rectangle of the surface, in pixels.
 */
public class Viewport {
	public int x;
	public int y;
	public int width;
	public int height;

	void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
