/*
 * Staged intro for the controls panel, run as a frame animation in which each update performs one
 * step and returns how long to wait before the next. It turns the panel to face the current view,
 * shows the like button 2.5 s later, shows the exit button and marks the panel Open after another
 * 0.5 s, and after a final 0.65 s arms pitch tracking, closes the panel and fires
 * PlayMediaCommand. The three booleans record finished steps, so each step runs once and in order.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.EventType;
import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;
import co.brivalix.sdk.render.FrameSequence;
import co.brivalix.sdk.overlay.ScaledButton;
import math.Quaternion;
import math.Vector3;

class IntroSequence implements FrameUpdater { 

    final ControlsScene owner;
     final ScaledButton exitButton;
     final ScaledButton likeButton;

    final FrameSequence exitIcon;
    final FrameSequence likeIcon;
    private boolean exitShown;
    private boolean likeShown;
    private boolean rotated;

    IntroSequence(ControlsScene controlsScene, FrameSequence likeIcon, ScaledButton likeButton, FrameSequence exitIcon, ScaledButton exitButton)
    {
       owner = controlsScene;
       this.likeIcon = likeIcon;
       this.likeButton = likeButton;
       this.exitIcon = exitIcon;
       this.exitButton = exitButton;
       rotated = false;
       likeShown = false;
       exitShown = false;
    }

    @Override
    public FrameResult update(float dt) {
        FrameResult frameResult;
 
        if (!rotated)
        {
            Vector3 position = owner.scene.camera.getDirection();
            // Same heading formula as ControlsScene.update: looking along -Z gives yaw 0.
            float lon = (float) Math.atan2(-position.x, -position.z);
                
            owner.yawRotation = new Quaternion();
            owner.yawRotation = Quaternion.rotateY(owner.yawRotation, lon);
            rotated = true;
            frameResult = FrameResult.waitFor(2.5f);
        }
        else if (!likeShown)
        {
            likeIcon.play();
            likeButton.active = true;      
            likeShown = true;
            frameResult = FrameResult.waitFor(0.5f);
        }
        else if (!exitShown) {
            exitIcon.play();
            exitButton.active = true;      
            exitShown = true;
            // Open is required here because close, called in the final step, acts only from Open.
            owner.phase = ControlsScene.Phase.Open;
            frameResult = FrameResult.waitFor(0.65f);
        }
        else
        {
            owner.active = true;

            owner.close();
            // Playback is requested about 3.65 s (2.5 + 0.5 + 0.65) after the intro starts.
            owner.host.eventBus.fire(EventType.PlayMediaCommand);
            frameResult = FrameResult.stop();
        }
        return frameResult;
    }
}
