package co.brivalix.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import co.brivalix.ads.AdUnit;
import co.brivalix.input.NavigationInput;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.BrivalixService;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.render.WebViewSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.AdServiceStandIn;

/**
 * J9 and J10 against the stand-in ad service: an ad with an endcard loads its page in the
 * endcard's web view, whose JavaScript object reaches EndcardJavascriptCallbacks (analytics
 * message, download later); "download later" posts the install notification, whose tap runs
 * BrivalixService (store intent, tracking ping, NotificationStoreVisit) and whose dismissal logs
 * NotificationDismissed. The endcard data holds a nested value.
 */
@RunWith(RobolectricTestRunner.class)
public class EndcardTest {
    private static final String PLACEMENT = "1234-5678-9012";
    private static final byte[] EMPTY_SCENE = {1, 0, 5, 'E', 'm', 'p', 't', 'y', 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad-2001\"><InLine><AdSystem>Stand-in</AdSystem>"
            + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
            + "<Tracking event=\"pushNotificationClicked\">http://127.0.0.1:${port}/track/pushClicked</Tracking>"
            + "<Tracking event=\"pushNotificationDismissed\">http://127.0.0.1:${port}/track/pushDismissed</Tracking>"
            + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\">http://127.0.0.1:${port}/media/ad.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives><Extensions>"
            + "<Extension><BrivalixEndcard duration=\"12\"><URL>http://127.0.0.1:${port}/endcard/index.html</URL>"
            + "<JsonData>{\"Game\":\"Sample\",\"Tags\":[\"vr\"],\"Rating\":4}</JsonData></BrivalixEndcard></Extension>"
            + "<Extension><AdMetadata><UserActions><UserAction><App><Name>Sample Game</Name>"
            + "<Notification><Title>Get Sample Game</Title><Text>Install it later</Text></Notification>"
            + "<Store>cardboard</Store><AppID>com.example.game</AppID></App></UserAction></UserActions></AdMetadata></Extension>"
            + "</Extensions></InLine></Ad></VAST>";

    private volatile String adResult;

    @Test
    public void endcardCallbacksAndInstallNotification() throws Exception {
        Path served = Files.createTempDirectory("served");
        try (Stream<Path> files = Files.walk(Paths.get("example/served"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = served.resolve(Paths.get("example/served").relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(served.resolve("vast/ad.xml"), VAST.getBytes("UTF-8"));
        Files.createDirectories(served.resolve("scene"));
        Files.write(served.resolve("scene/default.isf"), EMPTY_SCENE);
        Files.createDirectories(served.resolve("track"));
        Files.write(served.resolve("track/pushClicked"), new byte[0]);
        Files.write(served.resolve("track/pushDismissed"), new byte[0]);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, served.toFile(), new PrintStream(log, true)).start();
        String base = standIn.getBaseUrl();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            initSdk(base, activity);
            BrivalixSDK.Ads.LoadAd(PLACEMENT);
            waitUntil(() -> adResult != null);
            assertEquals("OnAdReady", adResult);

            // J9: as AdUnit.initialize does after its GL set-up, the playlist starts and the preloader
            // starts the web creative: the endcard page is loaded and shown.
            BrivalixSDK.SetAdContext(activity);
            AdUnit adUnit = new AdUnit(activity, new NavigationInput());
            adUnit.getPlaylist().start();
            adUnit.getRequest().preloader.attachAdUnit(adUnit);
            ViewGroup content = activity.findViewById(android.R.id.content);
            WebViewSurface webView = (WebViewSurface) content.getChildAt(content.getChildCount() - 1);
            ShadowWebView page = shadowOf(webView);
            assertEquals(base + "endcard/index.html", page.getLastLoadedUrl());
            waitUntil(() -> log.toString().contains("\"Event\":\"EndcardShown\""));

            EndcardJavascriptCallbacks js = (EndcardJavascriptCallbacks) page.getJavascriptInterface("Endcard");
            js.SendAnalyticsMessage("{\"Event\":\"EndcardChoice\",\"Datablobs\":[{\"type\":\"Choice\",\"Option\":2}]}");
            waitUntil(() -> log.toString().contains("\"Event\":\"EndcardChoice\"") && log.toString().contains("\"type\":\"Choice\""));

            // Download later: the install notification, and the endcard closes for InstallLater.
            js.DoActionLater(0, false);
            waitUntil(() -> log.toString().contains("\"Reason\":\"InstallLater\""));
            List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals("Get Sample Game", notification.extras.getString(Notification.EXTRA_TITLE));

            // J10: the tap opens the store, pings the clicked URL once and logs the visit.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            Robolectric.buildService(BrivalixService.class, tap).create().startCommand(0, 1);
            waitUntil(() -> log.toString().contains("\"Event\":\"NotificationStoreVisit\""));
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.example.game", store.getDataString());
            waitUntil(() -> log.toString().contains("GET /track/pushClicked"));
            assertEquals(1, log.toString().split("GET /track/pushClicked", -1).length - 1);

            // The dismissal pings its URL and logs NotificationDismissed.
            Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
            Robolectric.buildService(BrivalixService.class, dismiss).create().startCommand(0, 2);
            waitUntil(() -> log.toString().contains("\"Event\":\"NotificationDismissed\"") && log.toString().contains("GET /track/pushDismissed"));
        } finally {
            standIn.stop();
        }
    }

    private void initSdk(String base, Activity activity) throws Exception {
        File folder = new File(UnityInterface.GetBrivalixFolder(activity));
        Files.write(new File(folder, "sdkconfig.cfg").toPath(), (base + "analytics/config/\n").getBytes());
        final String[] init = {null};
        ISDKInitCallbacks callbacks = new ISDKInitCallbacks() {
            public void OnSuccess() { init[0] = "OnSuccess"; }
            public void OnFailure(String message) { init[0] = message; }
        };
        // The SDK is set up once per process; if another test did it, it starts again from this stand-in's config.
        boolean wasInit = BrivalixSDK.GetIsInit();
        BrivalixSDK.Init("test-app-id", callbacks, activity);
        if (wasInit) new Thread(() -> BrivalixSDK.Init_Background("test-app-id", callbacks)).start();
        waitUntil(() -> init[0] != null);
        assertEquals("OnSuccess", init[0]);
        UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
            public void OnAdReady() { adResult = "OnAdReady"; }
            public void OnAdError(String message) { adResult = "OnAdError"; }
            public void OnAdFinished() { }
            public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) { }
        });
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }
}
