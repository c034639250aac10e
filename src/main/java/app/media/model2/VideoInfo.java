/*
 * Describes one video file and passes between Android components as a Parcelable, with
 * VideoInfoCreator rebuilding it through the protected Parcel constructor. Two instances are
 * equal, and hash alike, when their paths match, even if every other field differs.
 */
package app.media.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 视频信息
 */

public class VideoInfo implements Parcelable {
    /**
     * 视频路径
     */
    public String path;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 标题
     */
    public String fileTitle;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 视频时长 毫秒
     */
    public long durationMs;
    /**
     * 文件大小
     */
    public long fileSize;

    public VideoInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, then fileSize,
     * durationMs and createTime. Changing either side alone shifts every later value.
     */
    protected VideoInfo(Parcel in) {
        path = in.readString();
        fileName = in.readString();
        fileTitle = in.readString();

        fileSize = in.readLong();
        durationMs = in.readLong();
        createTime = in.readLong();
    }

    public static final Creator<VideoInfo> CREATOR = new VideoInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(fileTitle);

        dest.writeLong(fileSize);
        dest.writeLong(durationMs);
        dest.writeLong(createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class rather than instanceof, so a subclass instance never equals a
        // plain VideoInfo.
        if (o == null || VideoInfo.class != o.getClass()) return false;
        VideoInfo fileModel = (VideoInfo) o;
        return Objects.equals(path, fileModel.path);
    }

    @Override
    public int hashCode() {
        // Hashes only path so it stays consistent with equals; a null path still hashes without
        // throwing.
        return Objects.hash(path);
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileTitle='" + fileTitle + '\'' +
                ", fileSize=" + fileSize +
                ", durationMs=" + durationMs +
                ", createTime=" + createTime +
                '}';
    }
}
