package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class EventPayload implements Parcelable {
    public static final Parcelable.Creator<EventPayload> CREATOR = new PayloadCreator();
    public final String url;
    public final boolean useCompression;
    public final byte[] publicKey;
    
    /**
     * Reads fields in the same order writeToParcel writes them: url, compression byte, length,
     * key bytes. A length of -1 stands for a null key.
     */
    public EventPayload(Parcel pc) {
        url = pc.readString();
        useCompression = pc.readByte() == 1;
        int size = pc.readInt();
        // Any negative length is taken as null, matching the -1 written for a null key.
        if (size < 0) {
            publicKey = null;
        } else {
            publicKey = new byte[size];
            pc.readByteArray(publicKey);
        }
    }
    
    public EventPayload(String url, boolean useCompression, byte[] publicKey) {
        this.url = url;
        this.useCompression = useCompression;
        this.publicKey = publicKey;
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(url);
        pc.writeByte((byte)(useCompression ? 1 : 0));
        // The length is written before the bytes so the reader can size its array; an empty array
        // keeps length 0, which is not the same as null.
        if (publicKey != null) {
            pc.writeInt(publicKey.length);
            pc.writeByteArray(publicKey);
        } else {
            pc.writeInt(-1);
        }
    }
}
