package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Starts the ad unit's fade-out with AD_FINISHED after the playlist has finished its last item.
 */
class PlaylistFinishedListener implements EventListener {
    final AdUnit adUnit;

    PlaylistFinishedListener(AdUnit adUnit) {
        super();
        this.adUnit = adUnit;
    }

    @Override
    public void onEvent(Object[] args) {
		adUnit.exitAdUnit(AdExitReason.AD_FINISHED);
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
