/*
 * Captures audio from a wrapped AudioRecord on one background thread and hands timestamped buffers
 * to an encoder. start() clears stopped and submits an AudioReadThread to a new single-thread
 * executor. That thread reads into MediaBuffers, passes 8-bit input through
 * MediaUtils.convertToPcm16, and enqueues each kept buffer on the encoder of the callback, which
 * it casts to EncoderAudioCallback. pause(), stop() and the pass-through toggles set volatile
 * flags and call notifyAll on the task object, the monitor the reader waits on while paused. When
 * the loop ends the thread releases the audio source, and on failure it sets an error on the
 * encoder and stops recording.
 */
package com.alradex.videoeditor.media.encode.audio;

import app.media.bytes.MediaUtils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.support.annotation.Keep;

import com.alradex.videoeditor.media.util.ExceptionUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.codec.AudioBufferCallback;
import app.media.codec.AudioRecordWrapper;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import lib.media.engine.core.encode.audio.EncoderAudioCallback;
import lib.media.engine.core.encode.audio.ReadThreadBufferCallback;
import app.codec.encoder.BaseEncoder;
import log.dispatch.LogHub;

public class AudioRecordTask {
    /**
     * Stays null when the sample-rate constructor is used, which sends run straight to the error
     * branch unless this public field is assigned first.
     */
    public AudioRecordWrapper audioSource = null;
    public int sampleRate;
    public int channels;
    public final AudioCallback callback;
    /**
     * Starts true and is cleared only by start(); the read loop checks it on every pass, so
     * setting it ends the loop after the current read.
     */
    public volatile boolean stopped = true;
    public volatile boolean paused;
    public ExecutorService executor;
    public volatile boolean passThrough;
    /**
     * Bytes per read buffer, 2048 from either constructor; the read thread compares it with its
     * own copy on every pass and rebuilds its buffers when it differs.
     */
    public int bufferSize;

    /**
     * Counts bytes handed to the encoder so far; each buffer's timestamp is derived from the value
     * before its own bytes are added.
     */
    public long bytesWritten = 0;
    /**
     * Set from System.nanoTime() in microseconds when the read thread starts, and -1 before that.
     */
    public long startPts = -1;

    public AudioRecordTask(
            final int sampleRate, final int channels,
            final AudioCallback callback) {

        this.sampleRate = sampleRate;
        this.channels = channels;
        bufferSize = 2048;
        this.callback = callback;
    }
    /**
     * Leaves sampleRate and channels at zero, so run copies both from the AudioRecord when one is
     * present.
     */
    public AudioRecordTask(
            final AudioRecordWrapper audioSource,
            final AudioCallback callback) {
        this.audioSource = audioSource;
        bufferSize = 2048;
        this.callback = callback;
    }

    /**
     * The flag is set while holding the task monitor, which the read thread also holds when it
     * decides to wait, so the flag cannot change between its check and its wait.
     */
    public synchronized void pause() {
        paused = true;
        this.notifyAll();
    }

    @Keep
    private class AudioPTSNegativeException extends ExceptionUtil.PTSNegativeException {
        public AudioPTSNegativeException(String message) {
            super(message);
        }

    }
    // Drops a read that arrives sooner than half the playback time of the data it returned
    public final boolean shouldDrop(long ptsNow, long ptsPrev, int readBytesNow,
                                    long bytesPerSecond) {
        // Half the playback time of the returned bytes in microseconds: 2048 bytes at 44100 Hz
        // stereo (176400 bytes per second) gives 2048000000 / 176400 = 11609, halved to 5804, so a
        // read landing 5804 µs or less after the previous one is dropped. A negative read count
        // gives a negative period and is never dropped here.
        long periodUs = readBytesNow * 1000000L / bytesPerSecond / 2;
        if (ptsNow - ptsPrev <= periodUs) {
            Logger.debug("arta", "drop " + periodUs + " " + (ptsNow - ptsPrev));
            return true;
        }
        Logger.debug("arta", "encode " + periodUs + " " + (ptsNow - ptsPrev));
        return false;
    }

    /**
     * Each call creates a new executor and submits a new reader; stopped is cleared before
     * submitting so the reader's loop runs.
     */
    public synchronized void start() {
        stopped = false;
        executor = Executors.newSingleThreadExecutor();
        executor.submit(new AudioReadThread());
    }

