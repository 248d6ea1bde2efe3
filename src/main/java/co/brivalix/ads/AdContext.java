package co.brivalix.ads;

import android.os.Parcel;
import android.os.Parcelable;

import co.brivalix.events.Stopwatch;

import java.util.UUID;

/**
 * Per-request ad context and load metrics. It travels with the request, the response, the
 * trackers and the analytics events, and in the install notification's intent, which carries only
 * the ad's identifying fields.
 */
public class AdContext implements Parcelable {
    /**
     * Android needs this CREATOR to rebuild the context from a Parcel.
     */
    public static final Parcelable.Creator<AdContext> CREATOR = new ContextCreator();

    public final String placementId;
    public String adId;
    // Sent with the VAST request and every ad event, so one transaction ties them together.
    public final String transactionId;

    // Set when the VAST response came from the local ad cache.
    public Long cachedAt;
    public boolean loadedFromCache;

    // Set by the stream source: whether the media came from the video cache, and its size.
    public boolean fromCache;
    public int cacheSize;
    public int mediaSize;

    public Stopwatch totalTimer;
    public Stopwatch vastTimer;
    public Stopwatch mediaTimer;
    public Stopwatch sceneTimer;

    public AdContext(String placementId) {
        this.placementId = placementId;
        // A new random UUID per context, so each request gets its own transaction id.
        this.transactionId = UUID.randomUUID().toString();
    }

    /**
     * Reads in the order writeToParcel writes. Cache fields and timers are not parcelled, so they
     * are null, false or 0 here.
     */
    public AdContext(Parcel pc) {
        placementId = pc.readString();
        adId = pc.readString();
        transactionId = pc.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: placementId, adId, transactionId.
     */
    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(placementId);
        pc.writeString(adId);
        pc.writeString(transactionId);
    }

    private static final class ContextCreator implements Parcelable.Creator<AdContext> {
        @Override
        public AdContext createFromParcel(Parcel source) {
            return new AdContext(source);
        }

        @Override
        public AdContext[] newArray(int size) {
            return new AdContext[size];
        }
    }
}
