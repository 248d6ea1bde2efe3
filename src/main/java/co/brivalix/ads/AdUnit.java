package co.brivalix.ads;

import android.app.Activity;
import android.opengl.GLES20;

import co.brivalix.ads.adunit.AdUnitState;
import co.brivalix.ads.adunit.Creative360State;
import co.brivalix.ads.adunit.VideoCreativeState;
import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.endcard.Endcard;
import co.brivalix.events.EventDispatcher;
import co.brivalix.events.EventType;
import co.brivalix.gaze.GazeCursor;
import co.brivalix.input.NavigationInput;
import co.brivalix.sdk.CrashReporter;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.render.FadeEffect;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.GlHelper;
import co.brivalix.sdk.render.GlUtil;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.render.scene.RenderState;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.scene.ScenePassMaterial;
import co.brivalix.sdk.scene.SphereScene;
import math.Vector4;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.UniformReader.UnknownUniformException;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.extensions.TrackingEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Renders the preloaded ad scene and drives its playlist inside the ad activity.
 */
public class AdUnit implements co.brivalix.sdk.SdkCallback {

	/**
	 * Taken from the SDK's preload in the constructor; its scene cache is cleared once the scene
	 * has been built.
	 */
	private BackgroundAdRequest request;
	private Scene scene;
	private RenderState renderState;

	private Activity activity;

	private NavigationInput navigationInput;
	private AdUnitState stage;
	private GazeCursor gazeCursor;
	AdPlaylist playlist;
    public final EventDispatcher eventBus;
	private AdVideoPlayer videoPlayer;
	private FadeEffect fadeEffect;
	private AdViewResult exitResult;
    private boolean closed = false;
    private boolean destroyed = false;

    private ConcurrentLinkedQueue<Runnable> mainThreadQueue;

    private List<TextureBinding> textureUniforms;

    /**
	 * @throws VASTException
	 */
	public AdUnit(Activity activity, NavigationInput navigationInput) throws VASTException {
		// The three checks run before any state is set, so a failed check leaves no listeners
		// registered and the preload untouched.
		if (BrivalixSDK.Ads == null) {
			throw new VASTException("Trying to create ad unit when SDK is not ready", null);
        }

        if (!BrivalixSDK.Ads.GetIsAdReady()) {
			throw new VASTException("Trying to create ad unit when ad is not ready", null);
        }

        if (BrivalixSDK.Ads.Preload == null) {
			throw new VASTException("Trying to create ad unit when ad is not ready(No Preload)", null);
        }

        this.request = BrivalixSDK.Ads.Preload;

        eventBus = new EventDispatcher();
        // Once the ad unit exists, the preload is meant to be shown, so it is kept from going
        // stale.
        BrivalixSDK.Ads.StopAdFromBecomingStale();
        mainThreadQueue = new ConcurrentLinkedQueue<Runnable>();

        this.activity = activity;
		this.navigationInput = navigationInput;
        // The playlist registers its own listeners on eventBus, so eventBus has to exist before
        // this line.
        this.playlist = new AdPlaylist(this, this.request.preloader);
		this.videoPlayer = new AdVideoPlayer(this);
		// Any stall during buffering fades out with an error result.
		this.eventBus.addListener(EventType.OnBufferingPauseError, new StallListener(this, this));
		this.eventBus.addListener(EventType.MediaChanged, new AdUnitMediaChangedListener(this));
        this.eventBus.addListener(EventType.OnAdPlaylistFinished, new PlaylistFinishedListener(this));
	}

    /**
     * Collects the texture bindings of all nodes that take a texture or a video texture.
     */
    private List<TextureBinding> collectTextureUniforms(Scene scene) {
        List<TextureBinding> uniforms = new ArrayList<TextureBinding>();
        for(SceneNode node : scene.nodes) {
            MeshNode nodeRenderer = node.renderer;
            if (nodeRenderer != null && nodeRenderer.getMaterial() != null) {
                TextureBinding uTex1 = nodeRenderer.getMaterial().findTextureBinding("u_tex1");
                if (uTex1 != null) {
                    uniforms.add(uTex1);
                }
                TextureBinding videoTex = nodeRenderer.getMaterial().findTextureBinding("t_videoTexture");
                if (videoTex != null) {
                    uniforms.add(videoTex);
                }
            }
        }

        return uniforms;
    }

