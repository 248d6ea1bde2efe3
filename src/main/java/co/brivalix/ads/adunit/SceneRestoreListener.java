package co.brivalix.ads.adunit;

import co.brivalix.events.EventListener;
import co.brivalix.sdk.render.Scene;

import java.util.List;

/**
 * On overlay start, hides every scene node except the given ones; isFinished is true, so it acts
 * once.
 */
class SceneRestoreListener implements EventListener {
    final Creative360State owner;
    final Scene scene;
    final List excluded;

    @Override
    public boolean isFinished() {
        return true;
    }

    SceneRestoreListener(Creative360State creative360state, Scene scene1, List list)
    {
        owner = creative360state;
        scene = scene1;
        excluded = list;

    }
    @Override
    public void onEvent(Object aobj[]) {
        owner.setEnabledExcept(scene, excluded, false); 
    }
}
