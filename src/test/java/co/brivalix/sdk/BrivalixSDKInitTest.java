/*
 * Tests BrivalixSDK.Init and SDKConfig against a local HTTP service that serves files from a
 * temporary folder and logs the requests it receives into a buffer. setUp writes a valid config
 * for app-1, an unparsable one for bad-app and an empty res.zip, then hands the service's base URL
 * to TestHost.pointAt before any Init runs. Init does its work on the SDK thread, so each check
 * first waits, either for a callback to set result or for drainSdkThread. Callbacks report through
 * the volatile result field, which the test thread polls.
 */
package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.brivalix.TestHost;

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
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import standin.AdServiceStandIn;

/**
 * BrivalixSDK.Init against the stand-in ad service, its failures as the code gives them, and the
 * config it leaves for the game.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivalixSDKInitTest {
    /**
     * Kept apart from CONFIG so assertions can compare it; they go through JSONObject.toString so
     * key order and spacing match the SDK's output.
     */
    private static final String APP_CHANNEL = "{\"Use_IAP\":true,\"Level\":3}";
    /**
     * The Events list enables SessionStart with the Device blob, which is why a successful Init is
     * expected to post a SessionStart event to the analytics URL.
     */
    private static final String CONFIG = "{\"SDKConfig\":{"
            + "\"AdChannel\":{\"URL\":\"http://127.0.0.1:${port}/vast\"},"
            + "\"AnalyticsChannel\":{\"URL\":\"http://127.0.0.1:${port}/analytics\","
            + "\"Events\":[{\"Name\":\"SessionStart\",\"Enabled\":\"True\",\"Data Blobs\":[\"Device\"]}]},"
            + "\"ValidFor\":\"00:15:00\",\"SceneURL\":\"http://127.0.0.1:${port}/scene.isf\","
            + "\"GlobalResourceURL\":\"http://127.0.0.1:${port}/res.zip\",\"Use Compression\":true,"
            + "\"AppChannel\":" + APP_CHANNEL + "}}";

    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    private AdServiceStandIn standIn;
    private Activity activity;
    private File served;
    /**
     * Volatile because the callbacks may set it on the SDK thread while the test thread polls it
     * in waitUntil.
     */
    private volatile String result;

    @Before
    public void setUp() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        new File(served, "analytics/config").mkdirs();
        Files.write(new File(served, "analytics/config/app-1").toPath(), CONFIG.getBytes("UTF-8"));
        Files.write(new File(served, "analytics/config/bad-app").toPath(), "not json".getBytes("UTF-8"));
        // Closing a ZipOutputStream with no entries still writes a valid, empty archive for the
        // GlobalResourceURL to serve.
        new ZipOutputStream(new FileOutputStream(new File(served, "res.zip"))).close();
        standIn = new AdServiceStandIn(0, served, new PrintStream(requests, true)).start();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.pointAt(activity, standIn.getBaseUrl());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void initFailsAsTheCodeSaysThenSucceeds() throws Exception {
        // No activity: OnFailure at once.
        BrivalixSDK.Init("app-1", callbacks(), null);
        // A null activity is rejected before any SDK-thread work, so result is already set here
        // without waiting.
        assertEquals("You must pass the current activity to BrivalixSDK.Init()", result);

        // An empty app id stops on the SDK thread without a callback.
        result = null;
        BrivalixSDK.Init("", callbacks(), activity);
        // Without this wait, the null check below could pass only because the queued Init had not
        // run yet.
        drainSdkThread();
        assertNull(result);
        assertFalse(BrivalixSDK.GetIsInit());

        // An app id the config server does not know (HTTP 412).
        BrivalixSDK.Init("unknown-app", callbacks(), activity);
        drainSdkThread();
        assertEquals("Invalid application ID", result);
        assertFalse(BrivalixSDK.GetIsInit());
        // After a failed Init the game sees an empty JSON object rather than a stale or missing
        // config.
        assertEquals("{}", UnityInterface.GetAppSpecficConfig());

        // A known app id: OnSuccess, the AppChannel for the game, SessionStart posted to analytics.
        result = null;
        BrivalixSDK.Init("app-1", callbacks(), activity);
        TestHost.waitUntil(() -> result != null);
        assertEquals("OnSuccess", result);
        assertTrue(BrivalixSDK.GetIsInit());
        assertEquals("app-1", BrivalixSDK.GetAppID());
        // Only the AppChannel object from CONFIG reaches the game; the other SDKConfig keys are
        // not part of it.
        assertEquals(new JSONObject(APP_CHANNEL).toString(), UnityInterface.GetAppSpecficConfig());
        assertEquals(UnityInterface.GetAppSpecficConfig(), BrivalixSDK.GetApplicationConfig());
        assertTrue(new File(UnityInterface.GetBrivalixFolder(activity), "resourceStore").isDirectory());
        TestHost.waitUntil(() -> requests.toString().contains("\"Event\":\"SessionStart\""));
        // The analytics post carries these exact query parameters; the check is on the raw request
        // line the service logged.
        assertTrue(requests.toString().contains("POST /analytics?ic=1&ie=0"));
    }

    @Test
    public void cachedConfigKeepsTheLastGoodAppChannel() throws Exception {
        // A successful download also fills the cache that loadFromCache reads back.
        SDKConfig.download("app-1");
        assertEquals(new JSONObject(APP_CHANNEL).toString(), SDKConfig.loadFromCache().getAppChannelJson());

        try {
            SDKConfig.download("bad-app");
        } catch (SDKConfig.ConfigParseException expected) {
        }
        // A download that fails to parse throws ConfigParseException and leaves the cached
        // AppChannel from app-1 untouched.
        assertEquals(new JSONObject(APP_CHANNEL).toString(), SDKConfig.loadFromCache().getAppChannelJson());
    }

    @Test
    public void nullListsParseAndAConfigWithoutValidForNeedsRefresh() throws Exception {
        Files.write(new File(served, "analytics/config/nulls").toPath(), ("{\"SDKConfig\":{"
                + "\"AdChannel\":{\"Data Blobs\":null,\"URL\":\"http://ads\"},"
                + "\"AnalyticsChannel\":{\"Events\":null,\"URL\":\"http://analytics\"},"
                + "\"ErrorChannel\":{\"Errors\":null,\"URL\":\"http://errors\"}}}").getBytes("UTF-8"));
        // Every list here is JSON null, yet the channel URLs are still read.
        SDKConfig config = SDKConfig.download("nulls");
        assertEquals("http://ads", config.getAdUrl());
        assertEquals("http://analytics", config.getAnalyticsUrl());
        assertEquals("http://errors", config.getErrorUrl());
        // With no ValidFor key the config counts as needing a refresh, the same as the default
        // config.
        assertTrue(config.needsRefresh());
        assertTrue(SDKConfig.createDefault().needsRefresh());
    }

    private ISDKInitCallbacks callbacks() {
        return new ISDKInitCallbacks() {
            @Override
            public void OnSuccess() {
                result = "OnSuccess";
            }

            @Override
            public void OnFailure(String message) {
                result = message;
            }
        };
    }

    private static void drainSdkThread() throws Exception {
        // A one-element array lets the lambda set a flag, which a plain local variable cannot be.
        // The test treats this marker command running as showing that commands queued before it
        // have run.
        final boolean[] drained = {false};
        BrivalixSDK.ExecuteSDKThreadCommand(() -> drained[0] = true);
        TestHost.waitUntil(() -> drained[0]);
    }
}
