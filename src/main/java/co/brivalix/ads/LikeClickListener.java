/*
 * Handles a like press for an ad playlist. It logs the like delay from the first argument as a
 * LikeButtonPressed analytics event, shows an end-card notification when the VAST ad carries app
 * metadata or a creative source, then dispatches adLiked and exits the ad unit with AD_LIKED.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.endcard.EndcardNotifier;
import co.brivalix.events.EventListener;
import co.brivalix.events.VastLookup;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.extensions.VastCreativeSource;
import co.brivalix.vast.extras.AppMetaData;

import java.util.HashMap;

class LikeClickListener implements EventListener {
    final AdPlaylist owner;

    @Override
    public boolean isFinished() {
        return false;
    }

    LikeClickListener(AdPlaylist playlist) {
        owner = playlist;
    }

    @Override
    public void onEvent(Object args[]) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // args[0] must be a Float; any other type throws ClassCastException before logging.
        map.put("LikeDelay", ((Float) args[0]).floatValue());
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("LikeButtonPressed", map, owner.vastAd.getContext());
        BrivalixSDK.Analytics.logEvent(analyticsEvent);
        AppMetaData appMetaData = (AppMetaData) VastLookup.lookup(owner.vastAd, AppMetaData.NAME);
        VastCreativeSource adMetadata = (VastCreativeSource) VastLookup.lookup(owner.vastAd, VastCreativeSource.ELEMENT_NAME);
        // Either lookup may be null, so the notifier can be built with one missing source; it is
        // skipped only when both are absent.
        if(appMetaData != null || adMetadata != null) {
            EndcardNotifier notifier = new EndcardNotifier(appMetaData, adMetadata, owner.getVastAd().getContext(), null);
            notifier.showNotification(0);
        }
        owner.dispatchEvent("adLiked");
        owner.adUnit.exitAdUnit(AdExitReason.AD_LIKED);
    }
}
