package co.brivalix.vast.extras;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an IntentSpec from a Parcel, the counterpart of IntentSpec.writeToParcel.
 */
final class QuadsCreator
        implements Parcelable.Creator<IntentSpec> {

    public IntentSpec createFromParcel(Parcel source) {
        return new IntentSpec(source);
    }

    public IntentSpec[] newArray(int size) {
        // Android uses this to size arrays when unparceling; every element starts as null.
        return new IntentSpec[size];
    }
}
