package co.brivalix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import co.brivalix.ads.adunit.AdUnitState;
import co.brivalix.ads.adunit.Creative360State;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.AdServiceStandIn;

/**
 * J7 and J8 against the stand-in ad service: a loaded ad is shown in BrivalixActivity, whose
 * frames play it to the end with its tracking; a second one is skipped with the trigger while the
 * gaze rests on the skip button; a third, a 360 one, plays to the end. One test, as the SDK is
 * initialized once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private static final String PLACEMENT = "1234-5678-9012";

    private volatile String adResult;
    private volatile boolean adFinished;
    private volatile int videoMillis = 5000;

    @Test
    public void showsAnAdToTheEndAndSkipsOne() throws Exception {
        // Robolectric's MediaPlayer plays any source as a video of videoMillis whose first frame shows at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(videoMillis, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // The host example's folder, with the tracking URLs of its VAST.
        Path served = Files.createTempDirectory("served");
        try (Stream<Path> files = Files.walk(Paths.get("example/served"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = served.resolve(Paths.get("example/served").relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // A skip button over the whole screen, shown after 2 s, that the gaze alone would press only after 30 s.
        Path vast = served.resolve("vast/ad.xml");
        Files.write(vast, new String(Files.readAllBytes(vast), "UTF-8").replace("<Extensions>",
                "<Extensions><Extension type=\"SkipButton\"><SkipButton offset=\"2\" gazeSeconds=\"30\">"
                + "<Position x=\"0\" y=\"0\" width=\"1024\" height=\"512\"/></SkipButton></Extension>").getBytes("UTF-8"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, served.toFile(), new PrintStream(log, true)).start();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            initSdk(game, standIn.getBaseUrl());

            // J7: ShowAd starts the ad activity; its frames play the ad with its tracking to OnAdFinished.
            BrivalixActivity ad = showAd(game);
            waitUntil(() -> adFinished);
            assertTrue(ad.isFinishing());
            assertTrue(log.toString().contains("/track/impression"));
            assertTrue(log.toString().contains("/track/start"));
            assertTrue(log.toString().contains("/track/complete"));
            assertEquals(AdExitReason.AD_FINISHED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
            assertEquals(AdExitReason.AD_FINISHED.code, BrivalixSDK.Ads.GetLastAdResultValue());

            // J8: once skippable, the trigger on the skip button ends the ad as skipped.
            adFinished = false;
            videoMillis = 60000;
            ad = showAd(game);
            AdUnit unit = adUnitOf(ad);
            long shown = System.currentTimeMillis();
            // Skippable, and past the 2 s fade-in (real time) that would swallow the exit's fade-out.
            waitUntil(() -> unit.getPlaylist().isSkippable() && System.currentTimeMillis() - shown > 2500);
            // A few frames for the button to show and the gaze cursor to find it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ad.onCardboardTrigger();
            waitUntil(() -> adFinished);
            assertEquals(AdExitReason.AD_SKIPPED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);

            // J7, 360: an ad with a SphericalPreCard plays on the sphere, its look-down controls' intro starts
            // the video, and it plays to the end.
            adFinished = false;
            videoMillis = 5000;
            Files.write(vast, new String(Files.readAllBytes(vast), "UTF-8").replace("<Extensions>",
                    "<Extensions><Extension type=\"SphericalPreCard\"><SphericalPreCard/></Extension>").getBytes("UTF-8"));
            AdUnit unit360 = adUnitOf(showAd(game));
            waitUntil(() -> stageOf(unit360) instanceof Creative360State);
            waitUntil(() -> adFinished);
            assertEquals(AdExitReason.AD_FINISHED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
        } finally {
            standIn.stop();
        }
    }

    private BrivalixActivity showAd(Activity game) throws Exception {
        adResult = null;
        BrivalixSDK.Ads.LoadAd(PLACEMENT);
        waitUntil(() -> adResult != null);
        assertEquals("OnAdReady", adResult);
        UnityInterface.ShowAd(0, game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BrivalixActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BrivalixActivity> controller = Robolectric.buildActivity(BrivalixActivity.class, started).setup();
        return controller.get();
    }

    private static AdUnit adUnitOf(BrivalixActivity activity) throws Exception {
        java.lang.reflect.Field field = BrivalixActivity.class.getDeclaredField("adPlayer");
        field.setAccessible(true);
        return (AdUnit) field.get(activity);
    }

    private static AdUnitState stageOf(AdUnit unit) throws Exception {
        java.lang.reflect.Field field = AdUnit.class.getDeclaredField("stage");
        field.setAccessible(true);
        return (AdUnitState) field.get(unit);
    }

    private void initSdk(Activity game, String base) throws Exception {
        File folder = new File(UnityInterface.GetBrivalixFolder(game));
        Files.write(new File(folder, "sdkconfig.cfg").toPath(), (base + "analytics/config/\n").getBytes());
        final String[] init = {null};
        BrivalixSDK.Init("test-app-id", new ISDKInitCallbacks() {
            public void OnSuccess() { init[0] = "OnSuccess"; }
            public void OnFailure(String message) { init[0] = message; }
        }, game);
        waitUntil(() -> init[0] != null);
        assertEquals("OnSuccess", init[0]);
        UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
            public void OnAdReady() { adResult = "OnAdReady"; }
            public void OnAdError(String message) { adResult = "OnAdError"; }
            public void OnAdFinished() { adFinished = true; }
            public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) { }
        });
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Real time keeps pace: the frames count it, the video counts the looper's clock.
            Thread.sleep(16);
        }
        assertTrue("timed out", condition.call());
    }
}
