/*
 * Loads one ad on its own low-priority thread, from one of two sources. With a request URL it
 * fetches a VAST response with retries, preloads its creatives, loads the scene file and logs
 * load-time diagnostics; with a list of ads given directly it preloads those and loads their
 * scene. Both paths block until the first creative and any pre-card latches release, run the
 * ad-cache command, set loaded and call the listener's OnPreloadAdFinished. Every failure reaches
 * BrivalixSDK.Ads.OnAdFailedToLoad, either from loadAd itself or from the catch-all handlers in
 * run.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.AdViewCommand;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.scene2.SceneFile;
import co.brivalix.events.Stopwatch;
import co.brivalix.events.VastLookup;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.VastRequester;
import co.brivalix.vast.VastResponse;
import co.brivalix.vast.extensions.BrivalixScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackgroundAdRequest extends Thread {
    private String requestUrl;
    public SceneFile sceneCache;
    private PreloadListener listener;

    private VastResponse vastResult;
    private List<VastAd> vastAds;
    private String defaultSceneUrl;
    private String placementId;
    private Boolean loaded = false;
    public CreativePreloader preloader;

    /**
     * Counts the retries actually made; logged as VASTRetries.
     */
    private int retryCount = 0;
    /**
     * Static, so each URL-based constructor call overwrites the limit for every instance with the
     * configured value.
     */
    public static int maxRetries = 3;
    /**
     * Passed into the VAST fetch and later handed to ExecuteSDKThreadCommand once media is ready.
     */
    private AdViewCommand adCache;

    private AdContext metrics;

    public BackgroundAdRequest(String requestUrl, String defaultSceneUrl, String placementId, PreloadListener listener, AdContext metrics) {
        maxRetries = BrivalixSDK.GetCurrentConfiguration().getMaxVastRetries();
        this.requestUrl = requestUrl;
        this.defaultSceneUrl = defaultSceneUrl;
        this.listener = listener;
        this.placementId = placementId;
        this.metrics = metrics;
        this.adCache = new AdViewCommand(BrivalixSDK.Ads.GetAdCache());
    }

    /**
     * This form leaves requestUrl null, so only the preloaded path in loadAd can run with it; the
     * metrics are the first ad's context.
     */
    public BackgroundAdRequest(List<VastAd> adPackage, PreloadListener listener) {
        this.vastAds = adPackage;
        this.listener = listener;
        this.defaultSceneUrl = BrivalixSDK.GetCurrentConfiguration().getSceneUrl();
        this.metrics = adPackage.get(0).getContext();
        this.metrics.adId = adPackage.get(0).adId;
        this.adCache = new AdViewCommand(BrivalixSDK.Ads.GetAdCache());
    }

    private void fetchAd(AdContext metrics) throws VASTException {
        List<String> excludeIds = new ArrayList<>();
        fetchAdWithRetry(excludeIds, maxRetries, metrics);
    }

    /**
     * Retries only on error codes 300 and 303, each time adding the failing ad's id (errorDetail,
     * else excludeId) to the shared exclude list so the next request skips it. With maxRetries 3 a
     * load makes at most four requests and retryCount ends at the retries used; any other code, or
     * running out of retries, rethrows.
     */
    private void fetchAdWithRetry(List<String> excludeAdIds, int retries, AdContext metrics) throws VASTException {
        if (excludeAdIds == null)
            excludeAdIds = new ArrayList<>();

        try {
            vastResult = VastRequester.fetchAds(this.requestUrl, placementId, excludeAdIds, metrics, adCache);
        }
        catch (VastRequester.VastRequestException ex) {
            BrivalixSDK.Log.error("No ad, reason:" + ex.errorCode);
            if ((ex.errorCode == 303 || ex.errorCode == 300) && retries > 0) {
                retries--;
                retryCount++;
                if (ex.errorDetail != null)
                    excludeAdIds.add(ex.errorDetail);
                else if (ex.excludeId != null)
                    excludeAdIds.add(ex.excludeId);
                fetchAdWithRetry(excludeAdIds, retries, metrics);
            } else
                throw ex;
        }
    }

    /**
     * Path for ads passed in directly; the scene comes from the first ad's BrivalixScene extension,
     * so an empty list fails on the get(0) lookup.
     */
    private void loadPreloadedAd() {
        try {
            preloader = new CreativePreloader();
            preloader.loadFromAds(vastAds);
            // Only the first ad's scene extension picks the scene; without one the configured
            // scene URL and the SceneCache name are used.
            BrivalixScene defaultScene = (BrivalixScene) VastLookup.lookup(vastAds.get(0), "BrivalixScene");
            String sceneUrl;
            String cacheName;
            if (defaultScene == null || defaultScene == null) {
                sceneUrl = defaultSceneUrl;
                cacheName = "SceneCache";
            } else {
                sceneUrl = defaultScene.content;
                cacheName = defaultScene.name;
            }

            // The cache file name is the scene name plus .isf, so a scene named Intro is cached as
            // Intro.isf.
            this.sceneCache = BrivalixSDK.SceneCache.loadScene(cacheName + ".isf", sceneUrl);
        } catch (VASTException e) {
            e.printStackTrace();
            BrivalixSDK.HandleError(e);
            BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
            return;
        }

        // Blocks until the first creative is ready, has failed or has finished preloading, and
        // until every pre-card latch is released.
        preloader.awaitAll();

        // isReady is only true after the first video creative's ready event, so a failed first
        // video or a leading web creative ends here.
        if (!preloader.isReady()) {
            VASTException error = new VASTException("Ad Video failed to load", null);
            BrivalixSDK.Ads.OnAdFailedToLoad(this, error);
            return;
    }

        // The preloaded path records no timers and logs no diagnostics.
        BrivalixSDK.ExecuteSDKThreadCommand(adCache);

        loaded = true;
        if (listener != null) {
            listener.OnPreloadAdFinished(this);
        }
    }

    /**
     * Returns the given list for preloaded requests; otherwise reads the fetched response, which
     * stays null until fetchAd succeeds.
     */
    public List<VastAd> getAds() {
        if (vastAds != null)
            return vastAds;
        return vastResult.getAds();
    }

    public void loadAd() {
        // Lowers the Android thread priority, apart from the Java priority that run sets.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        if (metrics != null)
            metrics.totalTimer = new Stopwatch();

        if (vastAds != null)
            loadPreloadedAd();
        else {
            try {
                // vastTimer covers the fetch, sceneTimer the scene load, and mediaTimer runs from
                // preloader start until awaitAll returns, overlapping the scene load.
                metrics.vastTimer = new Stopwatch();
                fetchAd(metrics);
                // An empty ad list throws an IndexOutOfBoundsException here, which bypasses the
                // VASTException handler and reaches the catch in run.
                metrics.adId = vastResult.getAds().get(0).adId;
                metrics.vastTimer.stop();

                metrics.mediaTimer = new Stopwatch();
                preloader = new CreativePreloader();
                preloader.loadFromVast(vastResult);

                metrics.sceneTimer = new Stopwatch();
                BrivalixScene defaultScene = vastResult.getScene();
                String sceneUrl;
                String cacheName;
                if (defaultScene == null) {
                    sceneUrl = defaultSceneUrl;
                    cacheName = "SceneCache";
                } else {
                    sceneUrl = defaultScene.content;
                    cacheName = defaultScene.name;
                }
                this.sceneCache = BrivalixSDK.SceneCache.loadScene(cacheName + ".isf", sceneUrl);
                metrics.sceneTimer.stop();
            } catch (VASTException e) {
                e.printStackTrace();
                BrivalixSDK.HandleError(e);
                BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
                return;
            }

            preloader.awaitAll();
            // On this failure mediaTimer is never stopped and no diagnostics are logged.
            if (!preloader.isReady()) {
                VASTException error = new VASTException("Ad Video failed to load", null);
                BrivalixSDK.Ads.OnAdFailedToLoad(this, error);
            } else {
                metrics.mediaTimer.stop();

                loaded = true;

                // Write the ad to cache and log the metrics
                final HashMap<String, Object> attributes;
                BrivalixSDK.ExecuteSDKThreadCommand(adCache);

                metrics.totalTimer.stop();
                attributes = new HashMap<>();
                attributes.put("LoadtimeTotal", metrics.totalTimer.elapsedMillis());
                attributes.put("LoadtimeVAST", metrics.vastTimer.elapsedMillis());
                attributes.put("LoadtimeScene", metrics.sceneTimer.elapsedMillis());
                attributes.put("LoadtimeMedia", metrics.mediaTimer.elapsedMillis());
                // WrapperDepth is the wrapper count of the first ad of the VAST response.
                attributes.put("WrapperDepth", vastResult.getFirstAdWrapperCount());
                attributes.put("VASTRetries", retryCount);
                attributes.put("WasLocalAdCacheHit", metrics.fromCache);
                attributes.put("WasLocalVASTCacheHit", metrics.loadedFromCache);
                attributes.put("LocalAdCacheSize", metrics.cacheSize);
                attributes.put("MediaSize", metrics.mediaSize);
                AnalyticsEvent analyticsEvent = new AnalyticsEvent("AdLoadDiagnostic", attributes, metrics);
                BrivalixSDK.Analytics.logEvent(analyticsEvent);

                if (listener != null) {
                    listener.OnPreloadAdFinished(this);
                }
            }
        }
    }

    public AdContext getMetrics() {
        return metrics;
    }

    public Boolean isLoaded() {
        return loaded;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // Exceptions are wrapped in an SDKException and reported, other Throwables are only
        // printed, and both report the load as failed with no error object.
        try {
            loadAd();
        } catch (Exception e) {
            BrivalixSDK.HandleError(new SDKException("Ad failed to load", e));
            BrivalixSDK.Ads.OnAdFailedToLoad(this, null);
        } catch (Throwable t) {
            t.printStackTrace();
            BrivalixSDK.Ads.OnAdFailedToLoad(this, null);
        }
    }
}
