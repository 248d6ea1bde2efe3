package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies the app, session and message of an analytics message. A message id of -1 means none.
 * Parcelable, so it can travel in an Intent to BrivalixService.
 */
public class AnalyticsHeader implements Parcelable {
    public static final Parcelable.Creator<AnalyticsHeader> CREATOR = new Parcelable.Creator<AnalyticsHeader>() {
        @Override
        public AnalyticsHeader createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so this reads appId, sessionId and messageId
            // in the order writeToParcel wrote them.
            return new AnalyticsHeader(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public AnalyticsHeader[] newArray(int size) {
            return new AnalyticsHeader[size];
        }
    };
    public final String appId;
    public final String sessionId;
    public final int messageId;

    public AnalyticsHeader(String appId, String sessionId, int messageId) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.messageId = messageId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match CREATOR's reads.
     */
    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(appId);
        pc.writeString(sessionId);
        pc.writeInt(messageId);
    }
}
