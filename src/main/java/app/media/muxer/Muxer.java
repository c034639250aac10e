package app.media.muxer;

import app.media.codec.MediaBuffer;

/**
 * The app's own MP4 muxing engine (app.media.mp4.writer.Mp4Muxer): samples are written per track kind and the
 * file is completed by {@link #finishMuxing()}.
 */
public interface Muxer extends MuxerEngine {
    boolean finishMuxing();

    void setStartTimestampUs(long timestampUs);

    /** Writes one sample; returns its position in the file, or -1 on failure. */
    long writeSampleData(boolean audio, MediaBuffer buffer);
}
