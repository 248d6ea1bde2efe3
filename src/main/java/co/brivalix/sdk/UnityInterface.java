/*
 * Connects the game side to the SDK: static methods forward game calls to BrivalixSDK's ads and
 * analytics, while instance methods relay ad notices back through an IUnityCallbacks object. The
 * constructor stores the newest object as the shared instance, so one must be constructed before
 * SetUnityCallbacks runs. The frame-time monitor exists only after SetUnityCallbacks.
 */
package co.brivalix.sdk;

import android.app.Activity;

import co.brivalix.ads.AdViewResult;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.ComfortEvent;
import co.brivalix.analytics.HmdRemovalEvent;
import co.brivalix.analytics.PerformanceMonitor;
import co.brivalix.analytics.SessionData;
import co.brivalix.localstore.CacheLocation;

public class UnityInterface {
    private IUnityCallbacks unityCallbacks;
    private static UnityInterface instance;
    static private PerformanceMonitor performanceMonitor;

    public UnityInterface() {
        instance = this;
    }

    /**
     * Replaces the callback target and creates a new PerformanceMonitor, replacing any earlier
     * one.
     */
    public static void SetUnityCallbacks(IUnityCallbacks callbacks) {
        instance.unityCallbacks = callbacks;

        performanceMonitor = new PerformanceMonitor();
    }


    public static String GetBrivalixFolder(Activity currentActivity) {
        CacheLocation.init(currentActivity);


        return CacheLocation.getCacheDirPath();
    }


    /**
     * Starts from "{}" and replaces it only with a non-null app-channel string, so callers never
     * receive null, even when there is no current configuration.
     */
    public static String GetAppSpecficConfig()
    {
        String data = "{}";

        SDKConfig cfg = BrivalixSDK.GetCurrentConfiguration();


        if(cfg != null)
        {
            String tmp = cfg.getAppChannelJson();

            if(tmp != null)
                data = tmp;

        }

        return data;
    }



    static public void ShowAd(int adSlot, Activity currentActivity) {
        BrivalixSDK.Ads.ShowAd(adSlot, currentActivity);
    }

    static public void SubmitComfortRating(int rating, String comment) {
        BrivalixSDK.Analytics.logEvent(new ComfortEvent(rating, comment));
    }

    static public void SubmitGameState(String key, int value) {
        BrivalixSDK.Analytics.setBlobValue("GameState", key, value);
    }

    static public void SubmitGameState(String key, String value) {
        BrivalixSDK.Analytics.setBlobValue("GameState", key, value);
    }

    static public void SubmitGameState(String key, boolean value) {
        BrivalixSDK.Analytics.setBlobValue("GameState", key, value);
    }

    static public void SubmitGameState(String key, float value) {
        BrivalixSDK.Analytics.setBlobValue("GameState", key, value);
    }

    static public void SubmitGameState(String key, double value) {
        // Narrowed to float, so 3.14159265358 arrives as 3.1415927.
        BrivalixSDK.Analytics.setBlobValue("GameState", key, (float)value);
    }

    static public void OnHMDRemoval() {
        BrivalixSDK.Analytics.logEvent(new HmdRemovalEvent());
    }

    static public void OnHMDRemoval(float duration, float confidence, float score) {
        BrivalixSDK.Analytics.logEvent(new HmdRemovalEvent(duration, confidence, score));
    }

    /**
     * Frames reported before SetUnityCallbacks are dropped because the monitor is still null.
     */
    static public void SubmitPerformanceData(float[] times, int size) {
       if(performanceMonitor!=null)
        performanceMonitor.onFrameTimes(times, size);
    }

    /**
     * Ends the session data first, then logs an event named "SessionEnd".
     */
    static public void OnQuit()
    {
        SessionData sData = BrivalixSDK.GetSessionData();

        sData.endSession();


        //And Send Session end event
        AnalyticsEvent sEvent = new AnalyticsEvent();
        sEvent.eventName = "SessionEnd";
        BrivalixSDK.Analytics.logEvent(sEvent);



    }

    /**
     * Each relay below does nothing while no callbacks are set.
     */
    public void OnAdReady() {
        if(unityCallbacks!=null)
            unityCallbacks.OnAdReady();
    }


    public void OnAdThumbnailReady(int slot,String url) {
        if(unityCallbacks!=null)
            unityCallbacks.OnAdThumbnailReady(slot,url);
    }



    public void OnAdError(String message) {
        if(unityCallbacks!=null)
            unityCallbacks.OnAdError(message);
    }
    /**
     * The result is not passed on, because the callback takes no arguments.
     */
    public void OnAdFinished(AdViewResult result) {
        if(unityCallbacks!=null)
            unityCallbacks.OnAdFinished();
    }





}
