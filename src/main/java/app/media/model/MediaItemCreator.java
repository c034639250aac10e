/*
 * Parcelable creator that rebuilds MediaItem objects from a Parcel and allocates MediaItem arrays
 * for MediaItem.CREATOR.
 */
package app.media.model;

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
