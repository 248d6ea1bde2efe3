package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

/**
 * Logs a SkipButtonShown analytics event against the playlist's current VAST ad.
 */
class SkipButtonShownListener implements EventListener {

    final AdPlaylist playlist;

    SkipButtonShownListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
    	// vastAd belongs to the last VAST item made current. A wrapper item leaves it unchanged,
    	// so it still refers to the video's ad.
    	AnalyticsEvent shown = new AnalyticsEvent("SkipButtonShown", playlist.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(shown);
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