	/**
	 * Switches to the stage that fits the new item and passes the item on to it.
	 */
	void handleAdItem(AdItem item) {
		// A wrapper ends the stage of the video it follows and shows its endcard; any other item
		// type is ignored.
		if (item instanceof VastAdItem) {
			final VastAdItem vastItem = (VastAdItem) item;

            // Replace the ad with the new stage and set the output of this event
            if (vastItem.is360()) {
				// A 360 item always gets a fresh spherical stage, even when the current stage is
				// already spherical.
				Creative360State stage = new Creative360State(AdUnit.this);
				stage.setVastItem(vastItem);
                setStage(stage);
			} else {
				// A flat stage is reused across consecutive flat items and only created when the
				// current stage is of another kind.
				if (!(AdUnit.this.stage instanceof VideoCreativeState)) {
					setStage(new VideoCreativeState(this));
				}
			}

            // Null before the first stage is set, and after a shown endcard has ended it.
            if (stage != null) {
                stage.onEvent(vastItem);
            }
		} else if (item instanceof AdItemWrapper) {
			// The video's loader was released when it completed: it is unbound, and the screen it
			// played on shows the page's external texture through ScreenShaderEXT.
			Endcard endcard = ((AdItemWrapper) item).getEndcard();
			endcard.showEndcard();
			this.stage.end();
			this.stage = null;
			setSceneTexture(null);
			ScenePassMaterial screen = (ScenePassMaterial) this.scene.findNode(SphereScene.class).getRenderer();
			screen.setMaterial(ShaderProgram.create(ShaderProgram2.getOrLoad("ScreenShaderEXT"), "Screen", RenderStates.getOpaque()));
			((FloatUniform) screen.getMaterial().findUniform("u_fade")).value = 1.0f;
			screen.setRenderState(this.renderState);
			screen.setTexture(endcard.texture);
		}

	}

    /**
     * Releases cached render resources
     */
    public static void releaseSceneResources() {
        Texture.deleteAllCached();
        GlCache.clear();
        SceneObject.releaseSharedLayer();
        ShaderProgram2.clearCache();
    }

    /**
     * Runs on the render thread, so Runnables queued from other threads via enqueue run here in
     * FIFO order.
     */
    private void runPendingTasks() {
        while (mainThreadQueue.size() > 0) {
            Runnable r = mainThreadQueue.remove();
            r.run();
        }
    }

