/*
 * Forwards a skip press on the controls panel to the host event bus as SkipButtonPressed with a 0f
 * argument, and reports itself finished.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.EventListener;
import co.brivalix.events.EventType;

class SkipButtonListener implements EventListener {
    final ControlsScene owner;

    @Override
    public boolean isFinished() {
        return true;
    }

    SkipButtonListener(ControlsScene controlsScene)
    {
        owner = controlsScene;
    }

    @Override
    public void onEvent(Object args[])
    {
        owner.host.eventBus.fire(EventType.SkipButtonPressed, new Object[] { 0f});
    }
}
