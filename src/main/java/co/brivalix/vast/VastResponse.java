package co.brivalix.vast;

import co.brivalix.ads.AdContext;
import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.vast.extensions.BrivalixScene;
import co.brivalix.vast.extensions.TrackingEvent;
import co.brivalix.vast.extensions.VastElement;
import co.brivalix.vast.extras.AppMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VastResponse {
    public static final String VAST_TYPE = "VAST";
    private List<VastAd> adList;

    // BillableEvent element
    private TrackingEvent billableEvent;
    public final String placeId;

    // The AdContext this response was created for
    public final AdContext context;

    /**
     * This orders ads by ascending priority.
     */
    class AdPriorityComparator implements Comparator {
        public int compareAds(VastAd ad1, VastAd ad2) {
            return Integer.compare(ad1.priority, ad2.priority);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareAds((VastAd) o1, (VastAd) o2);
        }
    }

    private AppMetaData rootAd;

    public AppMetaData getRootAd() {
        return rootAd;
    }

    /**
     * Each ad, its InLine body and its wrappers are linked back before the billable event is
     * looked up. The first ad in list order that has one wins. A missing BillableEvent gives null,
     * while an element of another type fails the cast.
     */
    public VastResponse(List<VastAd> ads, String placeId, AdContext context) {
        adList = ads;
        this.placeId = placeId;
        this.context = context;
        for (VastAd ad:adList) {
            ad.setResponse(this);
            ad.inline.ad = ad;
            for (WrapperAd wrapper:ad.wrappers) {
                wrapper.ad = ad;
            }
        }
        billableEvent = (TrackingEvent) findElement(TrackingEvent.ELEMENT_NAME);
    }

    public VastElement findElement(String elementName) {
        for (VastAd ad : adList) {
            VastElement element = ad.findElement(elementName);
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    public TrackingEvent getBillableEvent() {
        return billableEvent;
    }

    public List<VastAd> getAds() {
        return adList;
    }

    /**
     * This returns the wrapper count of the first ad, or 0 when there are no ads or no
     * wrappers.
     */
    public int getFirstAdWrapperCount() {
        if (adList.size() > 0) {
            VastAd firstAd = adList.get(0);
            List<WrapperAd> wrappers = firstAd.wrappers;
            if (wrappers != null) {
                return wrappers.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public BrivalixScene getScene() {
        for (VastAd ad : adList) {
            BrivalixScene scene = (BrivalixScene) ad.findElement(BrivalixScene.ELEMENT_NAME);
            if (scene != null) {
                return scene;
            }
        }
        return null;
    }

    public List<AdItem> getAdUnits() {
        List<AdItem> adItems = new ArrayList<AdItem>();
        // This sorts the shared list in place by priority, so it also changes the order that
        // getAds() and findElement() see.
        Collections.sort(adList, new AdPriorityComparator());
        for (VastAd ad:adList) {
            adItems.addAll(ad.getCreatives());
        }
        return adItems;
    }
}
