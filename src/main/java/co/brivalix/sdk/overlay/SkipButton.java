/*
 * Skip button that updates only once the ad playlist reports the ad as skippable. From then on
 * each update fires SkipButtonShown once, advances the background, accumulates shownSeconds, marks
 * the button active and fades alpha toward 1. Activation fires SkipButtonPressed once with
 * shownSeconds and fades the button out.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventType;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.vast.extensions.SkipButtonEvent;
import math.Vector4;

public class SkipButton extends TimedButton
{
	private FrameSequence cornerBackground;
	
	//Fade flags
	private boolean growing = true;

	private boolean shrinking = false;

	//Capture flag
	private boolean captured = false;
	private AdUnit adSession;
	private float shownSeconds;
	private boolean shownSent;
	private AdPlaylist adState;

	public SkipButton(AdUnit adSession, AdPlaylist adState, Scene scene, SkipButtonEvent skipButtonEvent, float duration)
	{
		super(scene, duration);
		this.adSession = adSession;
		this.adState = adState;
		
		//Default on-screen position
		hitArea = new Rect(32, 384, 96, 96);

		//Plot our on-screen position
		if (skipButtonEvent != null) {
			
			//Take the duration from the event
			duration = skipButtonEvent.gazeSeconds;
			if (skipButtonEvent.position != null)
			{
				hitArea = new Rect(skipButtonEvent.position.xPosition, skipButtonEvent.position.yPosition, skipButtonEvent.position.width, skipButtonEvent.position.height);
			}
			// When an event is present, its gazeSeconds replace the passed-in duration, both as
			// the activation time and as the background sequence length below. Without an event,
			// the constructor's duration is used for both.
			activationTime = duration;
		}
		
		
		// The background sequence length equals the activation time and starts paused, so its
		// playback spans the same time the base class counts before activation.
		cornerBackground = new FrameSequence("%s%03d.png", "CornerButton/CornerButtonBG_", false).setLength(duration);
		cornerBackground.pause();
		setBackground(cornerBackground);

		iconTexture.texture = Texture.loadFromFile(BrivalixSDK.GetAdContext(), "IconEXITpad.png");
		
		active = false;
		alphaUniform.value = 0;
	}

	@Override
	public void update(float dt)
	{
		if (adState.isSkippable())
		{
			if (!shownSent) {
				shownSent = true;
				adSession.eventBus.fire(EventType.SkipButtonShown);
			}
			
			super.update(dt);
			// shownSeconds counts seconds since the button appeared.
			shownSeconds += dt;
			active = true;
			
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
	}

	@Override
	public Vector4 getColor()
	{
		return new Vector4(1f, 0.7f, 0.6f, 1);
	}

	@Override
	protected void onActivated()
	{
		// Ignores presses before the button has appeared and any after the first, so
		// SkipButtonPressed fires at most once.
		if (captured || !active)
		{
			return;
		}

		//Set capture state
		captured = true;

		//Update display
		growing = false;
		shrinking = true;

		//Send Skip feedback
		adSession.eventBus.fire(EventType.SkipButtonPressed, new Object[] { shownSeconds });
	}

}
