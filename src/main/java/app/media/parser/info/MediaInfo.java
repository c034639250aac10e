package app.media.parser.info;

import app.player.TrackFormat;

/**
 * What {@link app.media.parser.MediaFileParser} found for one track of a container: its type, duration, format
 * and the index of its samples.
 */
public class MediaInfo {

    public static final int VIDEO_TRACK = 1;
    public static final int AUDIO_TRACK = 2;
    public static final int OTHER_TRACK = 0;

    /** VIDEO_TRACK, AUDIO_TRACK or OTHER_TRACK. */
    public int trackType;

    /** Track duration in microseconds (also {@link #duration}). */
    public long durationUs;
    public long duration;

    /** The track's format; the same object as {@link #videoFormat}, {@link #videoTrack} and {@link #track}. */
    public TrackFormat video;
    public TrackFormat videoFormat;
    public TrackFormat videoTrack;
    public TrackFormat track;

    /** The sample index of the track; the same object as {@link #syncTable} and {@link #frames}. */
    public SampleIndex trackIndex;
    public SampleIndex syncTable;
    public SampleIndex frames;

    public MediaInfo(int trackType, long durationUs, TrackFormat format, SampleIndex index) {
        this.trackType = trackType;
        this.durationUs = durationUs;
        this.duration = durationUs;
        this.video = format;
        this.videoFormat = format;
        this.videoTrack = format;
        this.track = format;
        this.trackIndex = index;
        this.syncTable = index;
        this.frames = index;
    }

    /** Sample times and sizes of one track. */
    public static class SampleIndex {
        /** Presentation times (us) of the sync samples; also {@link #timestamps}. */
        public final long[] syncSamples;
        public final long[] timestamps;
        /** Presentation times (us) of every sample, in decode order. */
        public final long[] frameSamples;
        /** Number of samples. */
        public final int count;
        /** Bytes of sample data the track holds. */
        public final long metadataSize;

        public SampleIndex(long[] syncSamples, long[] frameSamples, long metadataSize) {
            this.syncSamples = syncSamples;
            this.timestamps = syncSamples;
            this.frameSamples = frameSamples;
            this.count = frameSamples.length;
            this.metadataSize = metadataSize;
        }
    }
}
