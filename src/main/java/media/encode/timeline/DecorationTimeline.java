package media.encode.timeline;

import app.engine.render.decoration.source.VideoFrameSource;
import media.encode.clip.Clip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The decorations laid over a video, each a {@link Clip} with its time range, kept in start order;
 * {@link #comparator} orders the active ones for drawing, lower layers first.
 */
public class DecorationTimeline {

    public List<Clip> clips = new ArrayList<>();

    public Comparator<Clip> comparator = new Comparator<Clip>() {
        @Override
        public int compare(Clip a, Clip b) {
            return Integer.compare(a.layer, b.layer);
        }
    };

    /**
     * The clip being drawn, cleared when the timeline is dropped.
     */
    public Clip current;

    /**
     * The video-frame decoration of the timeline, once created by the transcoder.
     */
    public VideoFrameSource frameSource;

    public DecorationTimeline() {
    }

    public DecorationTimeline(List<Clip> clips) {
        this.clips.addAll(clips);
    }

    /**
     * The source of the first decoration that shows a video, or null when none does.
     */
    public VideoFrameSource createFrameSource() {
        for (Clip clip : clips) {
            if (clip.src instanceof VideoFrameSource) {
                return (VideoFrameSource) clip.src;
            }
        }
        return null;
    }
}
