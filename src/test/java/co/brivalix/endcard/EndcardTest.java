package co.brivalix.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import co.brivalix.TestHost;
import co.brivalix.ads.AdExitReason;
import co.brivalix.ads.AdUnit;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.BrivalixService;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.render.WebViewSurface;
import co.brivalix.sdk.scene.ScenePassMaterial;
import co.brivalix.sdk.scene.SphereScene;
import math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.AdServiceStandIn;

/**
 * Against the stand-in ad service: an ad with an endcard, shown in BrivalixActivity in
 * the served scene, shows its page after the video; the page's JavaScript object reaches
 * EndcardJavascriptCallbacks (gaze target, analytics message, download later, exit); "download
 * later" posts the install notification, whose tap runs BrivalixService (store intent, tracking
 * ping, NotificationStoreVisit) and whose dismissal logs NotificationDismissed; exit ends the ad.
 * A second showing ends by the endcard's timeout. The endcard data holds a nested value.
 */
@RunWith(RobolectricTestRunner.class)
public class EndcardTest {
    private static final String PLACEMENT = "1234-5678-9012";
    /**
     * The endcard's 60 s duration outlasts the test's waits, so only Exit or the shortened timeout
     * ends it. JsonData nests an array, the nested value.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad-2001\"><InLine><AdSystem>Stand-in</AdSystem>"
            + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
            + "<Tracking event=\"pushNotificationClicked\">http://127.0.0.1:${port}/track/pushClicked</Tracking>"
            + "<Tracking event=\"pushNotificationDismissed\">http://127.0.0.1:${port}/track/pushDismissed</Tracking>"
            + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\">http://127.0.0.1:${port}/media/ad.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives><Extensions>"
            + "<Extension><BrivalixEndcard duration=\"60\"><URL>http://127.0.0.1:${port}/endcard/index.html</URL>"
            + "<JsonData>{\"Game\":\"Sample\",\"Tags\":[\"vr\"],\"Rating\":4}</JsonData></BrivalixEndcard></Extension>"
            + "<Extension><AdMetadata><UserActions><UserAction><App><Name>Sample Game</Name>"
            + "<Notification><Title>Get Sample Game</Title><Text>Install it later</Text></Notification>"
            + "<Store>cardboard</Store><AppID>com.example.game</AppID></App></UserAction></UserActions></AdMetadata></Extension>"
            + "</Extensions></InLine></Ad></VAST>";

    private volatile String adResult;
    private volatile boolean adFinished;

    @Test
    public void endcardAfterVideoCallbacksAndInstallNotification() throws Exception {
        // Robolectric's MediaPlayer plays any source as a 2 s video whose first frame shows at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 2 s video lets the endcard come up soon after the ad starts.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        Path served = TestHost.copyServed();
        Files.write(served.resolve("vast/ad.xml"), VAST.getBytes("UTF-8"));
        // Empty files at the tracking paths give the pings' GETs something to serve.
        Files.write(served.resolve("track/pushClicked"), new byte[0]);
        Files.write(served.resolve("track/pushDismissed"), new byte[0]);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, served.toFile(), new PrintStream(log, true)).start();
        String base = standIn.getBaseUrl();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestHost.initSdk(activity, base, "test-app-id");
            UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
                public void OnAdReady() { adResult = "OnAdReady"; }
                public void OnAdError(String message) { adResult = "OnAdError"; }
                public void OnAdFinished() { adFinished = true; }
                public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) { }
            });

            // The page is opened when the ad starts, and shown once the video has completed.
            BrivalixActivity ad = showAd(activity);
            AdUnit unit = adUnitOf(ad);
            ShadowWebView page = shadowOf(webViewOf(ad));
            long started = System.currentTimeMillis();
            // An offset above 0 means the video is playing; the page must already be loaded by
            // then but not yet shown.
            TestHost.waitUntil(() -> unit.getPlaylist().getPlaybackState().offsetMs > 0);
            assertEquals(base + "endcard/index.html", page.getLastLoadedUrl());
            assertFalse(page.getLastEvaluatedJavascript().contains("OnEndcardShown"));
            TestHost.waitUntil(() -> page.getLastEvaluatedJavascript().contains("OnEndcardShown"));
            // The playlist has moved past the video to index 1.
            assertEquals(1, unit.getPlaylist().getIndex());
            // The screen the video played on now samples the page's texture; the released video loader is unbound.
            ScenePassMaterial screen = (ScenePassMaterial) unit.getScene().findNode(SphereScene.class).getRenderer();
            assertSame(((AdItemWrapper) unit.getPlaylist().getCurrentItem()).getEndcard().texture, screen.getMaterial().findTextureBinding("u_tex1").texture);
            // Every texture binding of the unit must be empty once the video's loader is released.
            assertTrue(unit.getTextureUniforms().stream().allMatch(binding -> binding.texture == null));
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"EndcardShown\""));

            EndcardJavascriptCallbacks js = (EndcardJavascriptCallbacks) page.getJavascriptInterface("Endcard");
            // The page's gaze target is the one the gaze cursor finds on the scene.
            js.SetCurrentGazeTarget(true, 10, 20, 300, 60);
            assertTrue(unit.getScene().findNode(SphereScene.class).findTarget(new Vector2(0, 0)) instanceof GazeTarget);
            // The log must show the Datablobs entry's type, so nested objects in the message reach
            // analytics.
            js.SendAnalyticsMessage("{\"Event\":\"EndcardChoice\",\"Datablobs\":[{\"type\":\"Choice\",\"Option\":2}]}");
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"EndcardChoice\"") && log.toString().contains("\"type\":\"Choice\""));

            // Download later: the install notification, and the endcard closes for InstallLater.
            js.DoActionLater(0, false);
            TestHost.waitUntil(() -> log.toString().contains("\"Reason\":\"InstallLater\""));
            List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
            // Exactly one notification must be posted; a second post would fail here.
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals("Get Sample Game", notification.extras.getString(Notification.EXTRA_TITLE));

            // The tap opens the store, pings the clicked URL once and logs the visit.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Robolectric does not deliver the PendingIntent, so the service is built from its
            // saved intent and started by hand. Start ids 1 and 2 keep the two commands apart.
            Robolectric.buildService(BrivalixService.class, tap).create().startCommand(0, 1);
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"NotificationStoreVisit\""));
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.example.game", store.getDataString());
            TestHost.waitUntil(() -> log.toString().contains("GET /track/pushClicked"));
            // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
            // number of pings, which must be one.
            assertEquals(1, log.toString().split("GET /track/pushClicked", -1).length - 1);

            // The dismissal pings its URL and logs NotificationDismissed.
            Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
            Robolectric.buildService(BrivalixService.class, dismiss).create().startCommand(0, 2);
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"NotificationDismissed\"") && log.toString().contains("GET /track/pushDismissed"));

            // The page's exit closes the endcard and ends the ad (past the 2 s fade-in, real time, that would swallow its fade-out).
            TestHost.waitUntil(() -> System.currentTimeMillis() - started > 2500);
            js.Exit();
            TestHost.waitUntil(() -> adFinished);
            assertTrue(ad.isFinishing());
            assertEquals(AdExitReason.AD_FINISHED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
            TestHost.waitUntil(() -> log.toString().contains("\"Reason\":\"Exit\""));

            // The endcard's timeout, here cut to one second by the page, moves the playlist on and so ends the ad.
            adFinished = false;
            ad = showAd(activity);
            ShadowWebView second = shadowOf(webViewOf(ad));
            long startedAgain = System.currentTimeMillis();
            // The page must be shown and past the 2 s fade-in before the timeout is cut.
            TestHost.waitUntil(() -> second.getLastEvaluatedJavascript().contains("OnEndcardShown") && System.currentTimeMillis() - startedAgain > 2500);
            ((EndcardJavascriptCallbacks) second.getJavascriptInterface("Endcard")).ResetEndcardTimeoutSecs(1);
            // ResetEndcardTimeoutSecs(1) replaces the 60 s duration, so this wait ends only when
            // the timeout fires.
            TestHost.waitUntil(() -> adFinished);
            assertEquals(AdExitReason.AD_FINISHED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
            TestHost.waitUntil(() -> log.toString().contains("\"Reason\":\"Timeout\""));
        } finally {
            standIn.stop();
        }
    }

    private BrivalixActivity showAd(Activity game) throws Exception {
        adResult = null;
        BrivalixSDK.Ads.LoadAd(PLACEMENT);
        TestHost.waitUntil(() -> adResult != null);
        assertEquals("OnAdReady", adResult);
        UnityInterface.ShowAd(0, game);
        // Robolectric only records the started intent, so the ad activity is built from it and set
        // up here.
        return Robolectric.buildActivity(BrivalixActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static AdUnit adUnitOf(BrivalixActivity activity) throws Exception {
        java.lang.reflect.Field field = BrivalixActivity.class.getDeclaredField("adUnit");
        field.setAccessible(true);
        return (AdUnit) field.get(activity);
    }

    /** The endcard's web view, added to the ad activity when the ad unit starts the endcard. */
    private static WebViewSurface webViewOf(BrivalixActivity activity) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view is added only when the endcard starts, so the last child is polled until it
        // is one.
        TestHost.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof WebViewSurface);
        return (WebViewSurface) content.getChildAt(content.getChildCount() - 1);
    }
}