    /**
     * notifyAll wakes a reader waiting in a pause so it sees stopped and leaves its loop; shutdown
     * lets the running task finish rather than interrupting it.
     */
    public synchronized void stop() {
        stopped = true;
        this.notifyAll();
        executor.shutdown();
    }

    public class AudioReadThread implements Runnable {
        /**
         * Source of reusable MediaBuffers; the loop polls it first and allocates a new direct
         * buffer only when it is empty, and it is cleared when the loop ends.
         */
        public final ConcurrentLinkedQueue<MediaBuffer> packetQueue
                = new ConcurrentLinkedQueue<MediaBuffer>();

        public AudioBufferCallback packetAllocator = new ReadThreadBufferCallback(this);

        /**
         * Byte count requested from each AudioRecord.read; half of bufferSize for 8-bit input.
         */
        public int readSize;
        public int bufferSize;

        public ByteBuffer directReadBuffer;
        public byte[] readByteBuffer;

        /**
         * Must run before the first read, since it sets readSize and the buffers the loop reads
         * into; it dereferences audioSource, so audioSource must not be null.
         */
        public final void prepareBuffers() {

            Logger.debug("zsn", "mBufferSize:" + AudioRecordTask.this.bufferSize);
            readSize = bufferSize = AudioRecordTask.this.bufferSize;

            readByteBuffer = new byte[readSize];

            directReadBuffer = null;      // only used if AudioRecord.getAudioFormat() == ENCODING_PCM_8BIT

            // With no AudioRecord the format is taken as 16-bit and data is read straight into
            // each MediaBuffer.
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            AudioRecord recorder = audioSource.audioRecord;
            if (recorder != null) {
                audioFormat = recorder.getAudioFormat();
            }

            if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) {
                // Only half of bufferSize bytes are requested, while the direct buffer below keeps
                // the full bufferSize capacity.
                readSize = bufferSize / 2;

                // 8-bit data is read into a separate direct buffer and converted afterwards
                directReadBuffer = ByteBuffer.allocateDirect(bufferSize);
            }
        }

