package co.brivalix.analytics;

import co.brivalix.ads.AdContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One analytics event: its name, the data blobs sent with it and the names of registry blobs it
 * depends on. Ad events also carry the ad's context, sent in an "AdEventData" blob with their
 * parameters.
 */
public class AnalyticsEvent {
	public String eventName;
	public List<DataBlob> dataBlobs = new ArrayList<DataBlob>();
	public List<String> dependencies = new ArrayList<String>();
	public AdContext adContext;

	/**
	 * For subclasses that set eventName themselves. They carry no AdEventData blob.
	 */
	public AnalyticsEvent() {
	}

	public AnalyticsEvent(String name, AdContext context) {
		this(name, null, context);
	}

	public AnalyticsEvent(String name, Map<String, Object> params, AdContext context) {
		eventName = name;
		adContext = context;
		// The AdEventData blob is always added, and stays empty when both context and params are
		// null.
		DataBlob blob = new DataBlob();
		blob.name = "AdEventData";
		if (context != null) {
			blob.values.put("PlacementID", context.placementId);
			blob.values.put("AdID", context.adId);
			blob.values.put("TransactionID", context.transactionId);
		}
		if (params != null) {
			// Params go in after the context values, so a param named "AdID" replaces the
			// context's.
			blob.values.putAll(params);
		}
		dataBlobs.add(blob);
	}
}
