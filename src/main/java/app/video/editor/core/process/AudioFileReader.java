/*
 * Reads compressed samples of one file track with MediaExtractor on a background thread and passes
 * them to a listener one at a time through a single reused direct buffer. getMediaFormat opens the
 * file lazily, setRange seeks, and start launches run. run waits while bufferOut is set, reads the
 * next sample, stops at the end of data or past endUs, and delivers it; onBufferReleased clears
 * bufferOut, so at most one sample is out at a time. release stops the loop, wakes and briefly
 * joins the thread, then frees the extractor.
 */
package app.video.editor.core.process;

import app.media.codec.AudioBufferCallback;
import app.media.codec.MediaBuffer;
import app.util.Logger;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Reads the compressed samples of one track (audio or video) of a file without decoding them,
 * between a start and an end time, on its own thread; each sample goes to the listener as a
 * MediaBuffer that must be released to let the next one be read.
 */
public class AudioFileReader implements AudioBufferCallback, Runnable {

    public interface AudioFileReaderListener {
        void onSample(AudioFileReader reader, MediaBuffer sample);

        void onEnd(AudioFileReader reader);

        void onError(AudioFileReader reader, Exception e);
    }

    public final String path;
    public final boolean audio;
    public MediaExtractor extractor;
    public MediaFormat mediaFormat;
    /**
     * Stays -1 until a matching track is found; the value is also stamped on each sample.
     */
    public int trackIndex = -1;
    public long startUs;
    /**
     * Negative means reading continues to the end of the track.
     */
    public long endUs = -1;
    public int seekMode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
    public volatile AudioFileReaderListener listener;
    public Thread thread;
    public volatile boolean running;
    /**
     * Guards bufferOut between the reader thread and the threads that release samples.
     */
    public final Object bufferLock = new Object();
    public boolean bufferOut;
    /**
     * Every sample is read into this same buffer, so a receiver must finish with the bytes before
     * releasing the sample.
     */
    public ByteBuffer sampleBuffer;

    public AudioFileReader(String path, boolean audio) {
        this.path = path;
        this.audio = audio;
    }

    /**
     * Opens the file and selects its first audio (or video) track; null when there is none.
     */
    public MediaFormat getMediaFormat() {
        // A failed open leaves mediaFormat null and the extractor released, so the next call tries
        // again with a new extractor.
        if (mediaFormat != null) {
            return mediaFormat;
        }
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            String prefix = audio ? "audio/" : "video/";
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(prefix)) {
                    trackIndex = i;
                    mediaFormat = format;
                    extractor.selectTrack(i);
                    // The track's KEY_MAX_INPUT_SIZE sizes the buffer when present, otherwise 1
                    // MiB.
                    int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
                    sampleBuffer = ByteBuffer.allocateDirect(size);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("AudioFileReader", "open " + path + " " + e);
        }
        if (mediaFormat == null) {
            release();
        }
        return mediaFormat;
    }

    /**
     * Limits reading to [startUs, endUs] (endUs < 0: to the end) and seeks with the given
     * MediaExtractor mode. Returns the time the seek landed on, or -1 when there is no sample
     * there.
     */
    public long setRange(long startUs, long endUs, int seekMode) {
        if (getMediaFormat() == null) {
            return -1;
        }
        // A negative start is clamped to 0.
        this.startUs = Math.max(0, startUs);
        this.endUs = endUs;
        this.seekMode = seekMode;
        extractor.seekTo(this.startUs, seekMode);
        long landed = extractor.getSampleTime();
        // Example: with endUs 3500000, a seek that lands on a sync sample at 4000000 returns -1.
        if (landed < 0 || (endUs >= 0 && landed > endUs)) {
            return -1;
        }
        return landed;
    }

    /**
     * Goes back to the start of the range and reads from there.
     */
    public void rewind() {
        // The extractor is only repositioned while no reader thread is using it; a running reader
        // just keeps going.
        if (extractor != null && !running) {
            extractor.seekTo(startUs, seekMode);
        }
        start();
    }

    public void start() {
        if (running || getMediaFormat() == null) {
            return;
        }
        running = true;
        thread = new Thread(this, "AudioFileReader");
        thread.start();
    }

    @Override
    public void run() {
        try {
            while (running) {
                synchronized (bufferLock) {
                    // The 10 ms timeout makes the loop recheck running even if a notify is missed.
                    while (running && bufferOut) {
                        bufferLock.wait(10);
                    }
                }
                if (!running) {
                    break;
                }
                sampleBuffer.clear();
                int size = extractor.readSampleData(sampleBuffer, 0);
                long time = extractor.getSampleTime();
                // The sample lying past endUs is not delivered.
                if (size < 0 || (endUs >= 0 && time > endUs)) {
                    AudioFileReaderListener l = listener;
                    // Cleared before onEnd, so a listener calling rewind from that callback gets a
                    // seek and a new thread.
                    running = false;
                    if (l != null) {
                        l.onEnd(this);
                    }
                    break;
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, time, flags);
                // The receiver sees exactly bytes 0 to size.
                sampleBuffer.position(0).limit(size);
                MediaBuffer sample = new MediaBuffer(this, 0, trackIndex, info, sampleBuffer, time);
                // Set before delivery so the next iteration waits; a listener that releases inside
                // onSample has already cleared it again.
                synchronized (bufferLock) {
                    bufferOut = true;
                }
                AudioFileReaderListener l = listener;
                if (l != null) {
                    l.onSample(this, sample);
                } else {
                    // Without a listener the sample is released at once and dropped, so reading
                    // continues.
                    onBufferReleased(sample, false);
                }
                extractor.advance();
            }
        } catch (Exception e) {
            // Any failure ends the loop and goes to onError instead of onEnd.
            running = false;
            AudioFileReaderListener l = listener;
            if (l != null) {
                l.onError(this, e);
            }
        }
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        synchronized (bufferLock) {
            bufferOut = false;
            bufferLock.notifyAll();
        }
    }

    public void release() {
        running = false;
        synchronized (bufferLock) {
            bufferOut = false;
            bufferLock.notifyAll();
        }
        Thread t = thread;
        // Called from the reader thread itself, for example from a listener callback, a join would
        // only wait out its own timeout.
        if (t != null && t != Thread.currentThread()) {
            try {
                // The wait is bounded; the extractor is released afterwards even if the thread has
                // not finished.
                t.join(500);
            } catch (InterruptedException ignored) {
            }
        }
        thread = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