        @Override
        public void run() {

            try {

                //Running on Audio thread
                if (audioSource != null) {
                    try {
                        prepareBuffers();

                        // System.nanoTime has an arbitrary origin and may be negative; a negative
                        // start is only logged, and capture continues with it.
                        startPts = System.nanoTime() / 1000;
                        if (startPts < 0) {
                            LogHub.logException(
                                    new AudioPTSNegativeException("audio start pts " + startPts + " error"));
                        }

                        int lastReadBytes;
                        boolean started = true;
                        AudioRecord sourceRecord = audioSource.audioRecord;
                        // A zero rate occurs with the wrapper constructor; rate and channel count
                        // then come from the recorder.
                        if (sourceRecord != null && AudioRecordTask.this.sampleRate == 0) {
                            AudioRecordTask.this.sampleRate = sourceRecord.getSampleRate();
                            channels = sourceRecord.getChannelCount();
                        }
                        // For 44100 Hz stereo this is 44100 * 2 * 2 = 176400. If it is zero, the
                        // divisions in shouldDrop and the timestamp throw, and the outer catch
                        // reports that on the encoder.
                        final long bytesPerSecond = AudioRecordTask.this.sampleRate * channels * 2L;      // 16-bit samples: 2 bytes per channel

                        // Starts at the loop's start time so the first read is measured against
                        // it.
                        long prevPresentationTimes = System.nanoTime() / 1000;

                        int intrestingAudioTimes = 0;
                        while (!stopped) {
                            //Pause initiative
                            if (!stopped && paused) {
                                // The flags are checked again under the monitor so that a stop()
                                // issued between the outer check and wait() is not missed.
                                synchronized (AudioRecordTask.this) {
                                    if (!stopped && paused) {
                                        try {
                                            // Returns on any notifyAll from pause, stop or the
                                            // pass-through toggles; the continue makes the loop
                                            // recheck paused, so the thread waits again unless
                                            // paused was cleared or stopped was set. An interrupt
                                            // breaks out of the loop.
                                            AudioRecordTask.this.wait();
                                        } catch (final InterruptedException e) {
                                            break;
                                        }
                                        //NOTE: set "started" flag to check early reads again when the recording restarts
                                        started = true;
                                        intrestingAudioTimes = 0;
                                        // The gap check restarts from the resume time instead of
                                        // the time before the pause.
                                        prevPresentationTimes = System.nanoTime() / 1000;
                                        continue;
                                    }
                                }
                            }

                            // Reset the buffer if buffer size has changed
                            if (bufferSize != AudioRecordTask.this.bufferSize) {
                                // Also reallocates readByteBuffer and, for 8-bit input,
                                // directReadBuffer at the new size.
                                prepareBuffers();
                            }

                            // Get the unused buffer from packet queue
                            MediaBuffer buffer = packetQueue.poll();
                            if (buffer == null) {
                                buffer = new MediaBuffer(packetAllocator,
                                        ByteBuffer.allocateDirect(bufferSize),
                                        0L);
                            }

                            // Read audio data from device
                            ByteBuffer data = directReadBuffer != null ? directReadBuffer : buffer.data;
                            data.clear();
                            AudioRecord recorder = audioSource.audioRecord;
                            if (recorder != null) {
                                // Reads up to readSize bytes into the direct buffer or the
                                // MediaBuffer; a missing recorder gives a negative count, which
                                // the lastReadBytes > 0 check below skips.
                                lastReadBytes = recorder.read(data, readSize);
                            } else {
                                lastReadBytes = -6;
                            }
                            // Data read while a pause or stop was requested is discarded; the loop
                            // then waits or ends.
                            if (paused || stopped)
                                continue;

                            // NOTE: right after start or resume, drop reads that come too early until two have been kept
                            if (started) {
                                final long presentationTimeNow = System.nanoTime() / 1000;
                                if (shouldDrop(presentationTimeNow, prevPresentationTimes, lastReadBytes, bytesPerSecond)) {
                                    // A dropped read still becomes the reference, so the next gap
                                    // is measured from it.
                                    prevPresentationTimes = presentationTimeNow;
                                    continue;
                                }
                                if (++intrestingAudioTimes >= 2) {
                                    started = false;
                                }
                                prevPresentationTimes = presentationTimeNow;
                            }

                            // Non-positive counts, including AudioRecord error codes, send no
                            // buffer to the encoder.
                            if (lastReadBytes > 0) {
                                // process data
                                data = buffer.data;
                                if (passThrough) {
                                    data.put(readByteBuffer, 0, lastReadBytes);
                                } else if (directReadBuffer != null) {
                                    // 8-bit samples go from the direct buffer into buffer.data,
                                    // and the new length is taken from data.remaining() after the
                                    // conversion.
                                    MediaUtils.convertToPcm16(directReadBuffer, data, 0, lastReadBytes);
                                    lastReadBytes = data.remaining();
                                }
                                //NOTE: prepare for encode
                                data.clear();
                                // Position 0 and a limit at the byte count mark exactly the valid
                                // bytes for the encoder; in the 16-bit path the read already wrote
                                // them into buffer.data.
                                data.limit(lastReadBytes);

                                //NOTE: the presentation time is derived from the bytes written so far, not from the clock
                                buffer.timestampUs = startPts + (bytesWritten * 1000000) / bytesPerSecond;
                                bytesWritten += lastReadBytes;

                                ((EncoderAudioCallback) callback).encoder.enqueueFrame(buffer);
                            }

                        }
                    } finally {
                        // Runs on normal exit, interrupt or exception, so the audio source is
                        // released in each case; an exception still reaches the outer catch
                        // afterwards.
                        packetQueue.clear();
                        audioSource.release();
                    }
                } else {
                    Logger.error("arta", "failed to initialize AudioRecord");
                    // No AudioRecordWrapper was supplied, so the encoder gets an error and is
                    // stopped without any reading.
                    BaseEncoder encoder = ((EncoderAudioCallback) callback).encoder;
                    encoder.error = new RuntimeException("failed to initialize AudioRecord");
                    encoder.stopRecording();
                }
            } catch (final Exception e) {
                // Any exception from setup or the loop ends the thread after it is reported on the
                // encoder.
                Logger.error("arta", "AudioThread#run", e);
                BaseEncoder encoder = ((EncoderAudioCallback) callback).encoder;
                encoder.error = new RuntimeException("AudioThread#run error", e);
                encoder.stopRecording();
            }
            Logger.debug("arta", "AudioThread:finished");
        }
    }

    /**
     * notifyAll wakes a paused reader, which rechecks paused and waits again if it is still set.
     */
    public synchronized void enablePassThrough() {
        passThrough = true;
        notifyAll();
    }

    public synchronized void disablePassThrough() {
        passThrough = false;
        notifyAll();
    }

    public interface AudioCallback {
    }
}
