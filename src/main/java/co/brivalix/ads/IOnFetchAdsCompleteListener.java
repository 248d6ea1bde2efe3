/*
 * Callback that receives the list of ads once a fetch completes.
 */
package co.brivalix.ads;

import co.brivalix.vast.VastAd;

import java.util.List;

public interface IOnFetchAdsCompleteListener {
    void OnFetchAdsComplete(List<VastAd> ads);
}
