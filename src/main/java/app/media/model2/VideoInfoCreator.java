/*
 * Parcelable factory behind VideoInfo.CREATOR: rebuilds one VideoInfo from a Parcel, or allocates
 * an empty array of the requested size.
 */
package app.media.model2;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoInfoCreator implements Parcelable.Creator<VideoInfo>
{
    @Override
    public VideoInfo createFromParcel(Parcel source) {
        return new VideoInfo(source);
    }

    @Override
    public VideoInfo[] newArray(int size) {
        return new VideoInfo[size];
    }
}
