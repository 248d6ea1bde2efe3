/*
 * Runs on the SDK thread, gathers ads for one placement and hands the whole list to the listener
 * in one call.
 */
package co.brivalix.ads;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdkthread.SDKThreadCommand;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.VastResponse;

import java.util.ArrayList;
import java.util.List;

public class FetchAdsCommand implements SDKThreadCommand {
	private String placement;
	private int count;
	private IOnFetchAdsCompleteListener listener;
	
	public FetchAdsCommand(String placementId, int count, IOnFetchAdsCompleteListener listener) {
		this.placement = placementId;
		this.count = count;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		try {
			List<VastAd> ads = new ArrayList<VastAd>();
			// Asks for a response count times, and each response can add several ads. For example,
			// count 2 with two ads per response gives four ads, and null responses add none.
			for(int i = 0; i < count; ++i) {
				VastResponse response = BrivalixSDK.Ads.findAdForPlacement(placement);
				if (response != null) {
					ads.addAll(response.getAds());
				}
			}
			
			if (listener != null) {
				listener.OnFetchAdsComplete(ads);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (listener != null) {
				listener.OnFetchAdsComplete(new ArrayList<VastAd>());
			}
		}
	}
}
