package co.brivalix.ads.adunit.items;

import co.brivalix.ads.AdUnit;
import co.brivalix.endcard.Endcard;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.EndcardData;
import co.brivalix.vast.extensions.VastCreativeSource;
import co.brivalix.vast.extras.AppMetaData;

/**
 * A web creative: the ad's endcard page (its BrivalixEndcard extension), shown on the screen the
 * video before it played on.
 */
public class AdItemWrapper extends AdItem {
    private final VastAd vastAd;
    private final EndcardData endcardData;
    /**
     * Null until start runs, so getEndcard returns null before then.
     */
    private Endcard endcard;

    public AdItemWrapper(VastAd vastAd, EndcardData endcardData) {
        this.vastAd = vastAd;
        this.endcardData = endcardData;
    }

    /**
     * Builds the endcard in the ad unit's activity and opens its page; it is shown when this item
     * becomes current.
     */
    public void start(AdUnit adUnit) {
        endcard = new Endcard(adUnit, adUnit.getActivity(), endcardData,
                (AppMetaData) vastAd.findElement(AppMetaData.NAME),
                (VastCreativeSource) vastAd.findElement(VastCreativeSource.ELEMENT_NAME), null);
        endcard.open(adUnit, vastAd);
    }

    public Endcard getEndcard() {
        return endcard;
    }

    /**
     * Nothing to fetch ahead: the page is loaded by the web view when the ad unit starts it.
     */
    @Override
    public void preload() {
    }

    /**
     * Always fully loaded, since preload fetches nothing. A buffer check never waits on this item.
     */
    @Override
    public float getBufferProgress() {
        return 1f;
    }
}
