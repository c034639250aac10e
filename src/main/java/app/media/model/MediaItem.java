/*
 * A media entry identified by its integer id: equality and hashCode use id alone. writeToParcel
 * writes id, path, position, dateAdded and size in that order, and the Parcel constructor reads
 * them back in that order. type is not in the parcel, so a rebuilt item's type is null.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Numbered, Parcelable {

  public enum MediaType {
    IMAGE(0),
    VIDEO(1),
    AUDIO(2),
    INVALID(3),
    ;

    public int value;

    MediaType(int index) {
      this.value = index;
    }
  }

  public MediaItem() {
  }

  /**
   * Reads must follow writeToParcel's order exactly; changing one side alone shifts every later
   * field.
   */
  public MediaItem(Parcel in) {
    this.id = in.readInt();
    this.path = in.readString();
    this.position = in.readInt();
    this.dateAdded = in.readLong();
    this.size = in.readLong();
  }

  public int position;

  public long size;

  public int id;

  public long dateAdded;

  public MediaType type;

  public String path;

  @Override
  public int getPosition() {
    return position;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MediaItem)) {
      return false;
    }
    MediaItem item = (MediaItem) obj;
    return id == item.id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.path);
    dest.writeInt(this.position);
    dest.writeLong(this.dateAdded);
    dest.writeLong(this.size);
  }


  public static final Parcelable.Creator<MediaItem> CREATOR = new MediaItemCreator();
}
