package co.brivalix.ads;

import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.events.SignalGate;

/**
 * Collects the Android advertising id off the main thread and always signals the gate, even on
 * failure, so waiters are released.
 */
class AdvertisingIdTask implements Runnable {
    final AdComponent component;
    final SignalGate callback;

    AdvertisingIdTask(AdComponent component, SignalGate callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            component.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BrivalixSDK.GetAppContext());
        } catch (Exception exc) {
            component.infoError = exc;
            BrivalixSDK.Log.warn("Failed to collect android advertising info");
            // On failure an empty AdInfo is stored, so adInfo is never left null after
            // this runs; the cause is kept in infoError.
            component.adInfo = AdvertisingIdClient.AdInfo.nullInfo();
        }

        callback.signal();
    }
}
