/*
 * Drives the ad lifecycle: LoadAd starts a BackgroundAdRequest thread, and ShowAd launches the ad
 * unit only once that request has reported ready. The loading and ready flags form a small state
 * machine: LoadAd sets loading, a finished preload turns it into ready, and a finished or failed
 * ad clears both. The class also keeps a per-placement history of served VAST ad IDs, which
 * findAdForPlacement passes to retried VAST fetches, and a numbered store of preloaded ad packages
 * that can each be taken once. The constructor blocks while it collects the Android advertising
 * ID, then creates the caches.
 */
package co.brivalix.ads;

import android.app.Activity;

import co.brivalix.ads.adunit.AdUnitArguments;
import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.AdViewCommand;
import co.brivalix.localstore.LocalAdCache;
import co.brivalix.localstore.VideoCache;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.events.SignalGate;
import co.brivalix.vast.VASTException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdComponent implements PreloadListener {

    private AdUnitArguments adUnitArguments;
    /**
     * The current background request. Callbacks compare against it by identity, so results from a
     * replaced request are ignored.
     */
    public BackgroundAdRequest Preload;
    /**
     * Every finishing callback clears loading and ready together, and LoadAd refuses to start
     * while loading is true.
     */
    private boolean loading = false;
    private boolean ready = false;
    private int lastResultValue;
    private AdViewResult lastAdViewResult;
    /**
     * Counts the extra attempts after the first, so fetchAdsWithRetry makes up to four calls.
     */
    private final int retryLimit = 3;

    // For data that is only collected asynchronously this stores any error so a user
    // of the client can be informed when things are initializing.
    Exception infoError = null;
    /**
     * Not null once the constructor returns, because a missing value is replaced by
     * AdInfo.nullInfo().
     */
    AdvertisingIdClient.AdInfo adInfo;

    /**
     * Relies on adInfo being non-null, which the constructor's fallback ensures.
     */
    public boolean GetTrackingInfoisLimitAdTrackingEnabled() {
        return GetTrackingInfo().isLimitAdTrackingEnabled();
    }

    public AdvertisingIdClient.AdInfo GetTrackingInfo() {
        return adInfo;
    }

    private IAdEventListener eventListener = null;
    private LocalAdCache adCache;

    public LocalAdCache GetAdCache()
    {
        return adCache;
    }

    private VideoCache videoCache;

    public VideoCache GetVideoCache() {
        return videoCache;
    }

    public AdUnitArguments GetAdUnitArguments() {
        return adUnitArguments;
    }

    // Mapping of placement IDs to lists of VAST ad IDs already served.
    private Map<String, List<String>> placementHistory;

    public AdComponent()
    {
        // The gate is shared with the advertising-ID thread, and the constructor waits on it
        // before reading adInfo.
        SignalGate startGate = new SignalGate(false,1000);
        placementHistory = new HashMap<String, List<String>>();
        preloadedPackages = new HashMap<Integer, PreloadedAdPackage>();

        Thread collectAdId = new Thread(new AdvertisingIdTask(this, startGate));
        collectAdId.start();
        try {
            // An interrupt also ends the wait, and the null check below then decides whether to
            // fall back.
            startGate.await();
        }
        catch (InterruptedException e) {
        }

        if (adInfo == null) {
            BrivalixSDK.Log.info("Failed to collect android advertising info");
            infoError = new SDKException("Get Advertising ID timed out, using null ID");
            // Fall back to a null advertising ID.
            adInfo = AdvertisingIdClient.AdInfo.nullInfo();
        } else {
            BrivalixSDK.Log.info("Android advertising ID:"+adInfo.getId());
        }

        // The caches are built only after the advertising-ID step has ended.
        videoCache = new VideoCache();
        adCache = new LocalAdCache();
    }


    public void ShowAd(Activity activity) {
        ShowAd(EAdDisplayMode.VR, activity);
    }


    /**
     * Converts an integer to a display mode. If fromIndex rejects the index, the error is logged
     * and nothing is shown.
     */
    public void ShowAd(int index, Activity activity) {
        EAdDisplayMode mode;
        try {
            mode = EAdDisplayMode.fromIndex(index);
        }
        catch (IllegalArgumentException ex)
        {
            BrivalixSDK.Log.error("Invalid AdUnit mode value");
            return;
        }
        ShowAd(mode, activity);
    }

    /**
     * Clears both flags but leaves Preload in place, so a later LoadAd can start a new request and
     * ShowAd turns away the old one.
     */
    public void StopAdFromBecomingStale() {
        ready = false;
        loading = false;
    }

    /**
     * Displays an ad for the user, if one is available.
     * If an ad is not available, this method will do nothing. You should
     * check or check on the OnAdReady callback to know when an ad is
     * available.
     */
    public void ShowAd(EAdDisplayMode adDisplayMode, Activity activity) {

        if (activity == null) {
            BrivalixSDK.Log.error("You must pass the current activity to ShowAd");
            return;
        }

        if (!BrivalixSDK.GetIsInit()) {
            BrivalixSDK.Log.error("SDK not initialized");
            return;
        }

        // Make sure the SDK has the most up-to-date activity reference.
        BrivalixSDK.SetAppContext(activity);

        // ShowAd does not clear ready. It stays true until OnAdFinished, OnAdFailedToLoad or
        // StopAdFromBecomingStale clears it.
        if (!ready) {
            BrivalixSDK.Log.info("Ad not ready");
            return;
        }

        // Preload supplies the metrics used below, so a ready flag without a request is treated as
        // not ready.
        if (Preload == null)
        {
            BrivalixSDK.Log.info("Ad not ready");
            return;
        }
        // Set up argument block for AdUnit.
        adUnitArguments = new AdUnitArguments();
        // A fresh argument block is built for each showing, so GetAdUnitArguments reflects the
        // latest ShowAd.
        adUnitArguments.displayMode = adDisplayMode;

        BrivalixSDK.GetSessionData().onAdView();
        DataBlob adViewData = new DataBlob();
        adViewData.name = "AdViewData";
        adViewData.values.put("AdDisplayMode",adDisplayMode.toString());
        BrivalixSDK.Analytics.addDataBlob(adViewData);


        co.brivalix.analytics.AnalyticsEvent adEventData = new co.brivalix.analytics.AnalyticsEvent();
        adEventData.eventName = "AdView";
        BrivalixSDK.Analytics.logEvent(adEventData);

        // Make sure we record adView in local cache.
        AdContext adContext = Preload.getMetrics();
        // The view is recorded against the preloaded request's placement and cache time, and the
        // write runs on the SDK thread rather than the caller's.
        AdViewCommand adViewRecord = new AdViewCommand(BrivalixSDK.Ads.GetAdCache());
        adViewRecord.setAdEntry(adContext.placementId, adContext.cachedAt);
        BrivalixSDK.ExecuteSDKThreadCommand(adViewRecord);

        AdUnit.releaseSceneResources();

        BrivalixSDK.GetVRPlatform().launchAdUnit(BrivalixSDK.GetAppContext());
    }

    /**
     * Reports the error the constructor stored. An SDKException is passed on as it is, and any
     * other exception is first wrapped in a new SDKException. Nothing happens when no error was
     * stored.
     */
    public void HandlePendingAdInfoError() {
        if (infoError != null) {
            if (infoError instanceof  SDKException) {
                BrivalixSDK.HandleError((SDKException)infoError);
            }
            else {
                BrivalixSDK.HandleError(new SDKException("Error fetching advertiser ID", infoError),false);
            }
        }
    }

    // A valid placement ID is three dash-separated groups of four digits.
    private boolean isValidPlacementId(String value) {
        boolean isOk = false;
        // For example, "1234-5678-9012" passes. "1234-567-89012" fails the length check, and
        // "12a4-5678-9012" fails the digit check.
        String pieces[] = value.split("-");
        if (pieces.length == 3) {
            isOk = true;
            for (int i=0;i< pieces.length; i++) {
                if (pieces[i].length() != 4) {
                    return false;
                }
                for (int p=0; p<4; p++) {
                    if (Character.isDigit(pieces[i].charAt(p)) == false) {
                        return false;
                    }
                }
            }
        }
        return isOk;
    }

    /**
     *  Starts loading an ad from the server.
     *  You should do this before you wish to show the ad, do as soon as practible
     */

    public void LoadAd(String placementID) {
        // Surrounding whitespace is removed before validation, so " 1234-5678-9012 " is accepted.
        placementID = placementID.trim();
        if (!isValidPlacementId(placementID)) {
            BrivalixSDK.Log.error("Invalid placement ID");
            return;
        }

        if (!BrivalixSDK.GetIsInit()) {
            BrivalixSDK.Log.error("SDK not initialized");
            return;
        }


        if (loading) {
            BrivalixSDK.Log.info("Ad already loading");
            return;
        }

        // Set before the thread starts, so a second LoadAd that arrives meanwhile is turned away.
        loading = true;

        // Cleared so that ConsumeLastAdViewResult does not return an earlier ad's result while
        // this load runs.
        lastAdViewResult = null;

        AdContext adContext = new AdContext(placementID);
        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
        String vastURL = config.getAdUrl();

        String sceneUrl = config.getSceneUrl();

        // Replacing Preload makes callbacks from any older request fail the identity check.
        Preload = new BackgroundAdRequest(vastURL, sceneUrl, placementID, this, adContext);
        Preload.setPriority(Thread.MIN_PRIORITY);
        Preload.start();

        // The AdAttempt event carries the same AdContext that the request received.
        co.brivalix.analytics.AnalyticsEvent eventReason = new co.brivalix.analytics.AnalyticsEvent("AdAttempt", null, adContext);

        BrivalixSDK.Analytics.logEvent(eventReason);
    }

    /**
     * Returns the stored result without clearing it. Repeated calls give the same value until
     * LoadAd or the next finished ad changes it.
     */
    public AdViewResult ConsumeLastAdViewResult() {
        return lastAdViewResult;
    }

    /**
     *  Same as ConsumeLastAdViewResult except returns the result value as a byte array.
     */
    public byte[] ConsumeLastAdViewResultAsBinary() {
        // The result is null when no result is stored; otherwise it is two bytes, so a payable
        // view with exit code 2 gives {1, 2}. The cast keeps only the low eight bits of the code,
        // so codes above 127 come out negative.
        byte buff[] = null;
        AdViewResult result = ConsumeLastAdViewResult();
        if (result != null) {
            int viewComplete = 0;
            if (result.WasPayable) viewComplete = 1;
            int reason = result.Result.code;
            buff = new byte[]{(byte)viewComplete, (byte)reason};
        }

        return buff;
    }

    /**
     * Gets the value of the last completed ad.
     */
    public int GetLastAdResultValue() {
        return lastResultValue;
    }

    /**
     * Returns true if an ad has finished loading and can be shown now.
     */
    public boolean GetIsAdReady() {
        return ready;
    }

    /**
     * This returns true if we have started loading an ad but it is not ready yet.
     * If you call LoadAd while an ad is loading, nothing will happen.
     * If GetIsAdReady and GetIsAdLoading are both false then you can call LoadAd.
     */
    public boolean GetIsAdLoading() {
        return loading;
    }

    public interface IAdEventListener {
        void OnAdFinished(AdViewResult result);
        void OnAdError(String reason);
        void OnAdReady();
    }

    public void SetAdEventListener(IAdEventListener handler) {
        eventListener = handler;
    }

    /**
     * Creates and registers an empty history list on first use, so the IDs added below persist for
     * the placement. Returns null, after reporting the error, when every fetch attempt fails.
     */
    co.brivalix.vast.VastResponse findAdForPlacement(String placementId) {
        AdContext adContext = new AdContext(placementId);

        List<String> placementAdIds = GetHistoryForPlacement(placementId);
        if (placementAdIds == null) {
            placementAdIds = new ArrayList<String>();
            placementHistory.put(placementId, placementAdIds);
        }

        co.brivalix.vast.VastResponse vastResponse;

        try {
            vastResponse = fetchAdsWithRetry(
                    BrivalixSDK.GetCurrentConfiguration().getAdUrl(),
                    placementId,
                    placementAdIds,
                    adContext,
                    retryLimit);
        } catch (VASTException e) {
            BrivalixSDK.HandleError(e);
            return null;
        }

        // IDs are appended only after a successful response, so the next request for this
        // placement passes them as already viewed.
        for (co.brivalix.vast.VastAd vastAd : vastResponse.getAds()) {
            // As we go, add the ad to the history for the entire placement.
            placementAdIds.add(vastAd.adId);
        }
        return vastResponse;
    }


    /**
     * Recursion depth equals the retry count. With retriesLeft 3, a run of failures calls fetchAds
     * at 3, 2, 1 and 0, then rethrows the last exception: four attempts in all. Only
     * VastRequestException triggers a retry; any other exception from fetchAds passes straight
     * out.
     */
    co.brivalix.vast.VastResponse fetchAdsWithRetry(
            String adUrl,
            String placement,
            List<String> alreadyViewedAdIds,
            AdContext adContext,
            int retriesLeft) throws VASTException {

        co.brivalix.vast.VastResponse response;
        try {
            response = co.brivalix.vast.VastRequester.fetchAds(adUrl, placement, alreadyViewedAdIds, adContext, null);
        } catch (co.brivalix.vast.VastRequester.VastRequestException ex) {
            if (retriesLeft <= 0) {
                throw ex;
            }
            response = fetchAdsWithRetry(
                    adUrl,
                    placement ,
                    alreadyViewedAdIds,
                    adContext,
                    retriesLeft  - 1);
        }
        return response;
    }

    // Preloaded ad packages, indexed by a running number.
    private int nextPackageId = 0;
    /**
     * Holds each package until GetPreloadedAdPackage removes it.
     */
    private Map<Integer, PreloadedAdPackage> preloadedPackages;

    /**
     * Increments before storing, so the first ID returned is 1 and each later call returns the
     * next integer.
     */
    public int AddPreloadedAdPackage(PreloadedAdPackage pap) {
        nextPackageId = (nextPackageId + 1);
        preloadedPackages.put(Integer.valueOf(nextPackageId), pap);
        return nextPackageId;
    }

    /**
     * Removes the package as it returns it, so each ID yields its package once, then null. An
     * unknown ID also gives null.
     */
    public PreloadedAdPackage GetPreloadedAdPackage(int id) {
        return preloadedPackages.remove(Integer.valueOf(id));
    }

    /**
     * Returns the stored list itself, so changes made through it alter the history. Returns null
     * if no list was ever created for the placement.
     */
    public List<String> GetHistoryForPlacement(String placementID) {
        return placementHistory.get(placementID);
    }

    public void ClearPlacementHistory() {
        placementHistory.clear();
    }

    /**
     * Empties the list in place and keeps its map entry. An unknown placement is ignored.
     */
    public void ClearPlacementHistory(String placementID) {
        List<String> placementAdIds = GetHistoryForPlacement(placementID);
        if (placementAdIds != null) {
            placementAdIds.clear();
        }
    }

    /**
     * Loads from a ready-made playlist instead of a placement. It skips placement validation and
     * logs no AdAttempt event, but follows the same init and loading checks as the placement
     * overload.
     */
    public void LoadAd(List<co.brivalix.vast.VastAd> playlist) {
        if (playlist == null) {
            BrivalixSDK.Log.error("No playlist provided, cannot load ads");
            return;
        }
        if (playlist.size() == 0) {
            BrivalixSDK.Log.error("playlist is empty, cannot load ads");
            return;
        }
        if (!BrivalixSDK.GetIsInit()) {
            BrivalixSDK.Log.error("SDK not initialized");
            return;
        }

        if (loading) {
            BrivalixSDK.Log.info("Ad already loading");
            return;
        }

        loading = true;

        lastAdViewResult = null;

        Preload = new BackgroundAdRequest(playlist, this);
        Preload.setPriority(Thread.MIN_PRIORITY);
        Preload.start();

    }

    /**
     * Queues the fetch command, which holds completeListener, on the SDK thread and returns at
     * once.
     */
    public void FetchAd(String placementId, int count, IOnFetchAdsCompleteListener completeListener) {
        FetchAdsCommand fetchOperation = new FetchAdsCommand(placementId, count, completeListener);
        BrivalixSDK.ExecuteSDKThreadCommand(fetchOperation);
    }

    @Override
    public void OnPreloadAdFinished(BackgroundAdRequest fromRequest) {
        // A finish from any request other than the current Preload is stale and is dropped.
        if (fromRequest != Preload) {
            return;
        }
        ready  = true;
        loading = false;

        // Notify the Unity interface that the ad is ready.
        BrivalixSDK.GetUnityInterface().OnAdReady();

        if (eventListener != null) {
            eventListener.OnAdReady();
        }


    }

    /**
     * State is updated before any notification, so a listener that calls ConsumeLastAdViewResult
     * or GetIsAdReady sees the finished ad. Preload is dropped, so ShowAd refuses until the next
     * load completes.
     */
    public void OnAdFinished(AdViewResult result) {
        ready = false;
        loading = false;
        Preload = null;
        lastAdViewResult = result;
        lastResultValue = result.Result.code;

        co.brivalix.analytics.AnalyticsEvent eventReason = new co.brivalix.analytics.AnalyticsEvent();
        eventReason.eventName = "AdViewFinished";
        co.brivalix.analytics.DataBlob dataReason = new co.brivalix.analytics.DataBlob();
        dataReason.name = "AdViewFinished";
        dataReason.values.put("Reason",result.Result.toString());
        if (result.Message != null) {
            dataReason.values.put("Message", result.Message);
        }
        eventReason.dataBlobs.add(dataReason);
        BrivalixSDK.Analytics.logEvent(eventReason);
        BrivalixSDK.GetUnityInterface().OnAdFinished(result);

        if (eventListener != null) {
            eventListener.OnAdFinished(ConsumeLastAdViewResult());
        }
    }

    public void OnAdFailedToLoad(BackgroundAdRequest fromRequest, VASTException e) {
        // A null request is treated as current, so a failure can be reported without a request
        // object. A stale request is ignored.
        if (fromRequest != null && fromRequest != Preload) {
            return;
        }
        BrivalixSDK.Log.error("Ad failed to load");
        ready = false;
        loading = false;
        Preload = null;

        // Notify the Unity interface of the error.
        BrivalixSDK.GetUnityInterface().OnAdError("Ad failed to load");

        if (eventListener != null) {
            eventListener.OnAdError("Ad failed to load");
        }
    }

}
