/*
 * Like button whose appearance waits until the video position passes a delay taken from the event
 * arguments. From then on each update fires LikeButtonShown once, accumulates shownSeconds,
 * advances the background, marks the button active and fades alpha toward 1. Activation fires
 * LikeButtonPressed once with shownSeconds and starts a fade-out.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.ads.AdUnit;
import co.brivalix.ads.AdVideoPlayer;
import co.brivalix.events.EventType;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.vast.extensions.SkipButtonEvent;
import math.Vector4;

public class LikeButton extends TimedButton
{
	private boolean growing = true;
	private boolean shrinking = false;
	private boolean pressed = false;
	private AdUnit adSession;
	private int delayMs;
	private AdVideoPlayer videoPlayer;
	private float shownSeconds;
	private boolean shownSent = false;
	
	public LikeButton(AdUnit adSession, AdPlaylist adStatus, Scene scene, SkipButtonEvent evtArgs, float duration) {
		super(scene, duration);
		this.adSession = adSession;
		this.videoPlayer = adSession.getVideoPlayer();

		// Without event arguments the button uses the default rect and a 5000 ms delay; with
		// arguments but no position it keeps the default rect and still takes the delay from the
		// offset.
		if (evtArgs == null){
			hitArea = new Rect(896, 384, 96, 96);
			delayMs = 5000;
		} else {
			if (evtArgs.position != null)
			{
				hitArea = new Rect(evtArgs.position.xPosition, evtArgs.position.yPosition, evtArgs.position.width, evtArgs.position.height);
			} else {
				hitArea = new Rect(896, 384, 96, 96);
			}
		
			// The offset is in seconds: an offset of 2.5 gives 2500 ms, and the int cast truncates
			// any fraction of a millisecond.
			delayMs = (int)(1000 * evtArgs.offset);
		}
		
		FrameSequence cornerBackground = new FrameSequence("%s%03d.png", "CornerButton/CornerButtonBG_", false).setLength(duration);
		cornerBackground.pause();
		setBackground(cornerBackground);
		
		iconTexture.texture = Texture.loadFromFile(BrivalixSDK.GetAdContext(), "IconLIKEpad.png");
		active = false;
		alphaUniform.value = 0;
	}

	@Override
	public void update(float dt) {
		// Compares the player's current position in milliseconds; until it reaches delayMs the
		// button stays inactive, so draw skips it.
		if (videoPlayer.mediaPlayer.getCurrentPosition() >= delayMs) {
			
			if (!shownSent) {
				shownSent = true;
				adSession.eventBus.fire(EventType.LikeButtonShown);
			}
	
			// shownSeconds counts seconds since the button appeared and is reported with the press.
			shownSeconds += dt;
			super.update(dt);
			active = true;
			
			if (growing){
				// Alpha rises by dt per update, so the fade-in from 0 takes one second of
				// accumulated frame time before it is clamped at 1.
				alphaUniform.value += dt;
				if (alphaUniform.value > 1){
					alphaUniform.value = 1;
					growing = false;
				}
			}
			
			if (shrinking){
				alphaUniform.value -= dt;
				if (alphaUniform.value < 0){
					alphaUniform.value = 0;
					shrinking = false;
				}
			}
		}
	}
	
	@Override
	public Vector4 getColor(){
		return new Vector4(0.6f, 1.0f, 0.7f, 1.0f);
	}

	@Override
	protected void onActivated() {
		if (!pressed && active){
			pressed = true;
			
			growing = false;
			shrinking = true;
			
			adSession.eventBus.fire(EventType.LikeButtonPressed, new Object[] { shownSeconds });
		}
	}

	
}
