package co.brivalix.sdk;

import android.content.Intent;

import co.brivalix.ads.AdContext;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.EventPayload;
import co.brivalix.analytics.EventSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one notification analytics event for BrivalixService on its own thread. The service may
 * run without an initialized SDK, so the header, the analytics settings and the ad's details come
 * from the extras EndcardNotifier put in the intent.
 */
class AnalyticsRunnable implements Runnable {

    private final Intent intent;
    private final String type;

    AnalyticsRunnable(BrivalixService service, Intent intent, String type) {
        this.intent = intent;
        this.type = type;
    }

    @Override
    public void run() {
        // getParcelableExtra gives null for any extra missing from the intent.
        AnalyticsHeader header = intent.getParcelableExtra(BrivalixService.EXTRA_ANALYTICS_HEADER);
        EventPayload payload = intent.getParcelableExtra(BrivalixService.EXTRA_ANALYTICS_SETTINGS);
        AdContext adContext = intent.getParcelableExtra(BrivalixService.EXTRA_AD_TRANSACTION_DETAILS);

        Map<String, Object> params = new HashMap<String, Object>();
        // Only the device id goes into the parameters; a missing extra puts a null value under
        // DeviceID.
        params.put("DeviceID", intent.getStringExtra(BrivalixService.EXTRA_DEVICE_ID));

        // A new sender for each event, with whatever header and payload were found in the intent.
        new EventSender().send(new AnalyticsEvent(type, params, adContext), header, payload);
    }
}
