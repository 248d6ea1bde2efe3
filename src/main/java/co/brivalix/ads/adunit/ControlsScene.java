/*
 * Gaze-driven panel for 360 ads whose logo, progress bar, like and skip buttons are drawn into an
 * offscreen panel layer that textures a quad in front of the camera. setScene builds the layer,
 * quad, ray caster and shader and schedules the fade-in and the intro; IntroSequence then
 * activates the buttons, marks the panel Open and arms pitch tracking. Each update, looking down
 * opens the panel at the current heading, while looking up or turning away closes it. OpenTween
 * and CloseTween animate orientation, alpha and scale through the package fields shared here.
 */
package co.brivalix.ads.adunit;

import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventType;
import co.brivalix.gaze.GazeTarget;
import co.brivalix.gaze.HoverState;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.MeshRayCaster;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.render.scene.RenderState;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.sdk.overlay.ImageOverlay;
import co.brivalix.sdk.overlay.ProgressBar;
import co.brivalix.sdk.overlay.ScaledButton;
import co.brivalix.sdk.uniform.FloatUniform;
import math.Matrix4x4;
import math.Quaternion;
import math.Vector2;
import math.Vector3;
import math.Vector4;

import java.util.List;

public class ControlsScene extends SceneNode implements GazeTarget {
	enum Phase {
		Waiting,
		Intro,
		Closing,
		Closed,
		Opening,
		Open
	}
	/**
	 * Starts as Waiting until the intro sets Open; close acts only from Open and openAt only from
	 * Closed, while the tweens hold Closing and Opening.
	 */
	Phase phase;
	/**
	 * Set by IntroSequence when the intro ends; until then update ignores head pitch.
	 */
	boolean active = false;
	/**
	 * Horizontal unit heading recorded at the last open; null until the first open, so the
	 * turn-away check is skipped before then.
	 */
	private Vector3 openPoint;
	private MeshRayCaster raycaster;
	private RenderState panelLayer;
	FloatUniform alphaUniform;
	private Vector3 cameraOffset;
	private Quaternion introRotation;
	Quaternion closeRotation;
	Quaternion openRotation;
	/**
	 * Turns the panel about the vertical axis to face the viewer; set by IntroSequence and by
	 * update while the panel is Closed.
	 */
	Quaternion yawRotation = new Quaternion();
	CameraConfig config;

	/**
	 * Driven between closedScale and 1 by the tweens and applied to the transform every frame.
	 */
	float panelScale = 1.0f;
	/**
	 * Set when the panel closed because the viewer turned away; blocks reopening until the viewer
	 * looks up past lookUpLimit, which clears it.
	 */
	private boolean dwelled= false;
	AdUnit host;

    public ControlsScene(AdUnit host) {
    	super();

    	this.host = host;

    	config = new CameraConfig();
    	cameraOffset = new Vector3(0, 0, -config.cameraDepth);
    	openRotation = new Quaternion();
    	// The open pose uses config.closedRotation (-1.25) and the close pose uses
    	// config.lowRotation (-1.45), so closing tilts the panel a further -0.2 about X.
    	openRotation = Quaternion.rotateX(openRotation, config.closedRotation);
    	
    	closeRotation = new Quaternion();
    	closeRotation = Quaternion.rotateX(closeRotation, config.lowRotation);
    	
    	introRotation = new Quaternion();
    	introRotation = Quaternion.rotateX(introRotation, config.introRotation);
    	
    	phase = Phase.Waiting;	
    }

