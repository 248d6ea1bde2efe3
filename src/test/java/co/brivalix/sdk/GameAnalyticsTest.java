/*
 * Runs the SDK against an AdServiceStandIn that serves an analytics config and an empty resource
 * zip, and logs every request into one shared buffer. setUp writes CONFIG under the app's id and
 * resets BrivalixSDK's private initialized flag by reflection so initSdk runs again. It then waits
 * for the SessionStart post. Each test triggers UnityInterface or BrivalixSDK calls and reads the
 * result back through two helpers. post finds the logged POST carrying an event name and parses
 * its body, and blob picks one data blob out of that body by its type.
 */
package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.brivalix.TestHost;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.errorhandling.ErrorReceiver;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.vast.VASTException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import standin.AdServiceStandIn;

/**
 * Game analytics and error reports from UnityInterface and BrivalixSDK reach the stand-in's
 * analytics endpoint with the blobs the served config names; a disabled event is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {
    /**
     * Each event lists the data blobs to attach; Muted sets Enabled as a JSON false where the
     * others use the string True, and the analytics URL's query is what post later requires on the
     * request line.
     */
    private static final String CONFIG = "{\"SDKConfig\":{"
            + "\"AdChannel\":{\"URL\":\"http://127.0.0.1:${port}/vast\"},"
            + "\"AnalyticsChannel\":{\"URL\":\"http://127.0.0.1:${port}/analytics?ic=1&ie=0\",\"Events\":["
            + "{\"Name\":\"SessionStart\",\"Enabled\":\"True\",\"Data Blobs\":[\"Device\"]},"
            + "{\"Name\":\"SessionEnd\",\"Enabled\":\"True\",\"Data Blobs\":[\"SessionData\"]},"
            + "{\"Name\":\"ComfortWidget\",\"Enabled\":\"True\",\"Data Blobs\":[\"ComfortData\",\"PerformanceData\",\"GameState\"]},"
            + "{\"Name\":\"HMDRemoval\",\"Enabled\":\"True\",\"Data Blobs\":[\"ComfortData\",\"HMDRemoval\"]},"
            + "{\"Name\":\"Error\",\"Enabled\":\"True\",\"Data Blobs\":[\"ErrorEventData\",\"GameState\"]},"
            + "{\"Name\":\"Muted\",\"Enabled\":false,\"Data Blobs\":[]}]},"
            + "\"ValidFor\":\"00:15:00\",\"SceneURL\":\"http://127.0.0.1:${port}/scene.isf\","
            + "\"GlobalResourceURL\":\"http://127.0.0.1:${port}/res.zip\",\"Use Compression\":true}}";

    /**
     * The server's PrintStream writes here with autoflush; post splits this text into one piece
     * per request.
     */
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    private AdServiceStandIn standIn;
    /**
     * OnAdError writes this on whatever thread calls it while the test thread reads it, hence
     * volatile; it stays null until a VAST error reaches the game.
     */
    private volatile String adError;

    @Before
    public void setUp() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        // The file name matches the app id "app-1" given to initSdk below.
        new File(served, "analytics/config").mkdirs();
        Files.write(new File(served, "analytics/config/app-1").toPath(), CONFIG.getBytes("UTF-8"));
        // An empty zip is written as res.zip, the file the config's GlobalResourceURL names.
        new ZipOutputStream(new FileOutputStream(new File(served, "res.zip"))).close();
        standIn = new AdServiceStandIn(0, served, new PrintStream(requests, true)).start();

        // Each test starts the SDK anew, against its own stand-in.
        Field initialized = BrivalixSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // initialized is a static field, hence the null target object.
        initialized.set(null, false);
        TestHost.initSdk(Robolectric.buildActivity(Activity.class).setup().get(), standIn.getBaseUrl(), "app-1");
        // Blocks until SessionStart is logged, so each test begins after the session's first event
        // has reached the server.
        post("SessionStart");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void unityCallsPostEventsWithTheirBlobs() throws Exception {
        // Callbacks are set first so that OnAdError can record into adError.
        UnityInterface.SetUnityCallbacks(callbacks());
        UnityInterface.SubmitGameState("level", 3);
        UnityInterface.SubmitGameState("boss", "dragon");
        // Only the first two frame times are valid; the rest are stale.
        UnityInterface.SubmitPerformanceData(new float[] {0.5f, 0.6f, 0.2f, 0.9f}, 2);
        UnityInterface.SubmitComfortRating(4, "fine");

        // Rating 4 and comment "fine" come from SubmitComfortRating; GameState holds both
        // submitted keys with their own types, the int 3 and the string "dragon".
        JSONObject comfort = post("ComfortWidget");
        assertEquals("app-1", comfort.getString("AppID"));
        assertEquals(4, blob(comfort, "ComfortData").getInt("Rating"));
        assertEquals("fine", blob(comfort, "ComfortData").getString("Comment"));
        assertEquals(3, blob(comfort, "GameState").getInt("level"));
        assertEquals("dragon", blob(comfort, "GameState").getString("boss"));
        // The expected 2 and 0.6 come from the first two entries alone; the stale 0.9 would
        // otherwise have raised the maximum.
        assertEquals(2, blob(comfort, "PerformanceData").getInt("BadFrames"));
        assertEquals(0.6, blob(comfort, "PerformanceData").getDouble("MaxFrameTime"), 1e-6);

        // HMDRemoval's blobs are ComfortData and HMDRemoval, so the earlier rating 4 is sent
        // again; the first argument, 1.5, is read back as Duration.
        UnityInterface.OnHMDRemoval(1.5f, 0.9f, 0.8f);
        JSONObject removal = post("HMDRemoval");
        assertEquals(1.5, blob(removal, "HMDRemoval").getDouble("Duration"), 1e-6);
        assertEquals(4, blob(removal, "ComfortData").getInt("Rating"));

        // OnQuit leads to SessionEnd, whose SessionID must equal the one GetSessionID returns.
        UnityInterface.OnQuit();
        JSONObject end = post("SessionEnd");
        assertEquals(BrivalixSDK.GetSessionID(), blob(end, "SessionData").getString("SessionID"));
        assertTrue(blob(end, "SessionData").has("SessionLength"));
        // The config names only SessionData for SessionEnd.
        assertNull(blob(end, "GameState"));
    }

    @Test
    public void errorsArePostedAndVastErrorsReachTheGame() throws Exception {
        UnityInterface.SetUnityCallbacks(callbacks());
        UnityInterface.SubmitGameState("level", 7);
        // An SDKException gives an Error post with the exception's class name, its message and the
        // game state, and no OnAdError call.
        BrivalixSDK.HandleError(new SDKException("disk full"));

        JSONObject error = post("Error");
        assertEquals("SDKException", blob(error, "ErrorEventData").getString("Exception"));
        assertEquals("disk full", blob(error, "ErrorEventData").getString("Message"));
        assertEquals(7, blob(error, "GameState").getInt("level"));
        assertNull(adError);

        // The check follows the call at once, so the VAST message must reach OnAdError before
        // HandleError returns.
        BrivalixSDK.HandleError(new VASTException("no ad", null));
        assertEquals("no ad", adError);

        // An uncaught exception is reported and passed on to the handler that was the default before.
        Throwable[] chained = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The ErrorReceiver is built while this capturing handler is the default, so that is the
        // handler it is expected to pass crashes to; the old default is put back at once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> chained[0] = e);
        ErrorReceiver receiver = new ErrorReceiver(BrivalixSDK.GetCurrentConfiguration());
        Thread.setDefaultUncaughtExceptionHandler(old);
        RuntimeException crash = new RuntimeException("crash");
        // The handler is called directly on the test thread instead of by throwing.
        receiver.getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, chained[0]);
        // The report's message is "Uncaught Exception:" followed by the exception's message, found
        // by polling the log.
        TestHost.waitUntil(() -> requests.toString().contains("\"Message\":\"Uncaught Exception:crash\""));
    }

    @Test
    public void aDisabledEventIsNotSent() throws Exception {
        AnalyticsEvent muted = new AnalyticsEvent();
        muted.eventName = "Muted";
        // Muted is configured but disabled, while NotInConfig has no config entry at all.
        BrivalixSDK.Analytics.logEvent(muted);
        AnalyticsEvent unknown = new AnalyticsEvent();
        unknown.eventName = "NotInConfig";
        BrivalixSDK.Analytics.logEvent(unknown);

        // Waiting for the later NotInConfig post gives a Muted post, logged first, time to arrive,
        // so its absence means it was not sent; an event with no config entry is still expected to
        // be posted.
        post("NotInConfig");
        assertFalse(requests.toString().contains("\"Event\":\"Muted\""));
    }

    /**
     * Only OnAdError does anything; it keeps the last message for the assertions.
     */
    private IUnityCallbacks callbacks() {
        return new IUnityCallbacks() {
            @Override
            public void OnAdReady() {
            }

            @Override
            public void OnAdThumbnailReady(int slot, String url) {
            }

            @Override
            public void OnAdError(String message) {
                adError = message;
            }

            @Override
            public void OnAdFinished() {
            }
        };
    }

    /** Waits for the POST to the analytics endpoint that carries the event, and returns its JSON body. */
    private JSONObject post(String event) throws Exception {
        // The marker matches compact JSON text, so it relies on the body being written with no
        // space around the colon.
        String marker = "\"Event\":\"" + event + "\"";
        TestHost.waitUntil(() -> requests.toString().contains(marker));
        // Splitting on the logged prefix gives one piece per request, with method and path on the
        // first line and the body after it.
        for (String request : requests.toString().split("\\[stand-in\\] ")) {
            if (request.contains(marker)) {
                assertTrue(request.startsWith("POST /analytics?ic=1&ie=0\n"));
                // The body is everything after the first newline.
                return new JSONObject(request.substring(request.indexOf('\n') + 1));
            }
        }
        // Reached only when the marker is in the log but in no single split piece.
        throw new AssertionError(event);
    }

    /**
     * Returns the first Datablobs element whose "type" equals type, or null when none does;
     * getJSONArray throws if the message has no Datablobs array.
     */
    private static JSONObject blob(JSONObject message, String type) throws Exception {
        JSONArray blobs = message.getJSONArray("Datablobs");
        for (int i = 0; i < blobs.length(); i++) {
            if (type.equals(blobs.getJSONObject(i).getString("type")))
                return blobs.getJSONObject(i);
        }
        return null;
    }
}
