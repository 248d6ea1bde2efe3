/*
 * Shows an ad in a full-screen GVR activity that is also its own renderer. onCreate builds the
 * NavigationInput and AdUnit and configures the GvrView, choosing stereo only for the VR display
 * mode. Each onDrawFrame updates the AdUnit and draws the left eye, plus the right eye in stereo.
 * In stereo, the first frame only caches both projections and turns off GVR distortion correction;
 * later frames draw into a DistortionRenderer framebuffer, rebind the previous framebuffer and let
 * that renderer output the frame. Key, motion and trigger input goes to the NavigationInput, and
 * pause, resume and destroy are passed on to the AdUnit.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.ads.AdUnit;
import co.brivalix.ads.EAdDisplayMode;
import co.brivalix.input.InputDeviceWatcher;
import co.brivalix.input.NavigationInput;
import co.brivalix.vast.VASTException;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The Activity used to play immersive video ads.
 * <p/>
 * This activity extends GvrActivity and renders the ad in mono or stereo
 * depending on the ad's display mode.
 */
public class BrivalixActivity extends GvrActivity implements GvrView.Renderer {
    /**
     * Clip distances used for both the cached stereo projections and the per-frame projections.
     */
    private static final float NEAR_PLANE = 0.1f;
    private static final float FAR_PLANE = 2000;
    private static boolean drawingLeftEye = true;
    private GvrView gvrView;
    private AdUnit adUnit;
    /**
     * True only when the ad unit arguments ask for EAdDisplayMode.VR; it decides whether the right
     * eye is drawn and whether a DistortionRenderer is made.
     */
    private boolean stereoMode;
    /**
     * Filled on the first stereo frame and reused on every later frame, so each eye keeps the same
     * projection.
     */
    private float[] leftProjection;
    private float[] rightProjection;
    private boolean projectionReady;
    /**
     * Stays null in mono mode, so eyes then draw straight into GVR's viewport and framebuffer.
     */
    private DistortionRenderer stereoRenderer;
    private NavigationInput inputRouter;
    private final InputDeviceWatcher deviceWatcher = new InputDeviceWatcher();
    /**
     * Guards the one-time AdUnit initialization, which runs on the GL thread inside the first
     * onDrawFrame.
     */
    private boolean sceneInitialized = false;

