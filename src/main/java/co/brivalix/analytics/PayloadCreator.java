/*
 * Parcelable creator for EventPayload: createFromParcel delegates to the parcel-reading
 * EventPayload constructor, and newArray allocates an EventPayload array of the requested size.
 */
package co.brivalix.analytics;

import android.os.Parcel;
import android.os.Parcelable;

final class PayloadCreator implements Parcelable.Creator {
    public EventPayload readPayload(Parcel pc) {
        return new EventPayload(pc);
    }
    
    public EventPayload[] newPayloadArray(int size) {
        return new EventPayload[size];
    }
    
    @Override
    public Object createFromParcel(Parcel source) {
        return readPayload(source);
    }
    
    @Override
    public Object[] newArray(int size) {
        return newPayloadArray(size);
    }
}
