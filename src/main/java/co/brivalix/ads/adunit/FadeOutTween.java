/*
 * Fades the controls panel alpha linearly from 1 to 0 over one second, using the remaining time as
 * the alpha, then removes the panel node from its scene and stops.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;

class FadeOutTween implements FrameUpdater {

    float remaining;
    final ControlsScene owner;

    FadeOutTween(ControlsScene controlsScene)
    {
       owner = controlsScene;
       remaining = 1.0F;
    }

    @Override
    public FrameResult update(float dt)
    {
       remaining = remaining - dt;
       // Overshoot is absorbed: remaining -0.02 still sets the alpha to exactly 0 before removal.
       if(remaining <= 0.0F)
       {
          owner.alphaUniform.value = 0.0F;
          owner.scene.removeNode(owner);
          return FrameResult.stop();
       }
       owner.alphaUniform.value = remaining;
       return null;
    }
}
