package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

/**
 * Logs a HeadsetRemoval analytics event in the context of the playlist's current VAST ad. It does
 * this each time the headset removal detector notifies it.
 */
class HeadsetRemovalListener implements EventListener {

	final AdUnit adUnit;
	
	HeadsetRemovalListener(AdUnit theAdUnit) {
		adUnit = theAdUnit;
	}
	
	@Override
	public void onEvent(Object[] args) {
		AnalyticsEvent headsetRemoval = new AnalyticsEvent("HeadsetRemoval", adUnit.playlist.getVastAd().getContext());
		BrivalixSDK.Analytics.logEvent(headsetRemoval);
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
