/*
 * Forwards a like press on the controls panel to the host event bus as LikeButtonPressed with a 0f
 * argument, and reports itself finished.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.EventListener;
import co.brivalix.events.EventType;

class LikeButtonListener implements EventListener {
    final ControlsScene owner;

    @Override
    public boolean isFinished() {
        return true;
    }

    LikeButtonListener(ControlsScene controlsScene)
    {
        owner = controlsScene;
    }

    @Override
    public void onEvent(Object args[])
    {
        owner.host.eventBus.fire(EventType.LikeButtonPressed, new Object[] {0f});
    }
}
