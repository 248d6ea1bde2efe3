/*
 * Logs an EndcardClosed analytics event each time the end card closes, with the event's parameters
 * and the playlist ad's context.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.events.EventListener;

import java.util.Map;

class EndcardClosedListener implements EventListener {
    final AdPlaylist owner;

    EndcardClosedListener(AdPlaylist owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Object[] args) {
        // The close parameters must be the first argument; a non-Map value throws
        // ClassCastException.
        Map<String, Object> closeParams = (Map<String, Object>)args[0];
        AnalyticsEvent close = new AnalyticsEvent("EndcardClosed", closeParams, owner.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(close);
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
