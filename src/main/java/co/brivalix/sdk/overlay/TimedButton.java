/*
 * Base for buttons activated by time. show starts the background animation, and advance
 * accumulates elapsed time; once that reaches activationTime, resetState marks the button
 * activated and calls the subclass's onActivated, and advance does not trigger it again until
 * hide. hide rewinds and pauses the background and clears the timer so activation can happen
 * again. A background must be set before show or hide is called, and draw writes hitArea into the
 * material on each visible frame.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.gaze.HoverState;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

public abstract class TimedButton extends SceneObject implements HoverState {

	//Background texture
	protected FrameSequence background;

	//Background textures
	protected TextureBinding backgroundTexture;

	//Icon textures
	protected TextureBinding iconTexture;

	//Captured flag
	private boolean activated = false;

	//Last time check
	private float elapsed = 0;

	//Visibility time
	protected float activationTime = 1.5f;

	//Quad
	private Mesh quad;

	private ShaderProgram material;

	//Alpha uniform for animating fade
	public FloatUniform alphaUniform;
	private Vector4Uniform scaleUniform;

	public TimedButton(Scene scene, float duration) {
		super(scene);
		
		setActivationTime(duration);
		
		//Load shader
		ShaderProgram2 program = ShaderProgram2.getOrLoad("doubleImageButton");
		quad = getSharedLayer();

		material = ShaderProgram.create(program, "Button", null);

		//Bind custom shader overlay
		bindOverlay(material);
	}

	@Override
	public void draw()
	{
		if (!active) return;
		
		hitArea.writeTo(scaleUniform);
		material.apply();
		quad.draw();
	}

	/**
	 * Example: with activationTime 1.5 and a dt of 0.5 per call, the third advance reaches 1.5 and
	 * activates; the activated flag then blocks further activation until hide.
	 */
	@Override
	public void advance(float dt){
		//Increment frame delta
		elapsed += dt;

		//Check time left
		if (elapsed >= activationTime && !activated)
		{
			// Call internal capture event handler
			resetState();
		}
	}
	
	protected abstract void onActivated();

	public void setBackground(FrameSequence background)
	{
		this.background = background;
		backgroundTexture.texture = background;
	}

	public void bindOverlay(ShaderProgram material)
	{
		// Must run before setBackground or draw, since it supplies the texture bindings and
		// uniforms they use; a subclass may call it again to switch materials.
		material.renderState = null;
		alphaUniform = (FloatUniform) material.findUniform("u_alpha");
		scaleUniform = (Vector4Uniform) material.findUniform("u_xyPos_zw_Scale");
		backgroundTexture = material.findTextureBinding("t_background");
		iconTexture = material.findTextureBinding("t_icon");
		this.material = material;
	}

	@Override
	public void update(float dt)
	{
		if (background != null){
			background.advance(dt);
		}
	}
	
	@Override
	public void show()
	{
		background.play();
	}

	public void setActivationTime(float duration) {
		this.activationTime = duration;
	}

	@Override
	public void hide()
	{
		background.setPosition(0);
		background.pause();
		
		elapsed = 0;
		activated = false;
	}

	@Override
	public void resetState()
	{
		activated = true;
		onActivated();
	}
}
