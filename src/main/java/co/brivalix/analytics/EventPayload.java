package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class EventPayload implements Parcelable {
    public static final Parcelable.Creator<EventPayload> CREATOR = new PayloadCreator();
    public final String url;
    public final boolean enabled;
    public final byte[] data;
    
    /**
     * Reads fields in the same order writeToParcel writes them: url, enabled byte, length, bytes.
     * A length of -1 stands for null data.
     */
    public EventPayload(Parcel pc) {
        url = pc.readString();
        enabled = pc.readByte() == 1;
        int size = pc.readInt();
        // Any negative length is taken as null, matching the -1 written for null data.
        if (size < 0) {
            data = null;
        } else {
            data = new byte[size];
            pc.readByteArray(data);
        }
    }
    
    public EventPayload(String url, boolean enabled, byte[] data) {
        this.url = url;
        this.enabled = enabled;
        this.data = data;
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(url);
        pc.writeByte((byte)(enabled ? 1 : 0));
        // The length is written before the bytes so the reader can size its array; an empty array
        // keeps length 0, which is not the same as null.
        if (data != null) {
            pc.writeInt(data.length);
            pc.writeByteArray(data);
        } else {
            pc.writeInt(-1);
        }
    }
}
