/*
 * Draws a horizontal playback bar with the videoPlayBar shader, filled with a base colour and a
 * progress colour. Either constructor builds the material, writes the bar's rect into the scale
 * uniform once and seeds the duration and buffer level from the playlist's current state. Each
 * constructor then registers two listeners on the session event bus, and those listeners write
 * durationMs and progress directly. Each update copies progress and the current item's buffer
 * progress into the shader uniforms, so draw only applies the material and draws the shared quad.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventType;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;
import math.Vector4;

public class ProgressBar extends SceneObject
{
	private ShaderProgram2 program;
	private ShaderProgram material;
	
	private Mesh quad;

	private FloatUniform progressMarker, bufferMarker;
	private Vector4Uniform scaleUniform;

	/**
	 * These fields are package-private so MediaStartedListener and PlayheadListener can write
	 * them; progress is a fraction of durationMs, not milliseconds.
	 */
	int durationMs;
	float progress;

	private AdUnit session;
	private AdPlaylist adState;

	public ProgressBar(AdUnit session, Scene scene, int height, Vector4 baseColor, Vector4 progressColor)
	{
		super(scene);
		
		this.session = session;
		this.adState = session.getPlaylist();
		progress = 0;
		
		program = ShaderProgram2.getOrLoad("videoPlayBar");
		material = ShaderProgram.create(program, "ProgressBar", null);
		quad = getSharedLayer();

		Vector4Uniform base = (Vector4Uniform) material.findUniform("u_color_base");
		base.copyFrom(baseColor);

		Vector4Uniform progressUniform = (Vector4Uniform) material.findUniform("u_color_progress");
		progressUniform.copyFrom(progressColor);
		
		progressMarker = (FloatUniform) material.findUniform("u_progress");
		bufferMarker = (FloatUniform) material.findUniform("u_buffer");
		
		scaleUniform = (Vector4Uniform) material.findUniform("u_xyPos_zw_Scale");

		//Plot our on-screen position along the bottom edge
		hitArea = new Rect(0, SphereScene.TEXTURE_HEIGHT - height, SphereScene.TEXTURE_WIDTH, height);
		// The bar spans the full texture width and the bottom height pixels; with a height of 40
		// its top edge sits at TEXTURE_HEIGHT minus 40. This rect is written only once, so later
		// changes to hitArea do not reach the shader.
		hitArea.writeTo(scaleUniform);

		active = true;

		progress = 0;
		progressMarker.value = 0;
		bufferMarker.value = adState.getCurrentItem().getBufferProgress();
		durationMs = adState.getPlaybackState().durationMs;
		subscribeEvents();
	}

	public ProgressBar(AdUnit session, Scene scene, Rect hitArea, Vector4 baseColor, Vector4 progressColor)
	{
		super(scene);
		
		this.session = session;
		this.adState = session.getPlaylist();
		
		progress = 0;
		
		//Build the layer for rendering the bar
		program = ShaderProgram2.getOrLoad("videoPlayBar");
		material = ShaderProgram.create(program, "ProgressBar", null);
		quad = getSharedLayer();

		Vector4Uniform base = (Vector4Uniform) material.findUniform("u_color_base");
		base.copyFrom(baseColor);

		Vector4Uniform progressUniform = (Vector4Uniform) material.findUniform("u_color_progress");
		progressUniform.copyFrom(progressColor);

		progressMarker = (FloatUniform) material.findUniform("u_progress");
		bufferMarker = (FloatUniform) material.findUniform("u_buffer");
		
		scaleUniform = (Vector4Uniform) material.findUniform("u_xyPos_zw_Scale");

		//Plot our on-screen position
		this.hitArea = hitArea;
		// The caller's Rect object itself is stored and written to the shader only here.
		hitArea.writeTo(scaleUniform);

		active = true;

		progress = 0;
		durationMs = 0;
		progressMarker.value = 0;
		bufferMarker.value = adState.getCurrentItem().getBufferProgress();
		durationMs = adState.getPlaybackState().durationMs;
		subscribeEvents();
	}

	/**
	 * Called at the end of each constructor, after the playlist state has been read, so events can
	 * then overwrite the seeded duration and progress.
	 */
	private void subscribeEvents()
	{
		//Subscribe progress
		session.eventBus.addListener(EventType.OnMediaStarted, new MediaStartedListener(this));
		session.eventBus.addListener(EventType.PlayheadMoved, new PlayheadListener(this));
	}

	@Override
	public void draw()
	{
		material.apply();
		quad.draw();
	}

	@Override
	public void update(float dt)
	{
		// Progress arrives through PlayheadListener, while the buffer level is polled from the
		// current item every frame.
		progressMarker.value = progress;
		bufferMarker.value = adState.getCurrentItem().getBufferProgress();
	}
}
