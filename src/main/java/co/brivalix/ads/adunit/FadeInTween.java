/*
 * Linear fade-in for the controls panel: the shader alpha rises from 0 to 1 over three seconds,
 * then the tween stops. For example, after 1.5 seconds the alpha is 0.5.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;

class FadeInTween implements FrameUpdater { 

    float elapsed;
    final ControlsScene owner;

    FadeInTween(ControlsScene controlsScene)
    {
       owner = controlsScene;
       elapsed = 0.0F;
    }

    @Override
    public FrameResult update(float dt) {
    	elapsed += dt;
        float f = elapsed / 3F;

        FrameResult frameResult;
        // Elapsed time can overshoot, so the last frame sets exactly 1.
        if(elapsed >= 3F)
        {
            owner.alphaUniform.value = 1.0f;
            frameResult = FrameResult.stop();
        } else
         {

         owner.alphaUniform.value = f;
         frameResult = null;
        }
        return frameResult;
    }
}
