/*
 * Parcelable creator that rebuilds AudioInfo from a Parcel and allocates typed AudioInfo arrays
 * for lists.
 */
package app.media.loader;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new AudioInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new AudioInfo[size];
    }
}
