package co.brivalix.analytics;

import android.net.Uri;
import android.util.JsonWriter;

import co.brivalix.events.Encryptor;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdkthread.RequestTask;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

/**
 * Event sender - pass in processed game events, use the protocol 
 * classes to create an output message, encrypt it if necessary, then
 * send it to the correct api address.
 */
public class EventSender {

    /**
     * Builds the JSON text of an analytics message: the header, the event name and time, and the
     * event's data blobs.
     */
    protected String formatMessage(AnalyticsEvent event, List<DataBlob> dataBlobs, AnalyticsHeader header) throws IOException {
        StringWriter writer = new StringWriter();
        JsonWriter json = new JsonWriter(writer);
        json.beginObject();
        json.name("AppID").value(header.appId);
        json.name("SessionID").value(header.sessionId);
        // -1 when there is no message id.
        json.name("MessageID").value(header.messageId);
        json.name("Event").value(event.eventName);
        // The time the message is formatted, not when the event was created.
        json.name("Time").value(TimeFormatter.format(new Date()));
        json.name("Datablobs");
        json.beginArray();
        for (DataBlob blob : dataBlobs) {
            blob.writeTo(json);
        }
        json.endArray();
        json.endObject();
        // Closing also checks that the JSON document is complete; it throws if not.
        json.close();
        return writer.toString();
    }
    
    /**
     * Adds "ic" from payload.useCompression and "ie" from whether Encryptor is initialized, each
     * as "1" or "0", to the payload URL.
     */
    private String buildUrl(EventPayload payload) {
        Uri uri = Uri.parse(payload.url);
        Uri.Builder builder = uri.buildUpon();
        // Existing query parameters are kept, e.g. ".../config?x=1" becomes
        // ".../config?x=1&ic=1&ie=0".
        builder.appendQueryParameter("ic", payload.useCompression ? "1" : "0");
        // Reflects Encryptor's state when the URL is built.
        builder.appendQueryParameter("ie", Encryptor.isInitialized() ? "1" : "0");
        return builder.build().toString();
    }
    
    /**
     * Each request runs on its own new thread, so send returns without waiting and reports no
     * outcome.
     */
    private void sendRequest(byte [] data, EventPayload payload) {
        String url = buildUrl(payload);
        RequestTask request = new RequestTask(url, data, null);
        new Thread(request).start();
    }
    
    /**
     * Formats the event as a message, passes it to Encryptor.encrypt with the payload flag and
     * key, and posts the result to the built URL.
     */
    public void send(AnalyticsEvent event, AnalyticsHeader header, EventPayload payload) {
        // The blobs attached by AnalyticsComponent.logEvent.
        List<DataBlob> dataBlobs = event.dataBlobs;
        
        String message;
        try {
            message = formatMessage(event, dataBlobs, header);
            // Logs the whole message before it is encrypted.
            BrivalixSDK.Log.info("JSON MESSAGE:\n" + message);
        } catch (IOException e) {
            // This will keep us from throwing a null pointer exception below 
            // in message.getBytes():
            BrivalixSDK.Log.debug("Error formatting event message");
            return;
        }
        
        // getBytes uses the platform default charset.
        byte [] encrypted = Encryptor.encrypt(message.getBytes(), payload.useCompression, payload.publicKey);
        sendRequest(encrypted, payload);
    }
}
