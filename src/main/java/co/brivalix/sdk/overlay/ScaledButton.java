/*
 * Button variant that replaces the base material with the doubleImageButtonScaled shader and uses
 * a caller-supplied frame sequence as its icon, advancing it each update alongside the background.
 * Its first update fires onFirstFrame once, and every update fades alpha toward 1. While the
 * button is active, activation fires onPressed once and starts a fade-out.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.events.ListenerList;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.uniform.Vector4Uniform;
import math.Vector4;

public class ScaledButton extends TimedButton
{
	//Fade animation flags
	private boolean growing = true;

	private boolean shrinking = false;

	//Capture flag
	private boolean captured = false;

	public Vector4 tint;

	public final ListenerList onFirstFrame = new ListenerList();

	public final ListenerList onPressed = new ListenerList();
	private boolean initialized;

	private FrameSequence parent;

	public ScaledButton(Scene scene, float activationTime, Rect hitArea, FrameSequence background, FrameSequence parent)
	{
		super(scene, activationTime);
		this.hitArea = hitArea;

		this.background = background;
		this.background.pause();

		ShaderProgram2 program = ShaderProgram2.getOrLoad("doubleImageButtonScaled");
		ShaderProgram material = ShaderProgram.create(program, "scaledButton", null);

		// Rebinding replaces the material, uniforms and texture bindings set up by the base
		// constructor, so the alpha and texture settings below apply to the scaled shader.
		bindOverlay(material);

		setBackground(this.background);

		Vector4Uniform captureScaleOffset = (Vector4Uniform) material.findUniform("b_scale_offset");
		captureScaleOffset.values = new float[] { 1.2f, 1.2f, -0.115f, -0.115f };

		this.parent = parent;

		// The parent sequence is bound directly as the icon texture, so advancing it in update
		// animates the icon.
		iconTexture.texture = parent;

		active = false;
		alphaUniform.value = 0f;
	}

	@Override
	public void update(float dt)
	{
		if (parent != null)
		{
			parent.advance(dt);
		}

		if (!initialized)
		{
			onFirstFrame.fire();
			initialized = true;
		}

		super.update(dt);

		if (growing)
		{
			alphaUniform.value += dt;
			if (alphaUniform.value > 1)
			{
				alphaUniform.value = 1;
				growing = false;
			}
		}

		if (shrinking)
		{
			alphaUniform.value -= dt;
			if (alphaUniform.value < 0)
			{
				alphaUniform.value = 0;
				shrinking = false;
			}
		}
	}

	@Override
	public Vector4 getColor()
	{
		// Returns the public tint field, which stays null until a caller assigns it.
		return tint;
	}

	@Override
	protected void onActivated()
	{
		if (captured || !active)
		{
			return;
		}

		onPressed.fire();

		//Set capture state
		captured = true;

		//Update display
		growing = false;
		shrinking = true;
	}

}
