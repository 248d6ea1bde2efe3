/*
 * Records which file belongs to which placement and when it was created. It reads and writes
 * itself as a JSON object with the keys Filename, PlacementID and CreatedTimestamp. Sorting a list
 * of entries puts the newest first.
 */
package co.brivalix.localstore;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

public class PlacementEntry implements Comparable<Object> {
    public String fileName;
    public String placementId;
    public long createdTimestamp;

    /**
     * The Long is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public PlacementEntry(String fileName, String placementId, Long createdTimestamp) {
        this.fileName = fileName;
        this.placementId = placementId;
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * The reader must be positioned at the start of an object. Unknown keys are skipped, and any
     * missing key leaves its field null or 0.
     */
    public PlacementEntry(JsonReader reader) throws IOException {
        reader.beginObject();
        String key = "";
        while (reader.hasNext()) {
            key = reader.nextName();
            switch (key) {
                case "Filename":
                    this.fileName = reader.nextString();
                    break;
                case "PlacementID":
                    this.placementId = reader.nextString();
                    break;
                case "CreatedTimestamp":
                    this.createdTimestamp = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @Override
    public int compareTo(Object another) {
        // Casting means comparing against any other type throws ClassCastException.
        return compareTimestamp((PlacementEntry) another);
    }

    // Newest entries sort first.
    public int compareTimestamp(PlacementEntry pe) {
        // With this at 100 and the other at 200 the result is 1, so this entry sorts after the
        // newer one.
        return this.createdTimestamp < pe.createdTimestamp?1:this.createdTimestamp == pe.createdTimestamp?0:-1;
    }

    /**
     * Uses the same key names the JSON constructor reads, so an entry round-trips.
     */
    public void toJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Filename");
        writer.value(this.fileName);
        writer.name("PlacementID");
        writer.value(this.placementId);
        writer.name("CreatedTimestamp");
        writer.value(this.createdTimestamp);
        writer.endObject();
    }


}
