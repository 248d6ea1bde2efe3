package co.brivalix.analytics;

/**
 * The headset was taken off, sent as event "HMDRemoval" with the blob "HMDRemoval" holding what
 * the game's removal detector measured (empty when it gave nothing).
 */
public class HmdRemovalEvent extends AnalyticsEvent implements DataBlobProvider {
	private final DataBlob blob;

	public HmdRemovalEvent() {
		eventName = "HMDRemoval";
		blob = new DataBlob();
		blob.name = "HMDRemoval";
	}

	public HmdRemovalEvent(float duration, float confidence, float score) {
		// this() first sets the name and an empty blob, then the measured values are added.
		this();
		blob.values.put("Duration", duration);
		blob.values.put("Confidence", confidence);
		blob.values.put("Score", score);
	}

	@Override
	public DataBlob getDataBlob() {
		// The same blob on every call.
		return blob;
	}
}
