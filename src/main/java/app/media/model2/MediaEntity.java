/*
 * Plain holder for a media file's path, creation time and duration; durationMs stays -1 until a
 * caller sets it.
 */
package app.media.model2;

/**
 * 媒体对象
 */
public class MediaEntity {
    public String path;
    public long durationMs = -1;
    public long createTime;

    @Override
    public String toString() {
        return "MediaEntity{" +
                ", path='" + path + '\'' +
                ", createTime=" + createTime +
                ", durationMs=" + durationMs +
                '}';
    }
}
