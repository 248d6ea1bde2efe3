/*
 * Rebuilds IntentGroup objects from a Parcel under the raw Parcelable.Creator contract, with
 * createFromParcel and newArray delegating to parseParcel and allocArray.
 */
package co.brivalix.vast.extras;

import android.os.Parcel;
import android.os.Parcelable;

final class IntentGroupCreator
        implements Parcelable.Creator {

    public IntentGroup parseParcel(Parcel in) {
        return new IntentGroup(in);
    }

    public IntentGroup[] allocArray(int size) {
        return new IntentGroup[size];
    }


    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    public Object[] newArray(int size) {
        return allocArray(size);
    }
}
