package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

/**
 * Logs a LikeButtonShown analytics event against the playlist's current VAST ad.
 */
class LikeButtonShownListener implements EventListener {

    final AdPlaylist playlist;

    LikeButtonShownListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
    	// vastAd belongs to the last VAST item made current. A wrapper item leaves it unchanged,
    	// so an endcard still reports the video's ad.
    	AnalyticsEvent shown = new AnalyticsEvent("LikeButtonShown", playlist.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(shown);
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
