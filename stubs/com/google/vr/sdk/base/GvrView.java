// STAND-IN for com.google.vr.sdk.base.GvrView of the Google VR SDK (com.google.vr:sdk-base), a device
// runtime no registry serves. Like the runtime, once attached to a window with a renderer set it calls the
// renderer: surface created, surface changed, then a frame with a left and a right eye about every 16 ms on
// the main looper, until it is detached.
package com.google.vr.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Stand-in: the view that drives a {@link Renderer}.
 */
public class GvrView extends FrameLayout {
	private static final long FRAME_MILLIS = 16;
	private static final int DEFAULT_WIDTH = 1920;
	private static final int DEFAULT_HEIGHT = 1080;

	/**
	 * The callbacks of the render loop.
	 */
	public interface Renderer {
		void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);

		void onFinishFrame(Viewport viewport);

		void onSurfaceChanged(int width, int height);

		void onSurfaceCreated(EGLConfig config);

		void onRendererShutdown();
	}

	private Renderer renderer;
	private boolean stereoMode = true;
	private boolean surfaceCreated = false;
	private boolean running = false;
	private final HeadTransform headTransform = new HeadTransform();
	private final Eye leftEye = new Eye(true);
	private final Eye rightEye = new Eye(false);
	private final Viewport fullViewport = new Viewport();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running)
				return;
			drawFrame();
			// On the main looper; the SDK draws on a GL thread.
			postDelayed(this, FRAME_MILLIS);
		}
	};

	public GvrView(Context context) {
		super(context);
	}

	public GvrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		if (isAttachedToWindow())
			startFrames();
	}

	/**
	 * Ignored, unlike the SDK, which switches lens distortion correction.
	 */
	public void setDistortionCorrectionEnabled(boolean enabled) {
	}

	public void setStereoModeEnabled(boolean enabled) {
		stereoMode = enabled;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startFrames();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (running) {
			running = false;
			removeCallbacks(frame);
			renderer.onRendererShutdown();
		}
		super.onDetachedFromWindow();
	}

	private void startFrames() {
		if (renderer == null || running)
			return;
		running = true;
		post(frame);
	}

	private void drawFrame() {
		int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
		int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
		if (!surfaceCreated) {
			surfaceCreated = true;
			// A null config, unlike the SDK, which passes the surface's EGLConfig.
			renderer.onSurfaceCreated(null);
			renderer.onSurfaceChanged(width, height);
		}
		fullViewport.setViewport(0, 0, width, height);
		if (stereoMode) {
			leftEye.getViewport().setViewport(0, 0, width / 2, height);
			rightEye.getViewport().setViewport(width / 2, 0, width - width / 2, height);
		} else {
			leftEye.getViewport().setViewport(0, 0, width, height);
			rightEye.getViewport().setViewport(0, 0, width, height);
		}
		renderer.onDrawFrame(headTransform, leftEye, rightEye);
		renderer.onFinishFrame(fullViewport);
	}
}