    /**
     * Starts the Brivalix Ad Activity without a transition animation.
     *
     * @param context The context to start the activity from
     */
    public static void StartActivity(Activity context) {
        Intent intent = new Intent(context, BrivalixActivity.class);


        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle());
    }

    /**
     * Queries the framebuffer currently bound, so onDrawFrame can restore it after drawing into
     * the stereo renderer's framebuffer.
     */
    private int getCurrentFramebuffer() {
        IntBuffer activeFramebuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, activeFramebuffer);
        return activeFramebuffer.get(0);

    }

    private void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

    }

    @Override
    public void onBackPressed() {
        // The back button is ignored while an ad is shown.
    }

    @Override
    public void onCardboardTrigger() {
        // Ignored until onCreate has created the router; otherwise the trigger acts as the
        // navigation enter action.
        if (inputRouter != null)
            inputRouter.fireNamed(NavigationInput.NAV_ENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporter.install();
        // Any other setup failure is only printed, and the activity stays open.
        try {
            BrivalixSDK.SetAdContext(this);
            inputRouter = new NavigationInput();
            // While the ad shows, controllers added, changed or removed are reported to analytics.
            ((InputManager) getSystemService(INPUT_SERVICE)).registerInputDeviceListener(deviceWatcher, null);
            // If building the AdUnit throws a VASTException, the error goes to the SDK and the
            // activity closes before any view is set.
            try {
                adUnit = new AdUnit(this, inputRouter);
            } catch (VASTException e) {
                BrivalixSDK.HandleError(e);
                finish();
                return;
            }
            setContentView(R.layout.common_ui);
            gvrView = findViewById(R.id.gvr_view);
            gvrView.setRenderer(this);
            // Hands the view to GvrActivity. Distortion correction starts on here and, in stereo,
            // is turned off after the first frame.
            setGvrView(gvrView);
            gvrView.setDistortionCorrectionEnabled(true);

            stereoMode = BrivalixSDK.Ads.GetAdUnitArguments().displayMode == EAdDisplayMode.VR;
            gvrView.setStereoModeEnabled(stereoMode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((InputManager) getSystemService(INPUT_SERVICE)).unregisterInputDeviceListener(deviceWatcher);
        // adUnit is set to null after it is destroyed, so it is released only once.
        if (adUnit != null) {
            adUnit.destroy();
            adUnit = null;
        }
    }

    /**
     * Sets the viewport through the stereo renderer, or from the eye's viewport in mono. It uses
     * the cached projection once one is ready, or else asks the eye for a fresh one, then draws
     * the ad with the eye's view transform.
     */
    public void onDrawEye(Eye eye, boolean leftEye) {
        Viewport viewport = eye.getViewport();
        if (stereoRenderer != null)
            stereoRenderer.setEyeViewport(leftEye);
        else
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        float[] transform = eye.getEyeView();
        float[] projection;

        if (this.projectionReady)
            projection = leftEye ? leftProjection : rightProjection;
        else
            projection = eye.getPerspective(NEAR_PLANE, FAR_PLANE);

        try {
            adUnit.drawEye(transform, projection, leftEye, false);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        drawingLeftEye = !drawingLeftEye;
    }

    @Override
    public void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye) {
        // Saved before the stereo renderer binds its own framebuffer, then rebound after the eyes
        // are drawn so the renderer outputs to the original target.
        int originalFramebuffer = getCurrentFramebuffer();
        // The ad unit is initialized and the distortion renderer created lazily on the first frame, inside the
        // renderer callback.
        if (!sceneInitialized) {
            adUnit.initialize();
            if (stereoMode)
                stereoRenderer = new DistortionRenderer(gvrView);
            sceneInitialized = true;
        }

        // In stereo mode the first frame only captures the eye projections.
        if (!this.projectionReady && this.stereoMode) {
            this.leftProjection = leftEye.getPerspective(NEAR_PLANE, FAR_PLANE);
            this.rightProjection = rightEye.getPerspective(NEAR_PLANE, FAR_PLANE);
            this.projectionReady = true;
            // Nothing else in this class turns correction back on, so it stays off for the rest of
            // the activity.
            gvrView.setDistortionCorrectionEnabled(false);
        } else {
            try {
                onNewFrame(headTransform);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Mono mode skips this and draws into whatever framebuffer was bound on entry.
            if (stereoRenderer != null)
                stereoRenderer.bindEyeFramebuffer();
            try {
                onDrawEye(leftEye, true);
                // Mono mode draws only the left eye.
                if (stereoMode)
                    onDrawEye(rightEye, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            bindFramebuffer(originalFramebuffer);
            if (stereoRenderer != null)
                stereoRenderer.renderFrame();
        }
    }

    @Override
    public void onFinishFrame(Viewport viewport) {

        // This runs after every frame, so adUnit.onPause is called once per frame.
        adUnit.onPause();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Before onCreate creates the router, returning false lets the event fall through to
        // default handling.
        if (inputRouter == null)
            return false;

        inputRouter.onGenericMotion(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //If we're not ready to pass input, or it is a volume key, don't pass it.
        if (inputRouter == null ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
            return false;

        inputRouter.onKey(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are consumed.
        return true;
    }

    /**
     * Update errors are printed, and drawing for the frame still goes ahead.
     */
    public void onNewFrame(HeadTransform headTransform) {
        try {
            adUnit.update();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // This is the activity-level pause, separate from the AdUnit.onPause call made after every
        // frame.
        adUnit.onAppPaused();
    }

    @Override
    public void onRendererShutdown() {

    }

    @Override
    public void onResume() {
        super.onResume();

        adUnit.onAppResumed();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    /**
     * GL scene setup waits until the first onDrawFrame instead of running here.
     */
    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {

    }
}
