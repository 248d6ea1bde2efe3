/*
 * Reverse of CloseTween: over config.closeDuration seconds it eases the panel from the close
 * rotation to the open rotation while alpha and scale grow from their closed values back to 1.
 * Each frame returns null to continue, and the frame that reaches the duration snaps the panel to
 * its Open values and stops.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;
import math.MathUtils;
import math.Quaternion;

class OpenTween implements FrameUpdater { 

    float elapsed;
    final ControlsScene owner;

    OpenTween(ControlsScene controlsScene)
    {
       owner = controlsScene;
       elapsed = 0.0F;
    }

        private void finishOpen()
        {
            owner.phase = ControlsScene.Phase.Open;
            owner.alphaUniform.value = 1.0F;
            owner.panelScale = 1.0f;
             owner.orientation = owner.openRotation;
        }

    @Override
    public FrameResult update(float dt) {
    	elapsed += dt;

        FrameResult frameResult;
        if(elapsed >= owner.config.closeDuration)
        {
            finishOpen();
            frameResult = FrameResult.stop();
        } else
         {
         float ease = owner.cosineEase(elapsed, 0.0F, 1.0F, owner.config.closeDuration);
         // Opening always starts from closeRotation rather than the current orientation; at
         // elapsed 0.375 of 0.75 the scale is lerp(0.5, 1, 0.5) = 0.75.
         owner.orientation = Quaternion.slerp(owner.closeRotation, owner.openRotation, ease);
         owner.alphaUniform.value = MathUtils.lerp(owner.config.closedAlpha, 1.0f, ease);
         owner.panelScale = MathUtils.lerp(owner.config.closedScale, 1.0f, ease);

            frameResult = null;
        }
        return frameResult;
    }
}
