package co.brivalix.analytics;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

/**
 * Builds the JSON text of an analytics message: the header, the event name and time, and the
 * event's data blobs.
 */
public class EventSender {

    protected String formatMessage(AnalyticsEvent event, List<DataBlob> dataBlobs, AnalyticsHeader header) throws IOException {
        StringWriter writer = new StringWriter();
        JsonWriter json = new JsonWriter(writer);
        json.beginObject();
        json.name("AppID").value(header.appId);
        json.name("SessionID").value(header.sessionId);
        json.name("MessageID").value(header.messageId);
        json.name("Event").value(event.eventName);
        json.name("Time").value(TimeFormatter.format(new Date()));
        json.name("Datablobs");
        json.beginArray();
        for (DataBlob blob : dataBlobs) {
            blob.writeTo(json);
        }
        json.endArray();
        json.endObject();
        json.close();
        return writer.toString();
    }
}
