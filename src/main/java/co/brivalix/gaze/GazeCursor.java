/*
 * Draws a gaze cursor quad in front of the camera, colored by the hovered target, and drives its
 * fade and reticle animations. Each frame update first calls updateHover, which raycasts the
 * scene's hovered gaze targets, sizes the cursor by hit distance and switches HoverStates. It then
 * tracks head motion to hide the cursor once the view has stayed still. The fade and slide
 * animations are FrameUpdater objects added to the scene. They and the listeners write the
 * package-private fields fadeLevel, slideLevel and the state enums directly, and render draws from
 * those values and cursorScale.
 */
package co.brivalix.gaze;

import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventType;
import co.brivalix.events.FrameUpdater;
import co.brivalix.input.NavigationInput;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.TransformState;
import co.brivalix.sdk.render.CameraController;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;
import math.Matrix4x4;
import math.Vector2;
import math.Vector3;
import math.Vector4;

public class GazeCursor {

    private static final float CURSOR_QUAD_SIZE = 0.1F;
    private static final float ALIGN_THRESHOLD = 0.0001f;
	private static final float HIDE_DELAY = 3.5f;
	private static final float MIN_SCALE = 0.5F;

	private AdUnit adUnit;
	private Vector4 cursorColor;
	private Mesh cursorQuad;
	private ShaderProgram cursorModel;
    private FloatUniform alphaUniform;
    private Vector4Uniform colorUniform;
	private FrameSequence reticleTexture;

	private boolean hasHit;
	/**
	 * Distance-based scale: 2 until the first hit, then the hit distance minus 0.15, never below
	 * MIN_SCALE.
	 */
	private float cursorScale = 2;

	HoverState hoveredTarget = null;
	private boolean wasHovering = false;
	/**
	 * Seconds of still gaze left before the cursor is hidden; it returns to HIDE_DELAY when the
	 * head moves while over a target.
	 */
	private float hideCountdown = HIDE_DELAY;
	/**
	 * Decaying sum of per-frame direction change: each frame halves it and adds the new change.
	 */
	private float smoothedAlignment = 0;

	FrameUpdater fadeAction;
	/**
	 * Cursor opacity and size factor in the range 0 to 1, written by the fade actions.
	 */
	float fadeLevel = 1;
	FrameUpdater slideAction;
	/**
	 * Reticle frame position, moved by the slide actions between 0 and slideTarget.
	 */
	float slideLevel = 0;
	float slideTarget = 0.5f;

	private Vector3 lastGazeDir = new Vector3(1,0,0);

	boolean forcedVisible;

	FadeState visibilityState;
	FadeState reticleState;

	public GazeCursor(AdUnit adUnit){
		this.adUnit = adUnit;

		cursorColor = new Vector4(0.85f, 0.9f, 0.95f, 1);
		cursorQuad = GlCache.createQuad(CURSOR_QUAD_SIZE, CURSOR_QUAD_SIZE);

		ShaderProgram2 vsh = ShaderProgram2.getOrLoad("gazeCurosr");
		cursorModel = ShaderProgram.create(vsh, "Cursor", RenderStates.createDefault());
		alphaUniform = (FloatUniform)cursorModel.findUniform("u_alpha");
		colorUniform = (Vector4Uniform)cursorModel.findUniform("u_color");
		reticleTexture = new FrameSequence("%s%03d.png", "Reticle/reticle", false).setFrameDuration(1/60f);
		// Replaces the 0.5 default with the reticle sequence length, the end point at which
		// SlideInAction stops.
		slideTarget = reticleTexture.getLength();
		cursorModel.findTextureBinding("u_tex").texture = reticleTexture;

		visibilityState = FadeState.Static;
		reticleState = FadeState.Static;

		// The enter key resets the hovered target's state, and the forced-state event overrides
		// visibility.
		adUnit.getNavigationInput().addNamedListener(new GazeCursorCallback(this), NavigationInput.NAV_ENTER);

		adUnit.eventBus.addListener(EventType.SetGazeCursorForcedState, new ForcedStateListener(this));
	}

	final void showCursor(){
		// Skipped while already fading in, so calling it every frame does not restart the
		// animation.
		if (visibilityState != FadeState.FadingIn){
			visibilityState = FadeState.FadingIn;
			// Removing the running fade leaves one fade animation; the new one starts from the
			// current fadeLevel, so from 0.6 a fade-in takes 0.4/3, about 0.13 s.
			if(fadeAction != null)
				adUnit.getScene().removeAnimation(fadeAction);

			fadeAction = new FadeInAction(this);
			adUnit.getScene().addAnimation(fadeAction);
		}
	}

