/*
 * Preloads an ad's creatives one at a time and lets loader threads wait on them. loadFromVast and
 * loadFromAds build the creative list and one CountDownLatch per creative, opening web creatives'
 * latches at once, then start the chain at index 0; each video creative's completed event releases
 * its latch and preloads the next. The first video creative's ready or failed event sets
 * playbackReady and releases latch 0, which awaitAll waits on along with any pre-card latches.
 * After loading, attachAdUnit starts web creatives in order, advancing on each
 * OnWebCreativeFinished event.
 */
package co.brivalix.ads;

import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.events.EventType;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.VastResponse;
import co.brivalix.vast.extensions.SphericalPreCard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CreativePreloader implements Runnable {
    // The list of all ad creatives in the ad unit
    private List<AdItem> creatives;

    private List<VastAdItem> videoCreatives;
    private List<AdItemWrapper> staticCreatives;
    /**
     * One per creative in creative order; indexes match creatives only while every creative is a
     * video or web item, the only kinds that get a latch.
     */
    List<CountDownLatch> latches;
    private List<CountDownLatch> preCardLatches;
    /**
     * Set only by the first video creative's ready and failed listeners, so it stays false when
     * the first creative is a web item.
     */
    boolean playbackReady = false;
    private int completedCount = 0;
    private AdUnit adUnit;

    /**
     * Indexes the web creatives only, not the full creative list; out-of-range indexes are
     * ignored.
     */
    private void startCreative(int index, AdUnit adUnit) {
        if (index >= 0 && index < staticCreatives.size())
            staticCreatives.get(index).start(adUnit);
    }

    // Preloads creatives one after another; each finished preload starts the next
    private void preloadCreative(final AdItem creative, final int index) {
        if (creative instanceof VastAdItem) {
            VastAdItem vastCreative = (VastAdItem)creative;
            vastCreative.media.getCompletedEvent().addListener(new CreativePreloadListener(this, index));
            if (index == 0) {
                vastCreative.media.getReadyEvent().addListener(new CreativeStartListener(this));
                vastCreative.media.getFailedEvent().addListener(new CreativeEndListener(this));
            }
        }
        else if (creative instanceof AdItemWrapper) {
            // A web creative needs no wait, so later creatives start preloading before its own
            // preload call runs; a run of consecutive web items calls preload last to first.
            onCreativePreloaded(index);
        }

        creative.preload();
    }

    final void onCreativePreloaded(int finishedIndex) {
        // Counting down an open latch has no effect. With three creatives, finishing 0 preloads 1,
        // finishing 1 preloads 2, and finishing 2 logs that all 3 are preloaded.
        latches.get(finishedIndex).countDown();
        if (finishedIndex == latches.size() - 1)
            BrivalixSDK.Log.debug(String.format("All %d creatives have been preloaded", latches.size()));
        else
            preloadCreative(this.creatives.get(finishedIndex + 1), finishedIndex + 1);
    }

    private void preloadFirst() throws VASTException {
        // An empty creative list throws IndexOutOfBoundsException here rather than a
        // VASTException.
        preloadCreative(creatives.get(0), 0);
    }

    public List<AdItem> getCreatives() {
        return creatives;
    }

    public void awaitPreload(int creativeIndex) {
        if (creativeIndex < 0 || creativeIndex >= latches.size()) {
            BrivalixSDK.Log.error("Attempting to wait on non-existant preload latch #" + creativeIndex);
            return;
        }
        try {
            latches.get(creativeIndex).await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Must follow loadFromVast or loadFromAds, since startCreative reads the web creative list
     * they build.
     */
    public void attachAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
        adUnit.eventBus.addListener(EventType.OnWebCreativeFinished, new WebCreativeFinishedListener(this));
        startCreative(0, adUnit);
    }

    public void loadFromVast(VastResponse vast) throws VASTException {
        this.videoCreatives = new ArrayList<>();
        this.staticCreatives = new ArrayList<>();
        preCardLatches = new ArrayList<>();
        try {
            this.creatives = vast.getAdUnits();
        } catch (Throwable t) {
            t.printStackTrace();
            throw new VASTException("Failed to read the ad units", t);
        }
        latches = new ArrayList<>(creatives.size());

        for (int i = 0; i < creatives.size(); i++) {
            AdItem creative = creatives.get(i);
            if (creative instanceof VastAdItem) {
                VastAdItem vastCreative = (VastAdItem)creative;
                videoCreatives.add(vastCreative);
                latches.add(new CountDownLatch(1));
            }
            else if (creative instanceof AdItemWrapper) {
                AdItemWrapper web = (AdItemWrapper)creative;
                staticCreatives.add(web);
                CountDownLatch latch = new CountDownLatch(1);
                latch.countDown();
                latches.add(latch);
            }
        }

        try {
            // Pre-card lookup errors are only printed here, whereas loadFromAds turns them into a
            // VASTException.
            SphericalPreCard preCard = (SphericalPreCard) vast.findElement(SphericalPreCard.ELEMENT_NAME);

            if (preCard != null)
                preCardLatches.add(preCard.loaded);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        preloadFirst();
    }

    public void loadFromAds(List<VastAd> ads) throws VASTException {
        this.videoCreatives = new ArrayList<>();
        this.staticCreatives = new ArrayList<>();
        this.creatives = new ArrayList<>();
        preCardLatches = new ArrayList<>();
        try {
            for (VastAd vastAd : ads) {
                // Creatives of all ads are concatenated, so index 0 is the first ad's first
                // creative.
                creatives.addAll(vastAd.getCreatives());
                SphericalPreCard preCard = (SphericalPreCard) vastAd.findElement(SphericalPreCard.ELEMENT_NAME);
                if (preCard != null)
                    preCardLatches.add(preCard.loaded);
            }
        }catch (Throwable t) {
            t.printStackTrace();
            throw new VASTException("Failed to read the ad units", t);
        }

        latches = new ArrayList<>(creatives.size());

        for (int i = 0; i < creatives.size(); i++) {
            AdItem creative = creatives.get(i);
            if (creative instanceof VastAdItem) {
                VastAdItem vastCreative = (VastAdItem)creative;
                videoCreatives.add(vastCreative);
                latches.add(new CountDownLatch(1));
            }
            else if (creative instanceof AdItemWrapper) {
                AdItemWrapper web = (AdItemWrapper)creative;
                staticCreatives.add(web);
                CountDownLatch latch = new CountDownLatch(1);
                latch.countDown();
                latches.add(latch);
            }
        }

        preloadFirst();
    }

    public void awaitAll() {
        try {
            // An interrupt ends the wait silently, as if everything had loaded.
            latches.get(0).await();
            for (CountDownLatch latch : preCardLatches)
                latch.await();
        } catch (InterruptedException e) {
        }
    }

    public boolean isReady() {
        return playbackReady;
    }

    @Override
    public void run() {

    }

    /**
     * With two web creatives, attachAdUnit starts 0, the first finish starts 1, and the second
     * makes the count 2 and starts nothing.
     */
    public void onWebCreativeFinished() {
        completedCount++;
        if (completedCount != staticCreatives.size()) {
            startCreative(completedCount, adUnit);
        }
    }
}
