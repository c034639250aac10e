package video.reverse;

import app.media.codec.MediaBuffer;

import java.util.Comparator;

/**
 * Orders the decoded frames of one segment latest first, so that after their times are reversed
 * (duration - pts) they are handed to the encoder in increasing time.
 */
public class TimestampComparator implements Comparator<MediaBuffer> {

    public final Object decodeThread;

    public TimestampComparator(Object decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public int compare(MediaBuffer a, MediaBuffer b) {
        return Long.compare(b.bufferInfo.presentationTimeUs, a.bufferInfo.presentationTimeUs);
    }
}
