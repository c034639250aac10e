package app.media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The muxer a recording writes through: the framework's {@link MediaMuxer}, guarded by a state so that stop and
 * release are safe to call in any order and more than once.
 */
public class SafeMuxer {

    public static final int STATE_INITIALIZED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_RELEASED = 3;

    public int state = STATE_INITIALIZED;
    /** True while the framework muxer writes the file; {@link #engine} is then null. */
    public boolean useNativeMuxer;
    public MuxerEngine engine;
    public final boolean fastStart;
    public final MediaMuxer muxer;

    public SafeMuxer(String path, int format, boolean fastStart) throws IOException {
        this.fastStart = fastStart;
        this.muxer = new MediaMuxer(path, format);
        this.useNativeMuxer = true;
    }

    public synchronized int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    public synchronized void start() {
        if (state == STATE_INITIALIZED) {
            muxer.start();
            state = STATE_STARTED;
        }
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (state != STATE_STARTED) {
            throw new IllegalStateException("muxer not started");
        }
        muxer.writeSampleData(trackIndex, data, info);
    }

    public synchronized void stop() {
        if (state == STATE_STARTED) {
            state = STATE_STOPPED;
            muxer.stop();
        }
    }

    public synchronized void release() {
        if (state != STATE_RELEASED) {
            state = STATE_RELEASED;
            muxer.release();
        }
    }
}
