package co.brivalix.analytics;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of values that travels with analytics events. The key it is stored under in
 * AnalyticsComponent defaults to its name; listeners are told each time the blob is about to be
 * sent.
 */
public class DataBlob {

	/**
	 * Called just before a blob is attached to an event, so its values can be refreshed.
	 */
	public interface BlobListener {
		void onBlobReady(DataBlob blob);
	}

	public String name;
	public Map<String, Object> values = new HashMap<String, Object>();
	private String key;
	/**
	 * Package-private; AnalyticsComponent calls these just before attaching the blob.
	 */
	final List<BlobListener> listeners = new ArrayList<BlobListener>();

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		// With no key set, the blob is stored under its name. With neither set, the key is null.
		return key != null ? key : name;
	}

	public void addListener(BlobListener listener) {
		listeners.add(listener);
	}

	/**
	 * Copies every value of the other blob into this one, replacing values under the same key.
	 */
	public void merge(DataBlob other) {
		values.putAll(other.values);
	}

	/**
	 * Writes one JSON object: "type" holds the name, then each value under its own key.
	 */
	public void writeTo(JsonWriter writer) throws IOException {
		writer.beginObject();
		writer.name("type").value(name);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			writer.name(entry.getKey());
			Object value = entry.getValue();
			if (value == null) {
				writer.nullValue();
			} else if (value instanceof Number) {
				// The writer is not lenient, so a NaN or infinite number makes it throw.
				writer.value((Number) value);
			} else if (value instanceof Boolean) {
				writer.value(((Boolean) value).booleanValue());
			} else {
				// Other types are written with toString, so dates must be formatted (e.g. with
				// TimeFormatter) before they are stored.
				writer.value(value.toString());
			}
		}
		writer.endObject();
	}
}
