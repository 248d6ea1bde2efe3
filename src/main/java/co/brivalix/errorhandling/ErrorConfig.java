/*
 * Reads one error-reporting settings object from a JSON stream, filling public fields that
 * handlers look up by exception name.
 */
package co.brivalix.errorhandling;

import android.util.JsonReader;

import co.brivalix.sdk.SDKConfig;

import java.io.IOException;
import java.util.ArrayList;

public class ErrorConfig {
	public boolean logLocal;
	public boolean logRemote;
	public float logOdds;
	public ArrayList<String> tags;
	public String name;

	public ErrorConfig(JsonReader reader) throws SDKConfig.ConfigParseException
	{
		// No key in the switch below adds to tags, so it stays an empty list.
		tags = new ArrayList<String>();
		
		try {
			reader.beginObject();
			while(reader.hasNext()) {
				String key = reader.nextName();

				switch(key) {
				case "Name":
					this.name = reader.nextString();
					break;
				case "Log Local":
					// Values are read as strings and only a case-insensitive "true" sets the flag,
					// so "TRUE" gives true and "yes" gives false.
					String ll = reader.nextString().toLowerCase();
					this.logLocal = ll.equals("true");
					break;
				case "Log Remote":
					String lr = reader.nextString().toLowerCase();
					this.logRemote = lr.equals("true");
					break;
				case "Log Odds":
					// Only IOException is wrapped below, so a NumberFormatException from
					// parseFloat reaches the caller unchanged.
					this.logOdds = Float.parseFloat(reader.nextString());
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		}
		catch(IOException e) {
			throw new SDKConfig.ConfigParseException("Could not parse error config", e);
		}
	}
}