	/**
	 * Needs scene and panelLayer to be set, since the progress bar and buttons take the scene and
	 * every widget is added to panelLayer.
	 */
	private void addControls() {
    	ImageOverlay logoPanel = new ImageOverlay();
    	
    	logoPanel.setImage(Texture.loadFromFile( BrivalixSDK.GetAdContext(), "360Controls/logopanel.png"));

    	logoPanel.hitArea = new Rect(0, 0, SphereScene.TEXTURE_WIDTH, SphereScene.TEXTURE_HEIGHT);
    	
    	Vector4 base = new Vector4(0.65f, 0.65f, 0.65f, 0.5f);
    	Vector4 flash = new Vector4(0.9f, 0.15f, 0.15f, 1f);
    	Rect bounds = new Rect(50, 462, 924, 30);
		ProgressBar progress = new ProgressBar(host, scene, bounds, base, flash);
        

        // Both hover sequences load the same CircleFill frames, but each button gets its own
        // FrameSequence object for its 1.5 s fill.
        FrameSequence imageHoverLike = new FrameSequence("%s%03d.png", "360Controls/CircleB/CircleFill", false).setLength(1.5f);
        FrameSequence imageHoverSkip = new FrameSequence("%s%03d.png","360Controls/CircleB/CircleFill", false).setLength(1.5f);
        FrameSequence imageActionLike = new FrameSequence("%s%03d.png", "360Controls/Like/360Like", false).setLength(0.5f);
        
        Rect bounds1 = new Rect(50, 30, 400, 450);
        ScaledButton btnLike = new ScaledButton(scene, 1.5f, bounds1, imageHoverLike, imageActionLike);
        btnLike.tint = new Vector4(0.6f, 1.0f, 0.7f, 1.0f);
        
        FrameSequence imageActionSkip = new FrameSequence("%s%03d.png","360Controls/Exit/360Exit", false).setLength(0.5f);

        Rect bounds2 = new Rect(550, 30, 400, 450);
        ScaledButton btnSkip = new ScaledButton(scene, 1.5f, bounds2, imageHoverSkip, imageActionSkip);
        btnSkip.tint = new Vector4(1.0f, 0.7f, 0.6f, 1.0f);
        
        // Inactive buttons are skipped by findTarget, so nothing can be pressed until
        // IntroSequence activates them.
        btnLike.active = false;
        btnSkip.active = false;

        IntroSequence intro = new IntroSequence(this, imageActionLike, btnLike, imageActionSkip, btnSkip);
        // Starts 4 seconds after setup, the same delay as the fade-in scheduled in setScene.
        scene.addDelayedAnimation(intro, 4f);
        
        btnLike.onPressed.addListener(new LikeButtonListener(this));
        btnSkip.onPressed.addListener(new SkipButtonListener(this));
        panelLayer.add(logoPanel);
        panelLayer.add(progress);
        panelLayer.add(btnLike);
        panelLayer.add(btnSkip);
    }

	private boolean isVisible() {
		return (phase != Phase.Closed);
	}


	/**
	 * Cosine ease-in-out from startValue to startValue + change: time 0 gives startValue,
	 * duration/2 the midpoint, duration the end; currentTime 0.25 of duration 1 gives about 0.146
	 * of change.
	 */
	public float cosineEase(float currentTime, float startValue, float change, float duration)
	{
		return -change/2 * ((float) Math.cos(Math.PI*currentTime/duration) - 1) + startValue;
	}

