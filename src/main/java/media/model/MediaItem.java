/*
 * Value object for one image or video row from the media store, passed between components as a
 * Parcelable. Query classes fill its public fields directly. The Parcel constructor and
 * writeToParcel must use the same field order, and CREATOR rebuilds instances through that
 * constructor.
 */
package media.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaItem implements Parcelable {

	public int width;
	public int height;
	public long id;
	public String path;
	public String title;
	public long dateAdded;
	public String mimeType;
	public long size;
	/**
	 * Only VideoQuery sets duration, so it stays 0 for items built by ImageQuery.
	 */
	public long duration;
	/**
	 * Copied from the loader's bundle_type argument rather than derived from the MIME type.
	 */
	public int mediaType;
	public String folder;
	/**
	 * Derived by the queries from the parent folder name: values 0 to 4 for images and 5 or 6 for
	 * videos.
	 */
	public int category;
	/**
	 * Neither query shown sets kind, so items built by them keep 0.
	 */
	public int kind;

	public MediaItem() {

	}

	/**
	 * Reads id, path, title, size, dateAdded, mimeType, width, height, duration, mediaType,
	 * folder, kind, category in exactly the order writeToParcel writes them. A new field must go
	 * at the same position in both methods.
	 */
	public MediaItem(Parcel source) {
		this.id = source.readLong();
		this.path = source.readString();
		this.title = source.readString();
		this.size = source.readLong();
		this.dateAdded = source.readLong();
		this.mimeType = source.readString();
		this.width = source.readInt();
		this.height = source.readInt();
		this.duration = source.readLong();
		this.mediaType = source.readInt();
		this.folder = source.readString();
		this.kind = source.readInt();
		this.category = source.readInt();
	}

	public int getMediaType() {
		return this.mediaType;
	}

	public String getTitle() {
		return this.title;
	}

	public int getKind() {
		return this.kind;
	}

	/**
	 * Returns the raw title, which may be empty or null.
	 */
	public CharSequence getDisplayName() {
		return this.title;
	}

	public boolean isImage() {
		// Case-insensitive substring test: "image/png" and "IMAGE/JPEG" match, while a null or
		// empty mimeType gives false.
		return !TextUtils.isEmpty(this.mimeType) && this.mimeType.toLowerCase().contains("image");
	}

	public boolean isVideo() {
		// Uses the same rule as isImage: "video/mp4" matches, and an empty type does not.
		return !TextUtils.isEmpty(this.mimeType) && this.mimeType.toLowerCase().contains("video");
	}

	// =========================Parcelable====================================
	public static final Parcelable.Creator<MediaItem> CREATOR = new MediaItemCreator();

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel source, int flag) {
		source.writeLong(this.id);
		source.writeString(this.path);
		source.writeString(this.title);
		source.writeLong(this.size);
		source.writeLong(this.dateAdded);
		source.writeString(this.mimeType);
		source.writeInt(this.width);
		source.writeInt(this.height);
		source.writeLong(this.duration);
		source.writeInt(this.mediaType);
		source.writeString(this.folder);
		source.writeInt(this.kind);
		source.writeInt(this.category);
	}
}
