package co.brivalix.analytics;

import android.os.Build;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.sdkthread.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the named data blobs of the session and sends analytics events: an event the config
 * disables is dropped, the blobs the config names for it (and those it depends on, and its own)
 * are attached, and the message goes through EventSender to the config's analytics URL.
 */
public class AnalyticsComponent {
	/**
	 * Keyed by DataBlob.getKey, so a later blob with the same key replaces the earlier one.
	 */
	private final Map<String, DataBlob> blobs = new HashMap<String, DataBlob>();
	private final EventSender sender = new EventSender();
	/**
	 * The first message id is 1. Only events that pass the config checks take an id.
	 */
	private int messageId = 0;

	public AnalyticsComponent() {
		DataBlob device = new DataBlob();
		device.name = "Device";
		device.values.put("Manufacturer", Build.MANUFACTURER);
		device.values.put("Model", Build.MODEL);
		device.values.put("OSVersion", Build.VERSION.RELEASE);
		device.values.put("APILevel", Build.VERSION.SDK_INT);
		device.values.put("OpenGLVersion", BrivalixSDK.getOpenGLVersion());
		addDataBlob(device);
		addDataBlob(BrivalixSDK.getSDKVersionDataBlob());
		for (DataBlob blob : new NetworkStateMonitor().getDataBlobs())
			addDataBlob(blob);
		SessionData session = BrivalixSDK.GetSessionData();
		// The session blob is added only if a session exists when the component is built.
		if (session != null)
			addDataBlob(session.getDataBlob());
	}

	/**
	 * Stores the blob under its key, replacing any blob stored there before.
	 */
	public synchronized void addDataBlob(DataBlob blob) {
		blobs.put(blob.getKey(), blob);
	}

	/**
	 * Returns null for an unknown key.
	 */
	public synchronized DataBlob getDataBlob(String key) {
		return blobs.get(key);
	}

	/**
	 * Sets one value of the named blob, creating the blob if there is none yet.
	 */
	public synchronized void setBlobValue(String blobName, String key, Object value) {
		DataBlob blob = blobs.get(blobName);
		if (blob == null) {
			blob = new DataBlob();
			blob.name = blobName;
			addDataBlob(blob);
		}
		blob.values.put(key, value);
	}

	public synchronized int nextMessageId() {
		return ++messageId;
	}

	public synchronized void logEvent(AnalyticsEvent event) {
		SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
		// Disabled events are dropped before any blob is attached or any message id is taken.
		if (!config.isEventEnabled(event))
			return;
		// Events about an ad go out only when the ad channel asks for them.
		if (event.adContext != null && !config.sendAdAnalyticsEvents())
			return;

		if (event instanceof DataBlobProvider) {
			DataBlob own = ((DataBlobProvider) event).getDataBlob();
			// The event's own blob also replaces the registry entry under its key, so later events
			// naming that key get the latest one.
			addDataBlob(own);
			event.dataBlobs.add(own);
		}
		// A copy, so the event's dependency list is not changed. Dependencies come first, then the
		// configured names.
		List<String> names = new ArrayList<String>(event.dependencies);
		List<String> configured = config.getEventBlobs(event);
		if (configured != null)
			names.addAll(configured);
		for (String name : names) {
			DataBlob blob = blobs.get(name);
			// Unknown names are skipped. A blob named twice, or already attached, is attached only
			// once.
			if (blob == null || event.dataBlobs.contains(blob))
				continue;
			// Listeners run under the component's lock, before attachment, so they can refresh the
			// values about to be sent.
			for (DataBlob.BlobListener listener : blob.listeners)
				listener.onBlobReady(blob);
			event.dataBlobs.add(blob);
		}

		sender.send(event,
				new AnalyticsHeader(BrivalixSDK.GetAppID(), BrivalixSDK.GetSessionID(), nextMessageId()),
				new EventPayload(config.getAnalyticsUrl(), config.useCompression(), config.getServerPublicKey()));
	}

	/**
	 * Posts the billing query (e.g. "?ic=1&ie=0&data=..&iv=..") to the analytics URL.
	 */
	public void sendBillingEvent(String queryString) {
		String url = BrivalixSDK.GetCurrentConfiguration().getAnalyticsUrl() + queryString;
		// An empty body on its own thread; the caller gets no result.
		new Thread(new RequestTask(url, new byte[0], null)).start();
	}
}
