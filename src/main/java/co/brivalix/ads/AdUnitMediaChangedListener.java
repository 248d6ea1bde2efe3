/*
 * Passes the item carried by a MediaChanged event to the ad unit, which switches to the matching
 * stage. The playlist sends the new item as the first argument, and any other payload is ignored.
 */
package co.brivalix.ads;

import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.events.EventListener;

class AdUnitMediaChangedListener implements EventListener {
	
	final AdUnit adUnit;

	AdUnitMediaChangedListener(AdUnit theAdUnit) {
		this.adUnit = theAdUnit;
	}

	@Override
	public void onEvent(Object[] args) {
		if (args[0] instanceof AdItem) {
            adUnit.handleAdItem((AdItem) args[0]);
		}
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
