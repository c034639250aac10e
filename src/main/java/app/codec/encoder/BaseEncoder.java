/*
 * Runs a MediaCodec encoder between two worker threads that share one lock. enqueueFrame shifts
 * timestamps by startTimeUs and queues frames. InputRunnable copies them into codec input buffers
 * and calls onFrameQueued, which wakes OutputRunnable to drain encoded buffers into MediaBuffers
 * handed to dispatchFrame. prepare must run first so prepareCodec sets codec, then startRecording
 * resets state and starts both threads. After stopRecording, the input thread sends end of stream
 * and the output thread drains, releases the codec, then reports an error or calls finishEncoding.
 * Listener callbacks are posted to handler when one is set, otherwise called directly.
 */
package app.codec.encoder;

import app.media.bytes.MediaUtils;
import app.media.codec.AudioBufferCallback;
import app.media.codec.CodecWrapper;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.muxer.AudioSource;
import app.media.muxer.ErrorTask;
import app.media.muxer.FormatChangedTask;
import app.media.muxer.ReleaseTask;
import app.media.muxer.StartTask;
import app.media.muxer.StopTask;
import log.dispatch.LogHub;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public abstract class BaseEncoder extends AudioSource implements AudioBufferCallback {

    /**
     * Guards pendingFrames, freeFrames, pendingOutputs and the run-state flags; every wait and
     * notifyAll in the class goes through this object.
     */
    public final Object lock = new Object();

    public BaseEncoder() {
        super();
        new Bundle();
        // Both thread flags start false; checkReady and stopRecording rely on them to know when
        // both workers are running.
        outputThreadRunning = false;
        inputThreadRunning = false;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public MediaFormat format;

    public void onFormatChanged(MediaFormat mediaFormat) {

    }

    public void onPaused() {
    }

    public abstract boolean prepareCodec();

    public long startTimeUs;
    /**
     * Paused time in microseconds, reset by startRecording and increased only when stopRecording
     * closes an open pause.
     */
    public long totalPausedUs = 0;
    public long pauseTimeUs;
    public volatile boolean recording = false;
    public boolean started;
    public Exception error = null;
    /**
     * FIFO of input frames waiting for the input thread. enqueueFrame appends, InputRunnable
     * removes from the head, and releaseCodec releases whatever is left.
     */
    public List<MediaBuffer> pendingFrames = new ArrayList<>();

    /**
     * When true, output buffers flagged BUFFER_FLAG_CODEC_CONFIG get size zero and are handed
     * straight back to the codec instead of being dispatched.
     */
    public boolean ignoreCodecConfig = true;
    public volatile boolean released = false;
    /**
     * Signals the output thread that there is output to drain. Audio pins it to 1; video adds one
     * per queued input and onFrameDrained removes one per drained data buffer.
     */
    public volatile int pendingOutputs;
    public volatile boolean paused;
    public volatile boolean suspended;
    public volatile boolean stopping;
    /**
     * Output wrappers handed back through releaseFrame; queueOutput reuses them so a new
     * MediaBuffer is not allocated for every encoded buffer.
     */
    public List<MediaBuffer> freeFrames = new ArrayList<>();

    /**
     * Presentation time of the last output buffer, used by queueOutput to keep timestamps from
     * going backwards.
     */
    public long lastPtsUs = 0L;
    public boolean firstFrame = true;

    public boolean inputEos;
    public boolean outputEos;
    public CodecWrapper codec;

    public volatile boolean outputThreadRunning;
    public volatile boolean inputThreadRunning;
    public MediaCodec.BufferInfo bufferInfo;

    @Override
    public void checkReady() {

        synchronized (lock) {
            // Returns early until both thread flags are set, so only a call made after both
            // workers have started reaches the listener.
            if (!inputThreadRunning || !outputThreadRunning) {
                return;
            }
        }
        final AudioSource.AudioSourceListener listener = this.getListener();
        if (listener != null) {

            Handler handler = this.handler;
            if (handler != null) {

                // With a handler, a ReleaseTask is posted to it instead of calling onReady on the
                // worker thread.
                handler.post(new ReleaseTask(this, listener));
            } else {
                listener.onReady(this, this.isAudio());
            }
        }
    }


    @Override
    public void enqueueFrame(MediaBuffer frame) {

        // Makes the timestamp relative to the recording start, for example 1,033,000 with
        // startTimeUs 1,000,000 becomes 33,000. The shift happens before the recording check, so
        // dropped frames are shifted too.
        frame.timestampUs -= startTimeUs;
        synchronized (lock) {

            if (recording && !stopping) {
                pendingFrames.add(frame);
                lock.notifyAll();
            } else {
                // Frames arriving when not recording or while stopping are released at once
                // instead of queued.
                frame.release(false);
            }
        }
    }

    @Override
    public void releaseFrame(MediaBuffer frame, boolean render) {

        synchronized (lock) {
            try {

                if (codec != null) {
                    // The codec output buffer is returned, and rendered if requested, before the
                    // wrapper is recycled. The wrapper goes into freeFrames even when codec is
                    // null or the call throws.
                    codec.mediaCodec.releaseOutputBuffer(frame.bufferIndex, render);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            freeFrames.add(frame);
        }
    }

    public void queueOutput(int index, ByteBuffer encoderOutputBuffer
            , MediaCodec.BufferInfo info) {

        // keep presentation times strictly increasing
        if (info.presentationTimeUs < lastPtsUs) {

            // Example: lastPtsUs 40,000 and a reported 39,000 becomes 40,100, or 40,300 for an
            // end-of-stream buffer. A time equal to lastPtsUs is left unchanged because the test
            // is strictly less than.
            info.presentationTimeUs = lastPtsUs + ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? 300 : 100);
        }
        lastPtsUs = info.presentationTimeUs;

        MediaBuffer target;
        synchronized (lock) {

            if (freeFrames.isEmpty()) {

                // A new BufferInfo copy is made because the caller passes the shared bufferInfo,
                // which is overwritten on the next dequeue.
                MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
                newInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                target = new MediaBuffer(this, index, trackIndex, newInfo, encoderOutputBuffer, newInfo.presentationTimeUs);
            } else {
                target = freeFrames.remove(0);
                target.data = encoderOutputBuffer;
                target.bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                target.trackIndex = trackIndex;
                target.timestampUs = target.bufferInfo.presentationTimeUs;
                target.bufferIndex = index;
            }
        }
        // When dispatchFrame returns false, the output buffer is handed back to the codec
        // unrendered here.
        if (!dispatchFrame(target)) {
            codec.mediaCodec.releaseOutputBuffer(index, false);
        }
        if (firstFrame) {
            firstFrame = false;
        }
    }


    public void log(String content) {
        Logger.info("mer", (isAudio() ? "[audio]" : "[video]") + content);
    }

    public abstract void createThreads();

    /**
     * Returns true when the input thread must not send the end of stream to the encoder on stop.
     */
    public boolean skipInputEos() {
        return false;
    }

    private class InputRunnable implements Runnable {

        /**
         * Copies one sample into a codec input buffer, or queues end of stream when size is zero
         * or less or the flag is set. On failure it either marks input finished or records an
         * error and stops recording.
         */
        public final void feedInput(ByteBuffer sampleBuffer, int size, long presentationTime, int sampleFlags) {

            if (!recording || error != null || inputEos) {
                return;
            }
            int tries = 0;

            try {
                boolean signalEos;
                int inputBufferId;
                // Each pass waits up to 50 ms for a free input buffer. A data sample retries for
                // as long as recording lasts with no error. An end-of-stream request gives up
                // after ten tries and marks inputEos anyway, so shutdown can proceed.
                do {
                    if (!recording) {
                        return;
                    }
                    if (error != null) {
                        return;
                    }
                    // run() passes size 0 for frames whose data is null, so such a frame is
                    // treated as end of stream.
                    signalEos = size <= 0 ||
                            (sampleFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                    if (signalEos) {
                        tries++;
                        if (tries > 10) {

                            log("stop send BUFFER_FLAG_END_OF_STREAM. " + "saw input eos");
                            inputEos = true;
                            return;
                        }
                    }

                    inputBufferId = codec.dequeueInputBuffer(50 * 1000);
                } while (inputBufferId < 0);

                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                if (inputBuffer != null) {

                    ((Buffer) inputBuffer).clear();
                    int pos;
                    if (sampleBuffer != null) {

                        // The copy is clamped to the buffer's room: a 5000-byte sample into a
                        // 4096-byte buffer copies 4096 bytes and drops the rest. The sample is
                        // always read from position 0.
                        if (size > inputBuffer.remaining()) {
                            pos = inputBuffer.remaining();
                        } else {
                            pos = size;
                        }
                        ((Buffer) sampleBuffer).position(0);
                        ((Buffer) sampleBuffer).limit(pos);
                        inputBuffer.put(sampleBuffer);
                    } else {
                        pos = size;
                    }
                    if (signalEos) {
                        inputEos = true;
                        log("send BUFFER_FLAG_END_OF_STREAM");
                        // Negative sizes are queued as 0. The end-of-stream branch queues size
                        // rather than the clamped pos.
                        size = size <= 0 ? 0 : size;
                        codec.queueInputBuffer(
                                inputBufferId,
                                0,
                                size,
                                presentationTime,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        codec.queueInputBuffer(
                                inputBufferId,
                                0,
                                pos,
                                presentationTime,
                                0);
                    }
                }
            } catch (final IllegalStateException e) {
                // CodecException extends IllegalStateException, so it lands here; its transient
                // and recoverable flags are only logged.
                if (e instanceof MediaCodec.CodecException) {
                    final MediaCodec.CodecException ex = (MediaCodec.CodecException) e;
                    log("feedInputBuffer error " + "isTransient:" + ex.isTransient()
                            + " isRecoverable:" + ex.isRecoverable());
                }
                e.printStackTrace();
                // A failed end of stream only sets inputEos so stopping can finish. A failed data
                // sample records error and stops recording, unless end of stream was already sent.
                if (size <= 0) {

                    log("send BUFFER_FLAG_END_OF_STREAM failed");
                    inputEos = true;
                    LogHub.logError("send eos failed", e);
                } else {
                    if (!inputEos) {
                        error = new Exception("feedInputBuffer error", e);
                        stopRecording();
                    }
                }
            }
        }

        public InputRunnable() {
        }

        @Override
        public void run() {

            synchronized (lock) {

                // The flag is published under the lock and notified so stopRecording, which waits
                // for both workers, wakes up.
                inputThreadRunning = true;
                lock.notifyAll();
            }
            checkReady();

            // Last fed timestamp, used to stamp the final end of stream 10,000 µs after the last
            // frame.
            long ts = 0L;
            while (!stopping) {

                MediaBuffer frame = null;
                synchronized (lock) {
                    // Waits only when nothing is queued; enqueueFrame and stopRecording notify the
                    // lock. Frames still queued when stopping is set are left for releaseCodec.
                    if (!stopping && pendingFrames.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // Interruption ends the loop like a stop, so end of stream is still
                            // attempted below.
                            break;
                        }
                    }
                    if (!pendingFrames.isEmpty()) {

                        frame = pendingFrames.remove(0);
                    }
                }
                if (frame != null) {
                    ts = frame.timestampUs;
                    feedInput(frame.data, frame.data == null ? 0 : frame.data.remaining()
                            , frame.timestampUs, frame.bufferInfo == null ? 0 : frame.bufferInfo.flags);
                    // The input wrapper is released unrendered once its bytes have been copied
                    // into the codec.
                    frame.release(false);
                    onFrameQueued();
                }
            }
            // End of stream is attempted once after the loop. inputEos is set even if feedInput
            // returned early, which ends the output thread's wait for it during stopping.
            if (!skipInputEos()) {
                if (!inputEos) {

                    log("sending EOS to encoder");
                    feedInput(null, 0, ts + 10000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                }
            }

            synchronized (lock) {
                // Clearing the flag lets releaseCodec's wait for both threads complete.
                inputThreadRunning = false;
                lock.notifyAll();
            }
        }
    }

    public void onFrameQueued() {

        synchronized (lock) {
            if (!recording || stopping) {
                return;
            }
            // Audio sets the count to 1 instead of adding, and onFrameDrained never lowers it, so
            // after its first frame the audio output thread keeps draining without waiting. Video
            // adds one per queued frame.
            if (isAudio()) {
                pendingOutputs = 1;
            } else {
                pendingOutputs += 1;
            }
            lock.notifyAll();
        }
    }

    public final void onFrameDrained() {
        synchronized (lock) {
            // Decrements only for video and never below zero.
            if (!isAudio()) {
                if (pendingOutputs > 0) {
                    pendingOutputs -= 1;
                }
            }
        }
    }

    private class OutputRunnable implements Runnable {
        /**
         * The track is reported to the listener only on this output thread's first format change;
         * later changes are logged but not reported.
         */
        public boolean trackAdded = false;

        public OutputRunnable() {
        }

        public final void drainOutput() {

            if (!recording) {
                return;
            }
            if (error != null) {
                return;
            }
            if (outputEos) {
                return;
            }


            // Counts consecutive dequeues without a buffer, each up to 50 ms. After input end of
            // stream it allows 10 instead of 5, since the final buffers can lag behind.
            int waits = 0;
            int maxWaits;
            if (inputEos) {
                maxWaits = 10;
            } else {
                maxWaits = 5;
            }
            try {

                while (true) {
                    if (!recording) {
                        break;
                    }
                    if (error != null) {
                        log("has error ...");
                        break;
                    }

                    int encoderIdx = codec.dequeueOutputBuffer(bufferInfo, 50 * 1000);
                    if (encoderIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        log("INFO_OUTPUT_FORMAT_CHANGED");
                        MediaFormat newFormat = codec.getOutputFormat();
                        log("output format:" + newFormat);

                        if (!trackAdded) {

                            trackAdded = true;
                            // A video format without a frame rate gets getFrameRate() before it is
                            // passed to the listener.
                            if (!isAudio() && !newFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, getFrameRate());
                            }
                            AudioSourceListener listener = getListener();
                            int newTrackIndex = 0;
                            if (listener != null) {
                                Handler handler = BaseEncoder.this.handler;
                                // Only the direct call returns a track index. When posted through
                                // the handler, trackIndex is set to 0 here.
                                if (handler == null) {
                                    newTrackIndex = listener.onTrackAdded(BaseEncoder.this, isAudio(), newFormat);
                                } else {
                                    handler.post(new FormatChangedTask(BaseEncoder.this, listener, newFormat));
                                }
                            }
                            trackIndex = newTrackIndex;
                        }
                        log("INFO_OUTPUT_FORMAT_CHANGED out");
                    } else if (encoderIdx < 0) {

                        waits += 1;
                        if (waits > maxWaits) {
                            // Once input end of stream was sent and no output has arrived for more
                            // than 10 tries, the stream is treated as finished rather than waiting
                            // forever.
                            if (inputEos) {

                                log("stop wait eos. saw out eos.");
                                signalEos();
                            }
                            break;
                        }
                    } else if (encoderIdx >= 0) {

                        ByteBuffer encoderOutputBuffer = codec.getOutputBuffer(encoderIdx);
                        if (encoderOutputBuffer == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderIdx + " was null");
                        }

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                            log("drain:BUFFER_FLAG_CODEC_CONFIG");
                            if (ignoreCodecConfig) {
                                bufferInfo.size = 0;
                            }
                        }
                        // Non-empty buffers are dispatched and reset the wait counter; empty ones,
                        // including dropped config buffers, go straight back to the codec.
                        if (bufferInfo.size != 0) {
                            queueOutput(encoderIdx, encoderOutputBuffer, bufferInfo);
                            waits = 0;
                        } else {
                            codec.mediaCodec.releaseOutputBuffer(encoderIdx, false);
                        }
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            log("saw out eos.");
                            signalEos();
                            break;
                        }
                        if (bufferInfo.size != 0) {

                            onFrameDrained();
                            // Before input end of stream, at most one data buffer is drained per
                            // call so the thread returns to waiting on pendingOutputs. After it,
                            // draining continues until end of stream or timeout.
                            if (!inputEos) {
                                break;
                            }
                        }
                    }
                }
            } catch (final Exception e) {

                if (e instanceof MediaCodec.CodecException) {
                    final MediaCodec.CodecException ex = (MediaCodec.CodecException) e;
                    log("drainOutputBuffer error " + "isTransient:" + ex.isTransient()
                            + " isRecoverable:" + ex.isRecoverable());
                }
                e.printStackTrace();

                // An exception after input end of stream is treated as the end of output so the
                // recording still finishes; earlier exceptions become error and stop recording.
                if (inputEos) {

                    log("encode eos failed. saw out eos.");
                    signalEos();
                } else {
                    error = new Exception("drainOutputBuffer error", e);
                    stopRecording();
                }
            }
        }

        public final void signalEos() {

            // Once set, later drainOutput calls return immediately.
            outputEos = true;
            AudioSourceListener listener = getListener();
            if (listener != null) {

                Handler handler = BaseEncoder.this.handler;
                if (handler != null) {
                    handler.post(new StopTask(BaseEncoder.this, listener));
                } else {
                    listener.onFinished(BaseEncoder.this, isAudio());
                }
            }
            // pauseRecording only takes effect when recording and not stopping or already paused,
            // so during a stop it returns without change.
            pauseRecording();
        }

        @Override
        public void run() {
            synchronized (lock) {

                outputThreadRunning = true;
                lock.notifyAll();
            }
            checkReady();

            try {

                while (true) {
                    boolean stopping_, pending;
                    synchronized (lock) {
                        // Sleeps until a stop is requested or there is output to drain; both
                        // values are read under the lock and used after it is released.
                        while (!stopping && pendingOutputs <= 0) {
                            lock.wait();
                        }
                        stopping_ = stopping;
                        pending = pendingOutputs > 0;
                    }
                    if (stopping_) {

                        // On stop, it drains once, then waits in 10 ms slices until the input
                        // thread has set inputEos, then drains the final buffers and leaves the
                        // loop.
                        drainOutput();

                        synchronized (lock) {

                            while (!inputEos) {
                                lock.wait(10L);
                            }
                        }

                        drainOutput();
                        break;
                    }

                    if (pending) {
                        drainOutput();
                    }
                }
            } catch (InterruptedException e) {
            }
            log("Encoder thread exiting");
            synchronized (lock) {
                outputThreadRunning = false;
                lock.notifyAll();
            }
            // releaseCodec also waits for the input thread's flag to clear before stopping the
            // codec. Afterwards either the stored error goes to the listener or finishEncoding
            // runs.
            releaseCodec();
            Exception failure = error;
            if (failure != null) {
                AudioSourceListener listener = getListener();
                if (listener != null) {

                    Handler handler = BaseEncoder.this.handler;
                    if (handler != null) {
                        handler.post(new ErrorTask(BaseEncoder.this, listener, failure));
                    } else {
                        listener.onError(BaseEncoder.this, isAudio(), failure);
                    }
                }
            } else {
                finishEncoding();
            }
        }
    }

    @Override
    public final void startRecording(long startTimeUs) {

        log("startRecording");
        synchronized (lock) {
            // All per-run flags are reset under the lock before the workers start, so neither
            // thread sees a stale stopping, end-of-stream or error state.
            recording = true;
            stopping = false;
            paused = false;
            suspended = false;
            inputEos = false;
            outputEos = false;
            error = null;
            lastPtsUs = 0L;
            totalPausedUs = 0;
            this.startTimeUs = startTimeUs;
            lock.notifyAll();
        }

        String name = isAudio() ? "audio" : "video";
        // The output thread is started first, then the input thread; createThreads runs after both
        // for the subclass's own threads.
        new Thread(new BaseEncoder.OutputRunnable(), name + "encode out thread").start();
        new Thread(new BaseEncoder.InputRunnable(), name + "encode in thread").start();
        createThreads();
    }

    @Override
    public void setStartTimeUs(long startTimeUs) {
        synchronized (lock) {
            this.startTimeUs = startTimeUs;
        }
    }

    @Override
    public final void pauseRecording() {

        log("pauseRecording");
        synchronized (lock) {

            if (!recording || stopping || paused) {
                return;
            }
            paused = true;
            // Pause start in microseconds from System.nanoTime, later subtracted in stopRecording.
            pauseTimeUs = System.nanoTime() / 1000;
            lock.notifyAll();
            onPaused();
        }
    }

    public void onStopped() {

    }

    @Override
    public final void stopRecording() {

        log("stopRecording " + isAudio() + " " + stopping + " " + recording);

        synchronized (lock) {

            // Stopping without an active recording only releases the codec.
            if (!recording) {
                releaseCodec();
                return;
            }
            if (stopping) {
                return;
            }
            if (paused) {
                // Closes an open pause, for example paused at 2,000,000 µs and stopped at
                // 2,500,000 µs adds 500,000.
                totalPausedUs += System.nanoTime() / 1000 - pauseTimeUs;
            }

            try {

                // Waits until both workers have announced themselves, so stopping is not set
                // before they run; wait releases the lock meanwhile. Interruption skips this wait.
                while (!inputThreadRunning || !outputThreadRunning) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
            stopping = true;
            lock.notifyAll();
        }

        onStopped();
    }

    @Override
    public void releaseCodec() {

        log("release enc:");
        synchronized (lock) {

            if (released) {
                return;
            }

            // Forces both workers out: stopping ends both loops and inputEos ends the output
            // thread's wait for end of stream.
            stopping = true;
            inputEos = true;
            outputEos = true;
            lock.notifyAll();

            boolean ok = false;
            while (!ok) {

                // Waits until both workers have cleared their flags; interruption breaks out and
                // the release continues anyway.
                if (!outputThreadRunning && !inputThreadRunning) {
                    ok = true;
                } else {

                    try {
                        log("wait InputRunnable and OutputRunnable stopped");
                        lock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Frames still queued for input are released unrendered, and recycled wrappers are
            // dropped.
            int N = pendingFrames.size();
            for (int i = N - 1; i >= 0; i--) {

                MediaBuffer frame = pendingFrames.remove(i);
                frame.release(false);
            }
            freeFrames.clear();

            if (codec != null) {

                try {

                    // stop can throw when the codec is in an error state; the finally block
                    // releases the wrapper and clears codec either way.
                    codec.mediaCodec.stop();
                } catch (Exception e) {
                    Logger.error("mer", "failed stop MediaCodec", e);
                } finally {

                    log("release MediaCodec enc");
                    codec.release();
                    codec = null;
                }
            }
            // Later calls return at once until prepare clears released.
            released = true;
        }
    }

    @Override
    public void suspendRecording() {

        log("suspendRecording");
        synchronized (lock) {

            // Suspending only sets the flag; onSuspended is called outside the lock.
            if (!recording || stopping || suspended) {
                return;
            }
            suspended = true;
        }
        onSuspended();
    }

    public void onSuspended() {

    }

    @Override
    public void unSuspendRecording() {

        log("unSuspendRecording");
        synchronized (lock) {

            if (!recording || stopping || !suspended) {
                return;
            }
            suspended = false;
        }

        onResumed();
    }

    public void onResumed() {

    }

    @Override
    public final boolean prepare() {
        // Releases any previous codec and resets state. prepareCodec must then leave a configured
        // codec in codec for the format lookup below.
        started = false;
        if (codec != null) {
            releaseCodec();
        }
        released = false;
        trackIndex = -1;
        recording = false;

        if (prepareCodec()) {

            MediaFormat format = null;
            try {

                format = codec.getFormat();
                // When the codec format has no max-input-size, the capacity of the first input
                // buffer is stored instead. Any exception here is swallowed, so format can still
                // be null.
                if (!format.containsKey("max-input-size")) {

                    ByteBuffer[] buffers = codec.mediaCodec.getInputBuffers();
                    if (buffers != null && buffers.length > 0) {

                        ByteBuffer buffer = buffers[0];
                        format.setInteger("max-input-size", buffer != null ? buffer.capacity() : 0);
                    }
                }
                MediaUtils.getIntOrDefault(format, "max-input-size", -1);
            } catch (Exception e) {
            }
            AudioSourceListener listener = this.getListener();
            if (listener != null) {

                Handler handler = this.handler;
                if (handler != null) {
                    // The listener receives format, which is null if getFormat threw.
                    handler.post(new StartTask(this, listener, format));
                } else {
                    listener.onStarted(this, isAudio(), format);
                }
            }
            onFormatChanged(format);
            return true;
        }
        return false;
    }
}
