/*
 * Logs an EndcardShown analytics event built from the first event argument and the playlist ad's
 * context, then has the owning playlist dispatch endcardShown.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

import java.util.Map;

class EndcardShownListener implements EventListener {
    final AdPlaylist owner;

    @Override
    public boolean isFinished() {
        return false;
    }

    EndcardShownListener(AdPlaylist playlist) {
        owner = playlist;
    }
    @Override
    public void onEvent(Object args[]) {
        // The first argument must be a Map: any other type throws ClassCastException, and an empty
        // array throws before anything is logged.
        Map shownParams = (Map)args[0];
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("EndcardShown", shownParams, owner.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(analyticsEvent);
        owner.dispatchEvent("endcardShown");
    }
}
