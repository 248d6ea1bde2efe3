/*
 * Drives BrivalixService under Robolectric and checks IntentSpec, the store-intent description
 * read from JSON. The OPENSTORE test starts an AdServiceStandIn that logs requests into a byte
 * buffer. It points the intent's EventPayload at that server's base URL and runs one start
 * command. It then polls the log for the visit event and checks the activity the application was
 * asked to start. The IntentSpec tests go through two helpers that chain: spec parses a JSON
 * string, and parcelled writes a spec to a Parcel and reads it back through CREATOR.
 */
package co.brivalix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Parcel;
import android.util.JsonReader;

import co.brivalix.TestHost;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.EventPayload;
import co.brivalix.vast.extras.IntentSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.AdServiceStandIn;

/**
 * BrivalixService's branches beside the notification path of EndcardTest: an OPENSTORE command
 * with no store intents opens its URI and logs the visit from the intent's extras alone; a null
 * intent only stops the service. Store intents read from JSON are built and parcelled.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivalixServiceTest {

    @Test
    public void opensTheUriWhenThereAreNoStoreIntents() throws Exception {
        // The PrintStream below autoflushes into this buffer, so logged requests show up in
        // log.toString(), which the waitUntil further down polls.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A fresh temporary directory is the served root; nothing is placed in it, since this test
        // needs only the request log.
        AdServiceStandIn standIn = new AdServiceStandIn(0, Files.createTempDirectory("served").toFile(), new PrintStream(log, true)).start();
        try {
            // No store-intent extras are added, so the command takes the branch that opens
            // EXTRA_URI directly; the EventPayload URL is built from getBaseUrl, so the visit is
            // posted to this test's own server.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrivalixService.class)
                    .putExtra(BrivalixService.EXTRA_COMMAND, "OPENSTORE")
                    .putExtra(BrivalixService.EXTRA_URI, "market://details?id=com.example.game")
                    .putExtra(BrivalixService.EXTRA_ANALYTICS_HEADER, new AnalyticsHeader("test-app-id", "session-1", -1))
                    .putExtra(BrivalixService.EXTRA_ANALYTICS_SETTINGS, new EventPayload(standIn.getBaseUrl() + "analytics/signal/vrsdk", false, null));

            // create() runs onCreate, and startCommand(0, 1) runs one onStartCommand with flags 0
            // and start id 1; get() returns the service for the shadow checks.
            BrivalixService service = Robolectric.buildService(BrivalixService.class, intent).create().startCommand(0, 1).get();

            // The stop is checked before any waiting, so it must already hold when startCommand
            // returns.
            assertTrue(shadowOf(service).isStoppedBySelf());
            // Polling the log lets a post that arrives after startCommand returns still pass.
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"NotificationStoreVisit\""));
            // getNextStartedActivity returns the first intent handed to startActivity on the
            // application, or null if none was started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("market://details?id=com.example.game", started.getDataString());
        } finally {
            // Stopping in finally releases the server even when an assertion fails.
            standIn.stop();
        }
    }

    /**
     * Each call parses a fresh JsonReader, so the same JSON string can be parsed again.
     */
    private static IntentSpec spec(String json) throws IOException {
        return new IntentSpec(new JsonReader(new StringReader(json)));
    }

    private static IntentSpec parcelled(IntentSpec spec) {
        Parcel parcel = Parcel.obtain();
        spec.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0);
        return IntentSpec.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void storeIntentExtrasSkipNullArrayElements() throws Exception {
        // Parsing runs in a FutureTask on its own thread. If it never finishes on the null
        // element, the ten-second get fails with a TimeoutException instead of hanging the test.
        // The daemon flag keeps a stuck thread from holding the JVM open.
        FutureTask<IntentSpec> parse = new FutureTask<IntentSpec>(() -> spec("{\"Data\":\"market://details?id=a\","
                + "\"Extras\":[{\"Type\":\"IntArray\",\"Name\":\"ids\",\"Value\":[1,null,2]}]}"));
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();

        // The IntArray extra comes back as an Integer array with the null dropped: [1, null, 2]
        // becomes {1, 2}.
        Intent intent = parse.get(10, TimeUnit.SECONDS).build();
        assertArrayEquals(new Integer[] {1, 2}, (Object[]) intent.getSerializableExtra("ids"));
    }

    @Test
    public void storeIntentExtrasSurviveRepeatedParcelling() throws Exception {
        // One Int extra and one single-element FloatArray extra; parcelling twice checks that a
        // spec read from a parcel writes the same data out again.
        IntentSpec spec = spec("{\"Data\":\"market://details?id=a\",\"Extras\":["
                + "{\"Type\":\"Int\",\"Name\":\"n\",\"Value\":7},{\"Type\":\"FloatArray\",\"Name\":\"f\",\"Value\":[0.5]}]}");

        Intent intent = parcelled(parcelled(spec)).build();
        assertEquals(7, intent.getIntExtra("n", 0));
        assertArrayEquals(new Float[] {0.5f}, (Object[]) intent.getSerializableExtra("f"));

        // An unknown intent method is parcelled as none.
        IntentSpec copy = parcelled(spec("{\"IntentMethod\":\"openUrl\",\"Data\":\"market://details?id=a\"}"));
        // The data URI is kept although the method name is not recognized.
        assertEquals("market://details?id=a", copy.getData());
        assertNull(copy.getMethod());
    }

    @Test
    public void storeIntentKeepsItsDataBesideItsTypeAndAnUnknownStoreHasNone() throws Exception {
        // Both Data and Type end up on the built intent, although Intent.setType on its own clears
        // an intent's data.
        Intent intent = spec("{\"Data\":\"http://cdn.example/app.apk\",\"Type\":\"application/vnd.android.package-archive\"}").build();

        assertEquals("http://cdn.example/app.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());

        // The JSON form and the two-argument constructor given the same strings both yield no data
        // URI.
        assertNull(spec("{\"Store\":\"steam\",\"AppID\":\"123\"}").getData());
        assertNull(new IntentSpec("steam", "123").getData());
    }

    @Test
    public void aNullIntentOnlyStopsTheService() {
        // setupService creates the service and runs onCreate; onStartCommand is then called
        // directly so that its return value can be checked.
        BrivalixService service = Robolectric.setupService(BrivalixService.class);

        // START_NOT_STICKY tells the system not to restart the service just to redeliver a null
        // intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No activity is started, so a null intent takes none of the command branches.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
