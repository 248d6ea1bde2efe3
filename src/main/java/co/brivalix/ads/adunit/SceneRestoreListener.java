/*
 * Listener that reports itself finished and, when fired, hides every scene node not in the
 * excluded list through the state's setEnabledExcept with false. Creative360State attaches it to
 * the overlay's start event.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.EventListener;
import co.brivalix.sdk.render.Scene;

import java.util.List;

class SceneRestoreListener implements EventListener {
    final Creative360State owner;
    final Scene scene;
    final List excluded;

    @Override
    public boolean isFinished() {
        return true;
    }

    SceneRestoreListener(Creative360State state, Scene scene, List excluded)
    {
        owner = state;
        this.scene = scene;
        this.excluded = excluded;

    }
    @Override
    public void onEvent(Object args[]) {
        owner.setEnabledExcept(scene, excluded, false); 
    }
}
