/*
 * Parcelable creator for MediaItem, exposed as MediaItem.CREATOR. It rebuilds items through the
 * Parcel constructor and allocates MediaItem arrays.
 */
package media.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaItemCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new MediaItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new MediaItem[size];
	}
}
