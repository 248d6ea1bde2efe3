package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import co.brivalix.TestHost;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.EventPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import standin.AdServiceStandIn;

/**
 * BrivalixService's branches beside the notification path of EndcardTest: an OPENSTORE command
 * with no store intents opens its URI and logs the visit from the intent's extras alone; a null
 * intent only stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivalixServiceTest {

    @Test
    public void opensTheUriWhenThereAreNoStoreIntents() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, Files.createTempDirectory("served").toFile(), new PrintStream(log, true)).start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrivalixService.class)
                    .putExtra(BrivalixService.EXTRA_COMMAND, "OPENSTORE")
                    .putExtra(BrivalixService.EXTRA_URI, "market://details?id=com.example.game")
                    .putExtra(BrivalixService.EXTRA_ANALYTICS_HEADER, new AnalyticsHeader("test-app-id", "session-1", -1))
                    .putExtra(BrivalixService.EXTRA_ANALYTICS_SETTINGS, new EventPayload(standIn.getBaseUrl() + "analytics/signal/vrsdk", false, null));

            BrivalixService service = Robolectric.buildService(BrivalixService.class, intent).create().startCommand(0, 1).get();

            assertTrue(shadowOf(service).isStoppedBySelf());
            TestHost.waitUntil(() -> log.toString().contains("\"Event\":\"NotificationStoreVisit\""));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("market://details?id=com.example.game", started.getDataString());
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void aNullIntentOnlyStopsTheService() {
        BrivalixService service = Robolectric.setupService(BrivalixService.class);

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