	@Override
	public void onGaze(Vector2 coords, float dwellProgress) {
	}
	@Override
	public void onGazeEnd(Vector2 coords) {
	}
	/**
	 * Returns the first hit, in hitTest's order, that is both a HoverState and active; returns
	 * null when there is no such hit, including an empty hit list.
	 */
	@Override
	public HoverState findTarget(Vector2 coords) {
        List<SceneObject> sceneElements = panelLayer.hitTest(coords);
        HoverState hoverable = null;
        for (SceneObject e : sceneElements) {
        	if ((e instanceof HoverState) && e.active)
        	{
        		return (HoverState) e;
        	}
        }
        
		return hoverable;
	}
	@Override
	public MeshRayCaster getRayCaster() {
		return raycaster;
	}
	@Override
	public void reset() {
	}
	/**
	 * The Open guard means that repeated per-frame calls from update while the viewer looks up
	 * start only one CloseTween.
	 */
	public void close() {
		if (phase == Phase.Open)
    	{
    		phase = Phase.Closing;
    		host.eventBus.fire(EventType.SetGazeCursorForcedState, new Object[] { false });	 
    		scene.addAnimation(new CloseTween(this));
    	}
	}
	@Override
	public void update(float dt) {
		Vector3 eye = scene.camera.getDirection();
		
		// While hidden, keep the panel turned toward the current viewing direction.
		if (!isVisible())
		{
			// Heading from the view direction: looking along -Z gives atan2(0, 1) = 0, and looking
			// along -X gives atan2(1, 0) = pi/2.
			float lon = (float) Math.atan2(-eye.x, -eye.z);
			yawRotation = new Quaternion();
			yawRotation = Quaternion.rotateY(yawRotation, lon);
		}	
		
		
		// Rendered every frame because its output is the quad's texture.
		panelLayer.render();
		Vector2 uv = raycaster.raycastUv(scene.camera);
		if (uv != null) {
			uv.y =  1.0f - uv.y;
			Vector2 scaled = uv.scale(2f);
			scaled.x -= 1;
			scaled.y -= 1;
		}
		
		if (!active) {
		}
		
		panelLayer.update(dt);
		// Pitch hysteresis on the view direction's y: with the defaults, -0.8 opens the panel,
		// -0.3 closes it, and -0.5 does neither.
		if (active) {
			if (eye.y < config.lookDownLimit) {
				if (!dwelled) {
					openAt(eye);
				}
			} else if (eye.y > config.lookUpLimit) { 
				dwelled = false;
				close();
			}
		}
		
		// Turn-away check: both headings are unit vectors, so a dot below 0.5 means more than 60
		// degrees from openPoint, which closes the panel and sets dwelled.
		if (isVisible()) { 	
			if (openPoint != null) {
				Vector3 curPoint = new Vector3(eye.x, 0.0f, eye.z);
				curPoint.normalize();
				float dot = Vector3.dot(curPoint, openPoint);
				if (dot < 0.5f) {
					dwelled = true;
					close();
				}
			}
		}
		
		// The same combined rotation orients the quad and rotates the camera offset, so the panel
		// sits cameraDepth (1.5) units from the camera along its facing direction.
		Quaternion q = Quaternion.multiply(yawRotation, orientation);

		transform = Matrix4x4.fromRotationTranslation(
		    q,
		    Vector3.add(
		    		Vector3.rotate(cameraOffset, q),
		    		scene.camera.position
		    ));

		transform = Matrix4x4.scaled(
			    transform,
			    new Vector3(
			    	panelScale,
			    	panelScale,
			    	panelScale
	    ));
	}

	/**
	 * Acts only from Closed: it stores the heading that later turn-away checks compare against,
	 * forces the gaze cursor on and starts OpenTween.
	 */
	public void openAt(Vector3 eye) {
		if (phase == Phase.Closed) { 
			openPoint = new Vector3(eye.x, 0.0f, eye.z);
			openPoint.normalize();
	    	phase = Phase.Opening;
	    	host.eventBus.fire(EventType.SetGazeCursorForcedState, new Object[] { true });	        
	    	scene.addAnimation(new OpenTween(this));
	    }
	}


	/**
	 * Order matters here: super.setScene makes scene available to addControls, and the mesh must
	 * exist before the ray caster is built on it. The panel starts at alpha 0 in introRotation
	 * until the fade-in and intro run 4 seconds later.
	 */
	@Override
	public void setScene(Scene scene) {
		super.setScene(scene);
        
        // The panel layer has to exist before addControls adds items to it.
        panelLayer = new RenderState();
    	
    	addControls();
    	float aspectRatio = 0.35854343f;
        
    	Mesh mesh = GlCache.createQuad(1.0f, aspectRatio);
    	MeshNode meshNode = new MeshNode();
    	meshNode.mesh = mesh;
    	attachRenderer(meshNode);
    	
    	raycaster = new MeshRayCaster(mesh, this);

    	ShaderProgram shaderProgram = ShaderProgram.create(ShaderProgram2.getOrLoad("Tranparent"), "diffuse", RenderStates.getOverlay());            	
    	alphaUniform = (FloatUniform) shaderProgram.findUniform("u_alpha");
    	// Starting at 0 keeps the panel hidden until FadeInTween raises the alpha.
    	alphaUniform.value = 0f;
    	
    	// The panel texture comes from the panel layer.
    	shaderProgram.findTextureBinding("u_tex").texture = panelLayer;
    	meshNode.setMaterial(shaderProgram);

    	
    	orientation = introRotation;
    	this.scene.addDelayedAnimation(new FadeInTween(this), 4f);
	}
	/**
	 * FadeOutTween removes this node from its scene when it ends, about one second later.
	 */
	public void fadeOut() {
		scene.addAnimation(new FadeOutTween(this));
		
	}
}