	private void updateHover(Scene scene, float dt){
		// Cleared each frame and set only when a hovered target returns a UV hit.
		hasHit = false;

        for(GazeTarget target : scene.getGazeTargets()){
            if(!target.isHovered())
                continue;

            Vector2 gazeUv = target.getRayCaster().raycastUv(scene.camera);
            // Null means the camera ray misses this target's mesh.
            if(gazeUv == null)
                continue;

            // The first hit after a miss starts the fade-in.
            if(!wasHovering){
                wasHovering = true;
                showCursor();
            }

            Vector3 hitPos = target.getRayCaster().raycastPoint(scene.camera);
            Vector3 delta = Vector3.subtract(hitPos, scene.camera.position);
            // Places the cursor just before the hit point: a hit 3 units away gives 2.85, and one
            // 0.6 away gives 0.45, which is raised to 0.5.
            cursorScale = Vector3.length(delta);
			cursorScale -= 0.15f;
			if(cursorScale < MIN_SCALE)
				cursorScale = MIN_SCALE;
            // Maps UV from 0..1 to -1..1 with y flipped, so (0.25, 0.75) becomes (-0.5, -0.5).
            gazeUv.y = 1-gazeUv.y;
            gazeUv = gazeUv.scale(2);
            gazeUv.x -= 1;
            gazeUv.y -= 1;

            target.onGaze(gazeUv, dt);
            hasHit = true;

            HoverState hovered = target.findTarget(gazeUv);

            // On a switch between HoverStates the old one hides before the new one shows; the same
            // one only advances.
            if (hovered != null){

                if(hoveredTarget != null && hoveredTarget != hovered){
                    hoveredTarget.hide();
                    hovered.show();
                    showCursor();
                    showReticle();
                    hoveredTarget = hovered;
                }
                else if(hoveredTarget != hovered) {
                    hovered.show();
                    showCursor();
                    showReticle();
                    hoveredTarget = hovered;
                }

                hovered.advance(dt);
            }
            else if(hoveredTarget != null) {
                hoveredTarget.hide();
                hideReticle();
                hoveredTarget = null;
            }

        }

		// No target was hit this frame: the reticle retracts if a hover was in progress, a
		// fade-out is requested, and any HoverState is released.
		if(!hasHit){
			if(wasHovering){
				wasHovering = false;
				hideReticle();
			}
			hideCursor();

			if(hoveredTarget != null){
				hoveredTarget.hide();
				hoveredTarget = null;
			}
		}

	}

	final void hideCursor(){
        // Does nothing while already fading out, while forced visible, or while over a HoverState.
        if(visibilityState == FadeState.FadingOut || forcedVisible || hoveredTarget != null) return;

		visibilityState = FadeState.FadingOut;
		if(fadeAction != null)
			adUnit.getScene().removeAnimation(fadeAction);

		fadeAction = new FadeOutAction(this);
		adUnit.getScene().addAnimation(fadeAction);
	}

	private void showReticle(){
		// Same single-animation rule as the fade: a running slide is replaced, and the new one
		// continues from the current slideLevel.
		if(reticleState == FadeState.FadingIn)
			return;
		reticleState = FadeState.FadingIn;
		if(slideAction != null)
			adUnit.getScene().removeAnimation(slideAction);

		slideAction = new SlideInAction(this);
		adUnit.getScene().addAnimation(slideAction);
	}

	final void hideReticle(){
		if(reticleState == FadeState.FadingOut)
			return;
		reticleState = FadeState.FadingOut;
		if(slideAction != null)
			adUnit.getScene().removeAnimation(slideAction);

		slideAction = new SlideOutAction(this);
		adUnit.getScene().addAnimation(slideAction);
	}

	public void update(float dt, Scene scene){
		updateHover(scene, dt);

		Vector3 dir = scene.camera.getDirection();

		// Half of one minus the dot product of this frame's and the last frame's direction: 0 when
		// unchanged and, for unit vectors, 1 when reversed.
		float delta = 0.5f * (1 - Vector3.dot(dir, lastGazeDir));
		// Halving lets one movement fade out: a change of 0.01 falls below ALIGN_THRESHOLD after 7
		// still frames.
		smoothedAlignment = smoothedAlignment*0.5f + delta;

		// With the head still, HIDE_DELAY counts down and a fade-out is requested once it runs
		// out.
		if(smoothedAlignment < ALIGN_THRESHOLD){
			hideCountdown -= dt;
			if(hideCountdown <= 0)
				hideCursor();
		}
		else if(hasHit) {
			// Movement while over a target shows the cursor and restarts the countdown.
			showCursor();
			hideCountdown = HIDE_DELAY;
		}

		lastGazeDir = dir;
	}
	
	public void render(CameraController camera) {
		// A fully faded cursor is not drawn.
		if(fadeLevel <= 0)
			return;

		if(hoveredTarget == null)
			colorUniform.copyFrom(cursorColor);
		else
			colorUniform.copyFrom(hoveredTarget.getColor());

        alphaUniform.value = fadeLevel;

		reticleTexture.setPosition(slideLevel);

        Matrix4x4 imv = Matrix4x4.inverse(TransformState.viewMatrix);
        // Vector3.back() transformed by the inverse view matrix, scaled by cursorScale and offset
        // by the camera position gives the cursor's position.
        Vector3 cursorPos = Vector3.transform(Vector3.back(), imv);
        cursorPos = cursorPos.scale(cursorScale);
        cursorPos = Vector3.add(cursorPos, camera.position);
		Matrix4x4 cursorTransform = Matrix4x4.fromRotationTranslation(imv.toQuaternion(), cursorPos);
		// Size follows cursorScale, the same factor that sets the distance, and shrinks with the
		// fade: cursorScale 2.85 at full fade gives 1.425.
		float scale = cursorScale/2 * fadeLevel;
		cursorTransform.scale(new Vector3(scale, scale, scale));
        // View-projection times the cursor transform, applied to the shader before the quad is
        // drawn.
        Matrix4x4 pvm = Matrix4x4.multiply(TransformState.viewProjectionMatrix, cursorTransform);
        cursorModel.applyMatrices(pvm);

		cursorQuad.draw();
    }

	/**
	 * Static means the fade or slide has finished; the actions set it back when they stop.
	 */
	enum FadeState {
		Static,
		FadingIn,
		FadingOut
	}

}
