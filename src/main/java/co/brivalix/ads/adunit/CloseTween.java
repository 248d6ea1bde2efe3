/*
 * Per-frame animation that lowers the controls panel to its close rotation over
 * config.closeDuration seconds, easing orientation, alpha and scale with the owner's cosine curve.
 * Returning null keeps it running; the frame that reaches the duration snaps the panel to its
 * Closed values and returns stop.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;
import math.MathUtils;
import math.Quaternion;

class CloseTween implements FrameUpdater { 

    float elapsed;
    final ControlsScene owner;
    private Quaternion startRotation;

    CloseTween(ControlsScene controlsScene)
    {
       owner = controlsScene;
       elapsed = 0.0F;
       // The slerp starts from the orientation the panel has when the tween is created.
       startRotation = controlsScene.orientation;
    }
        private void finishClose()
        {
            owner.phase = ControlsScene.Phase.Closed;
            owner.panelScale = owner.config.closedAlpha;
            owner.orientation = owner.closeRotation;
            owner.alphaUniform.value = owner.config.closedAlpha;
        }

    @Override
    public FrameResult update(float dt) {
    	elapsed += dt;

        FrameResult frameResult;
        if(elapsed >= owner.config.closeDuration)
        {
            finishClose();
            frameResult = FrameResult.stop();
        } else
         {
         // With the default 0.75 s duration, elapsed 0.375 gives ease 0.5, so alpha is lerp(1,
         // 0.5, 0.5) = 0.75.
         float ease = owner.cosineEase(elapsed, 0.0F, 1.0F, owner.config.closeDuration);
         owner.orientation = Quaternion.slerp(startRotation, owner.closeRotation, ease);
         owner.alphaUniform.value = MathUtils.lerp(1.0F, owner.config.closedAlpha, ease);
         owner.panelScale = MathUtils.lerp(1.0F, owner.config.closedScale, ease);
            frameResult = null;
        }
        return frameResult;
    }
}
