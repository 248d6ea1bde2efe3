package co.brivalix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import co.brivalix.TestHost;
import co.brivalix.ads.adunit.ControlsScene;
import co.brivalix.ads.adunit.Creative360State;
import co.brivalix.events.EventListener;
import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.scene.Video360Scene;
import co.brivalix.sdk.scene2.SceneFileTest;
import co.brivalix.sdk.uniform.FloatUniform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import standin.AdServiceStandIn;

/**
 * Against the stand-in ad service: a loaded ad is shown in BrivalixActivity, whose
 * frames play it to the end with its tracking and billable event; a second one is liked with a
 * gamepad key, and a third skipped with the trigger, while the gaze rests on the button; a fourth,
 * a 360 one, plays to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private static final String PLACEMENT = "1234-5678-9012";

    private volatile String adResult;
    private volatile boolean adFinished;
    /**
     * The media info provider reads this for each new source, so changing it between ads sets the
     * next video's length.
     */
    private volatile int videoMillis = 5000;

    @Test
    public void showsAnAdToTheEndLikesOneAndSkipsOne() throws Exception {
        // Robolectric's MediaPlayer plays any source as a video of videoMillis whose first frame shows at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(videoMillis, 0);
            // Rendering starts at 1 ms, so the first frame shows without any real waiting.
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // The host example's folder, with the tracking URLs of its VAST.
        Path served = TestHost.copyServed();
        Path vast = served.resolve("vast/ad.xml");
        String servedVast = new String(Files.readAllBytes(vast), "UTF-8");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, served.toFile(), new PrintStream(log, true)).start();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            TestHost.initSdk(game, standIn.getBaseUrl(), "test-app-id");
            UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
                public void OnAdReady() { adResult = "OnAdReady"; }
                public void OnAdError(String message) { adResult = "OnAdError"; }
                public void OnAdFinished() { adFinished = true; }
                public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) { }
            });

            // ShowAd starts the ad activity; its frames play the ad with its tracking to OnAdFinished. Half way
            // through, the billable event pings its URL and posts its billing data to analytics: the view is payable.
            BrivalixActivity ad = showAd(game);
            TestHost.waitUntil(() -> adFinished);
            assertTrue(ad.isFinishing());
            assertTrue(log.toString().contains("/track/impression"));
            assertTrue(log.toString().contains("/track/start"));
            assertTrue(log.toString().contains("/track/complete"));
            assertTrue(log.toString().contains("/track/billable"));
            // The query must match exactly, so the billing data posted to analytics is checked
            // along with its ping.
            assertTrue(log.toString().contains("POST /analytics/signal/vrsdk?ic=1&ie=0&data=sample&iv=v1"));
            AdViewResult result = BrivalixSDK.Ads.ConsumeLastAdViewResult();
            assertEquals(AdExitReason.AD_FINISHED, result.Result);
            assertTrue(result.WasPayable);
            // The result value is still readable after ConsumeLastAdViewResult and equals the exit
            // reason's code.
            assertEquals(AdExitReason.AD_FINISHED.code, BrivalixSDK.Ads.GetLastAdResultValue());

            // Buttons over the whole screen, shown after 2 s, that the gaze alone would press only later.
            videoMillis = 60000;
            // A gamepad key on the like button ends the ad as liked, with its tracking.
            Files.write(vast, servedVast.replace("<Extensions>", "<Extensions><Extension type=\"LikeButton\">"
                    + "<LikeButton offset=\"2\"><Position x=\"0\" y=\"0\" width=\"1024\" height=\"512\"/></LikeButton></Extension>")
                    .replace("</TrackingEvents>", "<Tracking event=\"adLiked\">http://127.0.0.1:${port}/track/liked</Tracking></TrackingEvents>")
                    .getBytes("UTF-8"));
            BrivalixActivity liked = showAd(game);
            pressOnceShown(liked, () -> liked.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
            assertEquals(AdExitReason.AD_LIKED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
            assertTrue(log.toString().contains("/track/liked"));

            // The trigger on the skip button ends the ad as skipped, before its billable event: not payable.
            Files.write(vast, servedVast.replace("<Extensions>", "<Extensions><Extension type=\"SkipButton\">"
                    + "<SkipButton offset=\"2\" gazeSeconds=\"30\"><Position x=\"0\" y=\"0\" width=\"1024\" height=\"512\"/></SkipButton></Extension>")
                    .getBytes("UTF-8"));
            // The edit is built from servedVast again, so this ad has the skip button and neither
            // the like button nor its adLiked tracking.
            BrivalixActivity skipped = showAd(game);
            // gazeSeconds is 30, well past the 2.5 s wait, so the trigger and not the gaze ends
            // this ad.
            pressOnceShown(skipped, skipped::onCardboardTrigger);
            result = BrivalixSDK.Ads.ConsumeLastAdViewResult();
            assertEquals(AdExitReason.AD_SKIPPED, result.Result);
            assertFalse(result.WasPayable);

            // A 360 ad with a SphericalPreCard plays on the sphere, its look-down controls' intro starts
            // the video, and it plays to the end.
            videoMillis = 5000;
            // This reads the current file, which still holds the skip button, and adds the
            // SphericalPreCard to it.
            Files.write(vast, new String(Files.readAllBytes(vast), "UTF-8").replace("<Extensions>",
                    "<Extensions><Extension type=\"SphericalPreCard\"><SphericalPreCard/></Extension>").getBytes("UTF-8"));
            AdUnit unit360 = (AdUnit) field(showAd(game), "adUnit");
            // The private stage field is polled until it reaches the 360 state; that state is then
            // kept for its controls.
            TestHost.waitUntil(() -> field(unit360, "stage") instanceof Creative360State);
            Object state360 = field(unit360, "stage");
            TestHost.waitUntil(() -> adFinished);
            assertEquals(AdExitReason.AD_FINISHED, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);

            // A fade-out begun while the sphere still fades in ends all the same.
            Video360Scene sphere = new Video360Scene(unit360);
            final boolean[] ended = {false};
            sphere.onEnd.addListener(new EventListener() {
                public void onEvent(Object[] args) { ended[0] = true; }
                public boolean isFinished() { return true; }
            });
            sphere.update(4.1f);
            sphere.update(1f);
            sphere.beginFadeOut();
            // Three 1 s updates after beginFadeOut must be enough for onEnd to fire.
            for (int i = 0; i < 3; i++) sphere.update(1f);
            assertTrue(ended[0]);
            // The 360 controls' fade-out ends after its second, at alpha 0.
            Object controls = field(state360, "controls");
            // FadeOutTween is not public, so its constructor is reached by reflection.
            Constructor<?> fadeOut = Class.forName("co.brivalix.ads.adunit.FadeOutTween").getDeclaredConstructor(ControlsScene.class);
            fadeOut.setAccessible(true);
            FrameUpdater tween = (FrameUpdater) fadeOut.newInstance(controls);
            // A single 1.5 s step overshoots the one-second fade, so it stops on its first frame
            // and alpha must be exactly 0, not below.
            assertEquals(FrameResult.FrameAction.Stop, tween.update(1.5f).action);
            assertEquals(0f, ((FloatUniform) field(controls, "alphaUniform")).value, 0f);

            // A scene with no screen to play on ends the ad with an error.
            Thread.sleep(1100);
            Files.write(served.resolve("scene/default.isf"), sceneWithoutScreen());
            showAd(game);
            TestHost.waitUntil(() -> adFinished);
            assertEquals(AdExitReason.AD_ERROR, BrivalixSDK.Ads.ConsumeLastAdViewResult().Result);
        } finally {
            standIn.stop();
        }
    }

    private BrivalixActivity showAd(Activity game) throws Exception {
        adResult = null;
        adFinished = false;
        BrivalixSDK.Ads.LoadAd(PLACEMENT);
        TestHost.waitUntil(() -> adResult != null);
        assertEquals("OnAdReady", adResult);
        UnityInterface.ShowAd(0, game);
        // Robolectric only records the started intent, so the test builds BrivalixActivity from it
        // itself.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BrivalixActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the ad unit exists when the activity is
        // returned.
        ActivityController<BrivalixActivity> controller = Robolectric.buildActivity(BrivalixActivity.class, started).setup();
        return controller.get();
    }

    /** Presses the ad's button once it shows at 2 s and the gaze rests on it, and waits for the ad to end. */
    private void pressOnceShown(BrivalixActivity ad, Runnable press) throws Exception {
        AdUnit unit = (AdUnit) field(ad, "adUnit");
        // The 2500 ms wait below counts from this real time.
        long shown = System.currentTimeMillis();
        // Shown (the ad is skippable at 2 s), and past the 2 s fade-in (real time) that would swallow the exit's fade-out.
        TestHost.waitUntil(() -> unit.getPlaylist().isSkippable() && System.currentTimeMillis() - shown > 2500);
        // A few frames for the button to show and the gaze cursor to find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        press.run();
        // The press itself ends the ad, before the gaze alone would.
        assertNotNull(field(unit, "exitResult"));
        TestHost.waitUntil(() -> adFinished);
    }

    /** A version 1 scene file holding only the theater camera. */
    private static byte[] sceneWithoutScreen() {
        return new SceneFileTest.Out().sh(1).s("Theater").by(0).i(2, 2, 1).s("Theater").i(2).s("TheaterDescription")
                .f(0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 1, -4).i(0).get();
    }

    /** A private field of the SDK, read as the game cannot. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
