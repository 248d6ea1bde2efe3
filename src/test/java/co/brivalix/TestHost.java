package co.brivalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.UnityInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The game's part shared by the tests that run the SDK against the stand-in ad service.
 */
public final class TestHost {
    private TestHost() {
    }

    /** A copy of the host example's served folder, for a test to change. */
    public static Path copyServed() throws Exception {
        Path from = Paths.get("example/served");
        // Each call makes a fresh temp folder, so a test's edits leave example/served and other
        // tests' copies unchanged.
        Path served = Files.createTempDirectory("served");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields a folder before its contents, so every directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = served.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        return served;
    }

    /** Points the SDK at the stand-in's config server through its own setting, the first line of sdkconfig.cfg. */
    public static void pointAt(Activity game, String base) throws Exception {
        File folder = new File(UnityInterface.GetBrivalixFolder(game));
        Files.write(new File(folder, "sdkconfig.cfg").toPath(), (base + "analytics/config/\n").getBytes("UTF-8"));
    }

    /** Points the SDK at the stand-in and initializes it for the app id, up to OnSuccess. */
    public static void initSdk(Activity game, String base, String appId) throws Exception {
        pointAt(game, base);
        // This is a one-slot array so the anonymous callbacks can write to it; null means neither
        // callback has run yet.
        final String[] init = {null};
        BrivalixSDK.Init(appId, new ISDKInitCallbacks() {
            public void OnSuccess() { init[0] = "OnSuccess"; }
            public void OnFailure(String message) { init[0] = message; }
        }, game);
        waitUntil(() -> init[0] != null);
        assertEquals("OnSuccess", init[0]);
    }

    /**
     * Runs the main looper until the condition holds, failing after 30 s. Real time keeps pace: the ad's frames
     * count it, its video counts the looper's clock.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // 16 ms is about one frame at 60 Hz. The looper's clock and real time each advance by
            // that much per pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
        // The condition is checked once more after the loop, so one met right at the deadline
        // still passes.
        assertTrue("timed out", condition.call());
    }
}
