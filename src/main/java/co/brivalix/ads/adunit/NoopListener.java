/*
 * Listener that ignores every event and never reports itself finished; Creative360State attaches
 * it to the overlay's end event.
 */
package co.brivalix.ads.adunit;

import co.brivalix.events.EventListener;

class NoopListener implements EventListener {
    final Creative360State owner;

    @Override
    public boolean isFinished() {
        return false;
    }


    NoopListener(Creative360State state)
    {
        owner = state;

    }
    @Override
    public void onEvent(Object args[]) {

    }
}
