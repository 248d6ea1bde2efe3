package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

import java.util.Map;

/**
 * Records an "EndcardShown" analytics event and notifies the playlist; it never finishes on its
 * own.
 */
class EndcardShownListener implements EventListener {
    final AdPlaylist owner;

    @Override
    public boolean isFinished() {
        return false;
    }

    EndcardShownListener(AdPlaylist adplaylist) {
        owner = adplaylist;
    }
    @Override
    public void onEvent(Object aobj[]) {
        // The first event argument must be a Map; it becomes the analytics payload unchanged.
        Map map = (Map)aobj[0];
        AnalyticsEvent analyticsevent = new AnalyticsEvent("EndcardShown", map, owner.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(analyticsevent);
        owner.dispatchEvent("endcardShown");
    }
}
