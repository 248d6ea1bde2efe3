/*
 * A WebView that paints its pages into a GL external texture, so a 3D scene can show web content.
 * create posts an AttachViewTask to the UI thread and returns a WebViewHandle that callers wait on
 * with awaitView. On the GL thread, createTexture builds the texture, the SurfaceTexture and the
 * Surface. onDraw then paints each page frame into that Surface and sets frameReady, and
 * updateFrame copies the frame into the texture. Methods that act on the WebView post tasks to the
 * activity's UI thread, so other threads can call them.
 */
package co.brivalix.sdk.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.brivalix.sdk.BrivalixSDK;

public class WebViewSurface extends WebView {
	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;
	
	/**
	 * Meta-state value that marks synthetic touches from DispatchTouchTask; ConsumeTouchListener
	 * passes only events carrying it.
	 */
	static final int SENTINEL_META = 520173713;
	private int textureId;
	private Surface surface;
	private SurfaceTexture surfaceTexture;

    /**
     * onDraw sets it on the UI thread and updateFrame clears it on the GL thread; volatile so each
     * thread sees the other's write.
     */
    private volatile Boolean frameReady = false;
    private boolean released = false;

    /**
     * Format string with two int placeholders for gaze x and y. Because it is static, a script
     * from the configuration set in create replaces it for every surface.
     */
    private static String gazeScript = "window.GazeHandler.Gaze(%d,%d);";
    /**
     * Down time of the last injected tap, -1 until injectTouch runs; DispatchTouchTask stamps its
     * events with it.
     */
    long lastTouchTime = -1;
	/**
	 * Set by AttachViewTask right after construction; every posting method needs it.
	 */
	Activity activity;
	
	public static class WebViewHandle {
		public volatile WebViewSurface view;
		
		/**
		 * Polls every 10 ms until AttachViewTask sets view, with no timeout. It must not be called
		 * on the UI thread, which has to run that task.
		 */
		public WebViewSurface awaitView() {
			while(view == null) {
				try {
					Thread.sleep(10);
				} catch(InterruptedException e) {
					// just loop again
				}
			}
			return view;
		}
	}
	
	public WebViewSurface(Context context) {
		super(context);
        setWebChromeClient(new ChromeClient(this));
        setWebViewClient(new PageFinishedClient(this));

        // Fixed 1280x720 layout and minimum size, matching the buffer size that createTexture
        // gives the SurfaceTexture.
        setLayoutParams(new android.view.ViewGroup.LayoutParams(WIDTH, HEIGHT));
        setMinimumWidth(WIDTH);
        setMinimumHeight(HEIGHT);

		BrivalixSDK.Log.info("WEBVIEW");
		// Runs before any layout, so the logged width and height read 0.
		BrivalixSDK.Log.info(String.format("W:%d  H:%d", getWidth(), getHeight()));
		
		setInitialScale(100);
		getSettings().setJavaScriptEnabled(true);
		
		// Handles a touch itself only when its down time equals lastTouchTime; for surfaces made
		// by create, AttachViewTask later replaces this listener with ConsumeTouchListener.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getDownTime() == lastTouchTime) {
					onTouchEvent(event);
					return true;
				}
				return false;			
			}
		});

		invalidate();
	}

    public static WebViewHandle create(Activity activity, final co.brivalix.events.EventListener callback) {
        String script = BrivalixSDK.GetCurrentConfiguration().getEndcardGazeJs();
        if(script != null) {
            gazeScript = script;
        }

		WebViewHandle handle = new WebViewHandle();
		// The activity serves as both context and activity, and the view is built on the UI
		// thread, as WebView requires.
		activity.runOnUiThread(new AttachViewTask(activity, activity, handle, callback));
		return handle;
	}

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	public void injectTouch(final int x, final int y) {	
		// Recorded before posting so DispatchTouchTask stamps its down and up events with this
		// time.
		lastTouchTime = SystemClock.uptimeMillis();
		activity.runOnUiThread(new DispatchTouchTask(this, x, y));
	}
	
	public void exposeJsObject(Object object, final String name) {
        activity.runOnUiThread(new AddJsInterfaceTask(this, object, name));
	}
	
	public void evaluateJs(String script) {
        activity.runOnUiThread(new EvaluateJsTask(this, script));
	}

	public int getTextureId() {
		return textureId;
	}
	
	public void loadPage(String url) {
        activity.runOnUiThread(new LoadUrlTask(this, url));
	}
		
	/**
	 * E.g. with the default script, (640, 360) runs window.GazeHandler.Gaze(640,360);.
	 */
	public void injectGaze(int x, int y) {
		evaluateJs(String.format(gazeScript, x, y));
	}

	/**
	 * Call on the GL thread whose context made the texture. Clearing frameReady before
	 * updateTexImage means a frame posted meanwhile leaves the flag set for the next call.
	 */
	public void updateFrame() {
        frameReady = false;
		surfaceTexture.updateTexImage();
	}

	public void redraw() {
        activity.runOnUiThread(new RedrawTask(this));
	}

    /**
     * Reports the flag as 1 or 0 instead of a boolean.
     */
    public int getFrameReadyFlag(){
        return frameReady ? 1 : 0;
    }

    /**
     * Needs a current GL context. It creates the external texture, then a 1280x720 SurfaceTexture
     * and a Surface on it for onDraw to paint into. Until it runs, onDraw draws nothing because
     * surface is null.
     */
    public void createTexture() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, WIDTH, HEIGHT,
                0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        textureId = textures[0];
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(WIDTH, HEIGHT);
        surface = new Surface(surfaceTexture);
    }

    /**
     * The released flag makes repeat calls return at once. The method blanks the page, pauses
     * WebView timers, detaches the view from its parent and frees the Surface and SurfaceTexture,
     * leaving textureId 0.
     */
    public void release() {
        if (released)
            return;

        clearHistory();
        clearCache(false);
        loadUrl("about:blank");
        pauseTimers();
        // Expects the view to still be attached, with a ViewGroup parent.
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);

        surface.release();
        surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
        textureId = 0;
        released = true;
    }

    @Override
	protected void onDraw(Canvas canvas) {
		// ignore canvas given and composite into webview surface instead
		if(surface != null) {
			try {
				// Passing null locks the whole buffer for drawing.
				Canvas canv = surface.lockCanvas(null);
                // Resets any matrix and undoes the scroll offset, so the visible part of the page
                // lands at the buffer's origin.
                canv.setMatrix(null);
                canv.translate(-getScrollX(), -getScrollY());

                super.onDraw(canv);

                surface.unlockCanvasAndPost(canv);

				// A new frame is marked for the GL thread only after the buffer has been posted.
				frameReady = true;
	        } catch(Surface.OutOfResourcesException e) {
                e.printStackTrace();
			} catch(Throwable t) {
                t.printStackTrace();
            }
		}
	}

}
