package co.brivalix.analytics;

import android.util.JsonReader;
import android.util.JsonToken;

import co.brivalix.sdk.SDKConfig;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One entry of the AnalyticsChannel "Events" list: whether the event is sent and which data blobs
 * go with it.
 */
public class EventConfig {
	public String name;
	public boolean enabled;
	public ArrayList<String> dataBlobs;

	/**
	 * Reads one JSON object and skips unknown keys. "Enabled" may be the string "True"/"False" (any
	 * letter case) or a real boolean.
	 */
	public EventConfig(JsonReader reader) throws SDKConfig.ConfigParseException
	{
		// A missing "Data Blobs" leaves this list empty. A missing "Enabled" leaves the event
		// disabled.
		dataBlobs = new ArrayList<String>();

		try {
			reader.beginObject();
			while(reader.hasNext()) {
				String key = reader.nextName();

				switch(key) {
				case "Name":
					this.name = reader.nextString();
					break;
				case "Enabled":
					if (reader.peek() == JsonToken.BOOLEAN)
						this.enabled = reader.nextBoolean();
					else
						this.enabled = reader.nextString().toLowerCase().equals("true");
					break;
				case "Data Blobs":
					reader.beginArray();
					while(reader.hasNext()) {
						dataBlobs.add(reader.nextString());
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		}
		catch(IOException e) {
			// Read errors surface as ConfigParseException.
			throw new SDKConfig.ConfigParseException("Could not parse event config", e);
		}
	}
}
