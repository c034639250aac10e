package app.clip.sort;

/**
 * One row of the local-video list: its view type (1 = a video) and the row's data, a
 * {@link app.media.model2.VideoInfo} for a video.
 */
public class ClipWrapper {
    public int type;
    public Object info;
}
