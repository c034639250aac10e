/*
 * Generates silence as a stream of 16-bit PCM buffers, paced by the consumer. ProduceTask runs on
 * whatever thread is given it, reuses one direct buffer and hands it to the listener. bufferOut,
 * guarded by lock, holds back the next buffer until onBufferReleased clears it. stop() clears the
 * task's running flag and wakes the wait, so the loop exits and onStopped runs.
 */
package app.audio.player;

import android.media.MediaCodec;

import app.media.codec.AudioBufferCallback;
import app.media.codec.MediaBuffer;

import java.nio.ByteBuffer;

/**
 * Produces silent 16-bit PCM in the given format, for a source that has no usable audio: one buffer at a time,
 * the next once the listener has released the previous one, with timestamps advancing by the audio written.
 */
public class AudioProducer implements AudioBufferCallback {

    /** Frames per produced buffer. */
    public static final int FRAMES_PER_BUFFER = 1024;

    public interface AudioProducerListener {
        void onAudioProduced(MediaBuffer buffer);
    }

    public final int sampleRate;
    public final int channels;
    /**
     * Volatile so that a listener set from another thread is seen by the running task, which reads
     * it once per buffer.
     */
    public volatile AudioProducerListener listener;
    public ProduceTask produceTask;
    private final Object lock = new Object();
    /**
     * True while the single buffer is with the listener. It is read and written only under lock.
     */
    private boolean bufferOut;

    public AudioProducer(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setListener(AudioProducerListener listener) {
        this.listener = listener;
    }

    public void stop() {
        ProduceTask task = produceTask;
        if (task != null) {
            task.running = false;
        }
        synchronized (lock) {
            // Wakes a task that is waiting for a release, so it sees running false at once instead
            // of after its 10 ms poll.
            lock.notifyAll();
        }
    }

    @Override
    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        synchronized (lock) {
            bufferOut = false;
            lock.notifyAll();
        }
    }

    /** The producing loop; {@code onStopped} (may be null) runs when it ends. */
    public class ProduceTask implements Runnable {
        public volatile boolean running = true;
        public final Runnable onStopped;

        public ProduceTask(Runnable onStopped) {
            this.onStopped = onStopped;
        }

        @Override
        public void run() {
            // Bytes per buffer at 2 bytes a sample. Stereo gives 1024 * 2 * 2 = 4096.
            int size = FRAMES_PER_BUFFER * channels * 2;
            MediaBuffer buffer = new MediaBuffer(AudioProducer.this, ByteBuffer.allocateDirect(size), new MediaCodec.BufferInfo());
            long producedFrames = 0;
            try {
                while (running) {
                    synchronized (lock) {
                        while (running && bufferOut) {
                            lock.wait(10);
                        }
                        if (!running) {
                            break;
                        }
                        bufferOut = true;
                    }
                    buffer.data.clear();
                    // Zeros are silence in 16-bit PCM. The flip leaves the buffer readable from 0
                    // to size.
                    buffer.data.put(new byte[size]);
                    buffer.data.flip();
                    // The time comes from the frames written so far. At 44100 Hz the second buffer
                    // gets 1024 * 1000000 / 44100 = 23219 µs, with integer division.
                    long timeUs = producedFrames * 1000000L / sampleRate;
                    buffer.bufferInfo.set(0, size, timeUs, 0);
                    buffer.timestampUs = timeUs;
                    producedFrames += FRAMES_PER_BUFFER;
                    AudioProducerListener l = listener;
                    if (l == null) {
                        // With no listener the buffer is released at once, so production keeps
                        // going and timestamps keep advancing.
                        onBufferReleased(buffer, false);
                    } else {
                        l.onAudioProduced(buffer);
                    }
                }
            } catch (InterruptedException ignored) {
                // stopped
            }
            // Runs after a normal stop and also after an interrupted wait.
            if (onStopped != null) {
                onStopped.run();
            }
        }
    }
}
