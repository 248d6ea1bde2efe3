package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

import java.util.HashMap;

/**
 * Handles a skip press. It logs analytics with the skip delay, starts the fade-out with
 * AD_SKIPPED, and then tracks adSkipped.
 */
class SkipButtonPressedListener implements EventListener {
    final AdPlaylist playlist;
    SkipButtonPressedListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // args[0] must be a boxed Float; the cast unboxes it.
        float skipDelay = (float) args[0];
        params.put("SkipDelay", skipDelay);
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("SkipButtonPressed", params, playlist.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(analyticsEvent);
    	this.playlist.adUnit.exitAdUnit(AdExitReason.AD_SKIPPED);
    	// exitAdUnit only starts a fade, so the playlist is still in place when adSkipped is
    	// tracked.
    	this.playlist.dispatchEvent("adSkipped");
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