    /**
     * after destroy is called, we want to clean the screen
     */
    private void clearScreen() {
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

	/**
	 * @return whether the current ad's billable event has been reached
	 */
	private boolean isBillable() {
		// False when the ad response has no billable event.
		boolean billable = false;

		TrackingEvent event = this.playlist.getVastAd().getResponse().getBillableEvent();

		if (event != null) {
			billable = event.isFired();
		}

		return billable;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Closes at once without a fade; closed is set first so update and drawEye stop touching the
	 * scene.
	 */
	public void finishAdUnit(AdViewResult result) {
        closed = true;
        this.fadeEffect = null;
        BrivalixSDK.Ads.OnAdFinished(result);
        eventBus.fire(EventType.OnAdUnitClosed);
        destroy();
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
	}

	/**
	 * Moves the ad onto the given stage
	 *
	 * @param stage
	 */
	public void setStage(AdUnitState stage) {
        // The old stage exits before the new one enters; the argument must not be null.
        if (this.stage != null) {
            this.stage.end();
        }
        this.stage = stage;
        this.stage.begin();
	}

	/**
	 * Fades out and exits with the given reason
	 */
	public void exitAdUnit(AdExitReason reason) {
        BrivalixSDK.Log.info("ExitAdUnit()");
		this.fadeOutWithResult(reason, null);
	}

	/**
	 * Records the result and fades out; the ad unit closes once the fade is finished
	 */
	public void fadeOutWithResult(AdExitReason reason, String errorTxt) {
		BrivalixSDK.Log.info("ExitAdUnit()");

		// The billable flag is taken now, at the start of the fade, not when the fade ends.
		exitResult = new AdViewResult(isBillable(), reason, errorTxt);

		// Fade the current screen out
        fadeEffect.fadeOut(1.5f, this);
	}

	/**
	 * Binds the texture to all collected texture uniforms
	 *
	 * @param tex
	 */
	public void setSceneTexture(Texture tex) {
        // Needs initialize to have run, since textureUniforms is only filled there.
        for(TextureBinding binding : textureUniforms) {
            binding.texture = tex;
        }
	}

    /**
     * This is how we can ensure certain things run on the rendering thread, such as the Texture creation for example
     * @param r
     */
    public void enqueue(Runnable r) {
        this.mainThreadQueue.add(r);
    }

	/**
	 * Draw to one of the eyes
	 *
	 * @param modelView
	 * @param projection
	 */
	public void drawEye(float[] modelView, float[] projection, boolean leftEye, boolean cubemap) {
        GlUtil.checkError("Cleared OpenGL error at start of draw eye:" + leftEye + "::");
        // After close or destroy the scene resources may be gone, so only a black clear is drawn.
        if (closed || destroyed) {
            clearScreen();
        } else {
            // The left eye maps to 0 and the right eye to 1.
            scene.renderWithMatrices(modelView, projection, leftEye ? 0 : 1, cubemap);
            if (gazeCursor != null) {
                gazeCursor.render(scene.camera);
            }
            if (fadeEffect != null) {
                fadeEffect.draw();
            }
            GlUtil.checkError("Cleared OpenGL error at end of draw eye:" + leftEye + "::");
        }
    }

	public NavigationInput getNavigationInput() {
		return navigationInput;
	}

	/**
	 * Use this for reporting success
	 */
	public void setAdResult(AdExitReason reason) {
		// Marks the result as billable no matter how far playback got.
		this.exitResult = new AdViewResult(true, reason);
	}

    public BackgroundAdRequest getRequest() {
        return request;
    }

    public AdPlaylist getPlaylist() {
        return playlist;
    }

    public AdVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public Scene getScene() {
        return scene;
    }

    public RenderState getRenderState() {
        return renderState;
    }

    public List<TextureBinding> getTextureUniforms() {
        return textureUniforms;
    }

    /**
     * Builds the scene from the preloaded request and starts the playlist
     */
	public void initialize() {
        // The scene cache is used only once and set to null afterwards, so initialize cannot be
        // called a second time.
        Scene cached;

        // Make sure the version is recalculated
        co.brivalix.sdk.render.GlVersion.updateVersion();

        ShaderProgram2.setContext(this.activity);

        GlHelper.clearScreen(0f, 0f, 0f, 1.0f);

        this.fadeEffect = new FadeEffect(1.0f);
        this.fadeEffect.fadeIn(2.0f, null);

        /* Initialize the graphics units */
        this.gazeCursor = new GazeCursor(this);

        /* Point to the scene as it is prepared */
        try {
            // If building fails the ad unit closes with an error and nothing after this line runs.
            cached = this.request.sceneCache.toScene();
        } catch (UnknownUniformException e1) {
            e1.printStackTrace();
            BrivalixSDK.HandleError(e1);
            finishAdUnit(new AdViewResult(false, AdExitReason.AD_ERROR));
            return;
        }
        this.request.sceneCache = null;

        this.scene = cached;
        // The scene's navigation listeners register on this input.
        this.scene.navigationInput = this.navigationInput;
        this.scene.clearColor = new Vector4(0, 0, 0, 1);
        this.renderState = new RenderState();

        for (SceneNode node : BrivalixSDK.GetVRPlatform().getAdUnits()) {
            this.scene.addNode(node);
        }

        // Nodes added above only become part of the scene after this call, so textures are
        // collected afterwards.
        scene.applyPendingChanges();
        this.textureUniforms = collectTextureUniforms(this.scene);

        try {
            // Without a SphereScene the ad unit closes with an error.
            SphereScene sphereScene = this.scene.findNode(SphereScene.class);
            if (sphereScene == null) {
                BrivalixSDK.Log.debug("Invalid Scene, ad playback will fail");
                finishAdUnit(new AdViewResult(false, AdExitReason.AD_ERROR));
                return;
            }
            MeshNode meshNode = sphereScene.getRenderer();

            if (meshNode instanceof ScenePassMaterial) {
            	ScenePassMaterial screen = (ScenePassMaterial) meshNode;
                screen.setRenderState(this.renderState);
            }
        } catch (Throwable t) {
			t.printStackTrace();
		}

        this.scene.findNode(SphereScene.class).overlayLayer = this.renderState;

        if (BrivalixSDK.GetVRPlatform().hasRemovalDetector()) {
            BrivalixSDK.GetVRPlatform().getRemovalDetector().addListener(new HeadsetRemovalListener(this));
        }

        try {
			// A playlist start failure closes the ad unit with an error.
			this.playlist.start();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			finishAdUnit(new AdViewResult(false, AdExitReason.AD_ERROR));
			return;
		}

        try {
            this.request.preloader.attachAdUnit(this);
        } catch (Throwable t) {
			t.printStackTrace();
		}
    }

	/**
	 * Advances the scene, the trackers and the current stage by one frame
	 */
	public void update() {
        // Runs once per frame on the render thread.
        GlUtil.checkError("Cleared OpenGL error at start of update");
        if (closed || destroyed) {
            return;
        }

        // Queued tasks and pending events run before the scene update so their changes show in
        // this frame.
        runPendingTasks();
        eventBus.flushPending();

        if (this.scene != null) {
			this.scene.update();
        }

		if (this.videoPlayer != null) {
			// Assumes scene is not null, even though the line above checks it.
			this.videoPlayer.updatePlayhead(this.scene.getDeltaTime());
        }

		if (this.gazeCursor != null) {
			this.gazeCursor.update(this.scene.getDeltaTime(), this.scene);
		}
			
		/* Fade in the current scene */
		if (this.fadeEffect != null) {
			this.fadeEffect.update(this.scene.getDeltaTime());

            // The fade may have closed the ad unit
            if (closed || destroyed) {
                return;
            }

            if (this.stage != null) {
                stage.update(this.scene.getDeltaTime());
            }
            // A shown endcard times out while it is the current item.
            if (this.playlist.getCurrentItem() instanceof AdItemWrapper) {
                ((AdItemWrapper) this.playlist.getCurrentItem()).getEndcard().countdown(this.scene.getDeltaTime());
            }
            this.renderState.render();

            GlUtil.checkError("Cleared OpenGL error at end of update");
		}
	}

	public void onPause() {
        // Pausing after close is ignored, since the stage may already be released.
        if (closed) {
            return;
        }

        if (this.stage != null) {
			this.stage.pause();
        } else if (this.playlist.getCurrentItem() instanceof AdItemWrapper) {
            // The shown endcard has ended the video's stage: its page is latched instead.
            ((AdItemWrapper) this.playlist.getCurrentItem()).getEndcard().texture.updateFromWeb();
        }
	}

	public void onAppPaused() {
        if (closed) {
            return;
        }

        // Leaving the app is tracked as an ad termination, and the crash reporter is removed until
        // the app resumes.
        eventBus.fire(co.brivalix.events.EventType.OnActivityPaused);
		this.pauseMedia();
		
		// Track these in the analytics unit
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("reason", "Application Paused");
		if (this.playlist.getVastAd() != null) {
			BrivalixSDK.Analytics.logEvent(new AnalyticsEvent("AdTermination",
					params, this.playlist.getVastAd().getContext()));
		}

		UnityInterface.OnQuit();
        CrashReporter.uninstall();
	}

	public void onAppResumed() {
        if (closed) {
            return;
        }

        CrashReporter.install();
        eventBus.fire(co.brivalix.events.EventType.OnActivityResumed);
		this.playMedia();
	}

	/**
	 * Asks the media to pause
	 */
	public void pauseMedia() {
		this.eventBus.fire(EventType.PauseMediaCommand);
	}

	/**
	 * Resume Playback
	 */
	public void playMedia() {
		this.eventBus.fire(EventType.PlayMediaCommand);
	}

	public void clearResult() {
		this.exitResult = null;
	}

	/**
	 * Called when the fade out is finished
	 */
	@Override
	public void onComplete() {
        BrivalixSDK.Log.info("OnFadeFinished()");

        this.closed = true;
        this.fadeEffect = null;

        // The result is reported only once; clearResult before the fade ends means no result is
        // reported.
        if (this.exitResult != null) {
            BrivalixSDK.Ads.OnAdFinished(this.exitResult);
            this.exitResult = null;
        }

        eventBus.fire(co.brivalix.events.EventType.OnAdUnitClosed);

        destroy();
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
	}

    /**
     * Releases the playlist and all render resources; runs only once
     */
    public void destroy() {
        // Both close paths call this, so a second call does nothing.
        if (destroyed) {
            return;
        }
        destroyed = true;
        eventBus.fire(EventType.OnAdUnitDestroyed);

        // The playlist is released and set to null; code that reads playlist after destroy gets
        // null.
        if (playlist != null)
            playlist.releaseItems();
        playlist = null;
        this.videoPlayer = null;
        if (this.renderState != null) {
            this.renderState.release();
        }

        GlCache.clear();
        SceneObject.releaseSharedLayer();
        Texture.deleteAllCached();
        Texture.deleteAll();
        ShaderProgram2.clearCache();
        Mesh.releaseAll();
        // Binds the default framebuffer again so later drawing does not target a deleted render
        // target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }


	public static final boolean verbose = true;

    /**
     * Use this to transfer from another thread to AdUnit
     */
    public static class StageRunnable implements Runnable {
        private AdUnitState stage;
        private AdUnit adUnit = null;

        public StageRunnable(AdUnitState stage, AdUnit adUnit) {
            this.stage = stage;
            this.adUnit = adUnit;
        }

        @Override
        public void run() {
            this.adUnit.setStage(stage);
        }
    }
}
