/*
 * Describes one audio file for the music picker, extending MediaItem with a display name,
 * duration, album id, selection flag, play state and progress. Instances are built from a
 * MediaItem plus cursor metadata, or rebuilt from a Parcel through CREATOR. writeToParcel writes
 * the base fields and then the audio fields, and the Parcel constructor reads the audio fields in
 * that same order after the base constructor, so the two must change together. Two instances are
 * equal when their id and display name match.
 */
package app.media.loader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.media.model.MediaItem;

public class AudioInfo extends MediaItem {

    public static final Parcelable.Creator<AudioInfo> CREATOR = new AudioInfoCreator();

    /**
     * 播放状态
     */
    public PlayState playState = PlayState.STOPPED;

    public int progress;

    public void setDownloadState(DownloadState state) {

    }

    public enum DownloadState {
        PREPARED, DOWNLOADING, COMPLETED
    }

    public enum PlayState {
        PREPARED, PLAYING, STOPPED, ERROR
    }

    public String displayName;
    public boolean selected;
    public long duration;
    public int albumId;

    public AudioInfo() {
        setDownloadState(DownloadState.COMPLETED);
    }

    /**
     * Copies the base fields from item one by one; the item itself is not kept.
     */
    public AudioInfo(MediaItem item, String displayName, long duration, int albumId, boolean selected) {
        setDownloadState(DownloadState.COMPLETED);
        this.id = item.id;
        this.path = item.path;
        this.dateAdded = item.dateAdded;
        this.position = item.position;
        this.type = item.type;
        this.size = item.size;
        this.displayName = displayName;
        this.duration = duration;
        this.albumId = albumId;
        this.selected = selected;
    }

    public AudioInfo(Parcel in) {
        super(in);
        setDownloadState(DownloadState.COMPLETED);
        displayName = in.readString();
        duration = in.readLong();
        albumId = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 written for selected at the end of
        // writeToParcel.
        selected = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if(!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo audio = (AudioInfo) o;
        // Path, duration, album id and the other fields play no part; TextUtils.equals treats two
        // null names as equal.
        if (id != audio.id
                || !TextUtils.equals(displayName, audio.displayName)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(position);
        dest.writeLong(dateAdded);
        dest.writeLong(size);

        dest.writeString(displayName);
        dest.writeLong(duration);
        dest.writeInt(albumId);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
