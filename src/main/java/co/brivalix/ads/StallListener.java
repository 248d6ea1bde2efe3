package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * When playback stalls during buffering, fades the ad unit out with AD_ERROR and the message
 * "Video playback stalled".
 */
class StallListener implements EventListener {

	final AdUnit adUnit;
	final AdUnit owner;

	StallListener(AdUnit owner, AdUnit theAdUnit) {
		this.owner = owner;
		this.adUnit = theAdUnit;
	}

	@Override
	public void onEvent(Object[] args) {
		adUnit.fadeOutWithResult(AdExitReason.AD_ERROR, "Video playback stalled");
	}

	@Override
	public boolean isFinished() {
		return true;
	}
}
