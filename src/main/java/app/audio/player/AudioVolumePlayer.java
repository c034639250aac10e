/*
 * Plays one audio file through a decoder and an AudioTrack, with volume, playback speed and an
 * optional start/end range. Callers set a path with setFilePath, call prepare, which builds a
 * MediaCodecAudioDecoder and registers StateListener and CompletionHandler on it, and then call
 * start. Decoded PCM chunks reach the AudioWriter through onOutput. The writer's own thread
 * resamples them for speed on older API levels, scales their volume and writes them into the
 * track. The state moves from IDLE to READY through prepare or the input format, to PLAYING
 * through start, and to COMPLETE when the end-of-stream chunk is written or a seek lands at or
 * past the end. Fields such as state, playing, volume and currentPositionMs are read and written
 * both by callers and by the writer thread.
 */
package app.audio.player;

import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.decoder.MediaDecoder;
import app.media.audio.MediaCodecAudioDecoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioVolumePlayer {

    static final String TAG = "avp";
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_COMPLETE = 3;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public String filePath;
    /**
     * Holds one of the STATE_ constants. COMPLETE is set by the writer thread at end of stream or
     * by a seek at or past the end; a seek back inside the range returns it to PLAYING.
     */
    public int state = STATE_IDLE;
    public MediaDecoder player;
    public float volume = 1F;
    public float speed = 1f;
    /**
     * Both bounds are in microseconds, and -1 means unset. With no end, seek uses durationMs as
     * the end; with no start, a restart from COMPLETE begins at 0.
     */
    public final TimeRange range = new TimeRange(-1, -1);
    public MediaDecoder.DecoderCallback playerStateListener = new StateListener();
    public MediaDecoder.DecoderOwner playerCompletionListener = new CompletionHandler();
    public final AudioWriter track = new AudioWriter();
    /**
     * Set by start and cleared by pause, release and the writer at completion; isPlaying also
     * requires a non-IDLE state.
     */
    public boolean playing = false;
    /**
     * Position in ms requested while IDLE or READY, or -1 when none; start replays it once the
     * state is PLAYING.
     */
    public long pendingSeekMs = -1L;
    /**
     * Set by seek, and by the writer thread from each chunk's timestamp just before that chunk's
     * bytes are written.
     */
    public int currentPositionMs = 0;
    /**
     * Track duration in ms taken from the input format's KEY_DURATION, or 0 when the format lacks
     * it.
     */
    public int durationMs = 0;

    /**
     * Returns false without touching the decoder when the path is empty or the file is missing.
     * Any earlier decoder is released first, so only one exists at a time. On success the decoder
     * is positioned at the current range, which is -1/-1 when none is set.
     */
    public boolean prepare() {
        Logger.info(TAG, "prepare AudioVolumePlayer");
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) return false;
        if (player != null) {
            player.release();
        }
        player = new MediaCodecAudioDecoder();
        player.setDataSource(filePath);
        player.setCallback(playerStateListener);
        player.owner = playerCompletionListener;
        player.looping = false;
        if (player.prepareCodec()) {
            player.seek(range.startUs, range.endUs);
            state = STATE_READY;
            return true;
        } else {
            // A decoder that failed to prepare is dropped so start and seek see no player and
            // return early.
            player.release();
            player = null;
            state = STATE_IDLE;
        }
        return false;
    }

    public final String stateName(int s) {
        switch (s){
            case STATE_IDLE:return "STATE_IDLE";
            case STATE_READY:return "STATE_READY";
            case STATE_PLAYING:return "STATE_PLAYING";
            case STATE_COMPLETE:return "STATE_COMPLETE";
            default:return "STATE_UNKNOWN";
        }
    }

    public void setVolume(float volume) {
        // Values above AudioTrack.getMaxVolume are accepted; writeChunk scales those in software
        // instead of through the track gain.
        if (volume < 0) throw new IllegalArgumentException("Make sure volume >= 0");
        this.volume = volume;
    }

    public void setRangeMs(int startTimeMs, int endTimeMs, boolean seek) {
        // For example, 1500 to 4000 ms is stored as 1500000 to 4000000 us; the long literal keeps
        // the multiplication from overflowing int.
        range.startUs = startTimeMs * 1000L;
        range.endUs = endTimeMs * 1000L;
        if (seek) {
            seek(startTimeMs);
            // Set after seek, so the position reads the range start even when seek only stored it
            // as pending.
            currentPositionMs = startTimeMs;
        } else if (player != null) {
            // Without a seek only the decoder's range is updated; if no decoder exists yet,
            // prepare applies the stored range later.
            player.seek(range.startUs, range.endUs, true, false);
        }
    }

    /** call when after {@link #prepare()}*/
    public void seek(long positionMs) {
        Logger.info(TAG, "seek to "+positionMs+" ms when state is " + stateName(state));
        // Before start the decoder cannot be repositioned, so the request is kept and start
        // replays it.
        if (state == STATE_IDLE || state == STATE_READY || player == null) {
            pendingSeekMs = positionMs;
            return;
        }
        pendingSeekMs = -1;
        currentPositionMs = (int) positionMs;
        // Gives the effective end in ms, which is the range end when one is set and the file
        // duration otherwise; for example, endUs 4000000 gives 4000. It shadows the field of the
        // same name.
        int durationMs = (int) ((range.endUs >= 0) ? range.endUs / 1000 : this.durationMs);
        if (state == STATE_PLAYING) {
            // While playing, output stops and queued PCM is dropped before the jump so stale audio
            // does not play afterwards.
            track.pause();
            track.flush();
            player.pause();
            if (positionMs >= durationMs) {
                state = STATE_COMPLETE;
            }
        } else if (state == STATE_COMPLETE) {
            // Seeking back inside the range from COMPLETE returns to PLAYING. When completion came
            // from the writer thread, playing is already false, so nothing is resumed below.
            if (positionMs < durationMs) {
                state = STATE_PLAYING;
            }
        }
        // The decoder takes microseconds, hence the factor of 1000.
        player.seek(positionMs * 1000, range.endUs);
        // A paused player stays paused at the new position; only a playing one has its decoder and
        // track resumed.
        if (isPlaying()) {
            player.resume();
            track.resume();
        }
    }

    public void setRange(Pair<Integer, Integer> rangeMs, boolean update) {
        // A null pair clears both bounds to -1 without touching the decoder; otherwise the values
        // are milliseconds and update decides whether to seek.
        if (rangeMs == null) {
            range.startUs = -1;
            range.endUs = -1;
        } else {
            setRangeMs(rangeMs.first, rangeMs.second, update);
        }
    }

    public boolean isPlaying() {
        return state != STATE_IDLE && playing;
    }

    public boolean setFilePath(String filePath) {
        // Only records the path; prepare must be called afterwards to load it.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            this.filePath = filePath;
            return true;
        }
        return false;
    }

    public void pause() {
        Logger.info(TAG, "pause when state is " + stateName(state));
        // The state is left unchanged, so a later start resumes from the current position rather
        // than restarting.
        if (state == STATE_IDLE) return;
        playing = false;
        track.pause();
        if (player != null) player.pause();
    }

    /** call when on {@link #prepare()} completed*/
    public void start() {
        Logger.info(TAG, "start when state is " + stateName(state));
        // Nothing happens before a successful prepare or after release.
        if (state == STATE_IDLE) return;
        if (player == null) return;
        playing = true;
        // The first start positions the decoder at the range start and starts decoding. Later
        // starts resume it, and from COMPLETE the player first seeks back to the range start, or
        // to 0 when none is set.
        if (state == STATE_READY) {
            player.seek(range.startUs, range.endUs);
            player.start();
        } else {
            if (state == STATE_COMPLETE) {
                long startMs = range.startUs > 0 ? range.startUs / 1000 : 0;
                seek(startMs);
            }
            player.resume();
        }
        // Set before the pending seek is replayed so that seek takes the PLAYING branch instead of
        // storing the request again.
        state = STATE_PLAYING;
        if (pendingSeekMs != -1) {
            seek(pendingSeekMs);
        }
        // The writer thread is resumed last, after any seek has flushed the track.
        track.resume();
    }

    public void release() {
        // Releasing the track nulls it, which ends the writer thread's loop; the player must be
        // prepared again before it can start.
        state = STATE_IDLE;
        playing = false;
        track.release();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface CompletionListener {
        void onCompletion(AudioVolumePlayer player);
    }

    public interface ErrorListener {
        void onError(AudioVolumePlayer player, Exception e);
    }

    /**
     * Connects decoder events to the player state and to the AudioWriter.
     */
    private class StateListener implements MediaDecoder.DecoderCallback {

        @Override
        public void onStart(MediaDecoder dec, boolean isAudio) {
            Logger.info(TAG, "decoder started");
        }

        @Override
        public void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
            // The file's track sets the duration and READY.
            durationMs = (int) (MediaUtils.getLongOrDefault(format, MediaFormat.KEY_DURATION, 0L) / 1000L);
            state = STATE_READY;
        }

        /**
         * Fallbacks of 44100 Hz and 2 channels are used when the format lacks these keys.
         */
        @Override
        public void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format) {
            // The track is (re)opened in the decoded PCM format before the first chunk arrives.
            track.open(MediaUtils.getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, 44100),
                    MediaUtils.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, 2));
        }

        @Override
        public void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer chunk) {
            // Ownership of the chunk passes to the writer, which releases it once it is written,
            // flushed or refused because no track is open.
            track.enqueue(chunk);
        }

        @Override
        public void onError(MediaDecoder dec, boolean isAudio, Exception e) {
            // Decoder errors are forwarded unchanged; the player state is not touched here.
            if (errorListener != null) {
                errorListener.onError(AudioVolumePlayer.this, e);
            }
        }

        @Override
        public void onOutputEnd(MediaDecoder dec, boolean isAudio) {
            // the end-of-stream chunk itself completes playback once the writer has played it
            Logger.info(TAG, "decoder output end");
        }

        @Override
        public void onEnd(MediaDecoder dec, boolean isAudio) {
            Logger.info(TAG, "decoder released");
        }
    }

    /**
     * Counts main-track preparations and reports completion on the renderer's end-of-stream
     * signal; flushOutput lets the decoder discard PCM queued in the writer.
     */
    private class CompletionHandler implements MediaDecoder.DecoderOwner {
        @Override
        public void onRendererEndOfStream(boolean main, int trackTimeMs) {
            // The counter is tested before it is decremented. For example, after one
            // onMediaPrepared, players is 1, so the first end-of-stream takes it to 0 without
            // calling the listener, and a second one calls it.
            if (main && players-- <= 0) {
                if (completionListener != null) {
                    completionListener.onCompletion(AudioVolumePlayer.this);
                }
            }
        }

        @Override
        public void flushOutput() {
            track.flush();
        }

        private int players = 0;
        @Override
        public void onMediaPrepared(boolean main, int totalMs, ByteBuffer header) {
            if (main) players++;

        }
    }

    /**
     * A mutable pair of bounds in microseconds, where -1 marks an unset bound.
     */
    public class TimeRange {
        public long startUs;
        public long endUs;

        public TimeRange(long startUs, long endUs) {
            this.startUs = startUs;
            this.endUs = endUs;
        }
    }

    /**
     * Owns the AudioTrack and a queue of decoded chunks. enqueue, flush, pause, resume, open and
     * release run on callers' threads, while run drains the queue on its own thread. All of them
     * lock this writer, and wait/notifyAll link the two sides.
     */
    public class AudioWriter implements Runnable {
        public AudioTrack audioTrack = null;
        /**
         * Chunks are kept in arrival order. The head may take several passes to write before it is
         * removed and released.
         */
        public final List<MediaBuffer> pendingChunks = new ArrayList<>(6);
        /**
         * Holds the bytes still unread in the head chunk's data after its last preparation; 0 lets
         * a consumed chunk be dropped.
         */
        public int chunkSize;
        public Resampler resampler;
        public ByteBuffer resampleBuffer;
        public ByteBuffer outputBuffer;
        public int channelCount;
        public int sampleRate;
        /**
         * The output rate the resampler was last built for, or -1 before the first build; it is
         * rebuilt only when the target rate changes.
         */
        public int cachedRate = -1;
        /**
         * Points at whichever buffer, scratch or resampler output, holds the bytes being written
         * now.
         */
        public ByteBuffer currentBuffer;
        public ByteBuffer scratchBuffer;
        /**
         * Counts the bytes of currentBuffer not yet accepted by the track; while it is nonzero the
         * head chunk is not prepared again.
         */
        public int pendingWriteBytes;
        public boolean paused = false;

        public synchronized void flush() {
            // Drops queued chunks and partly written data so the next write starts from a fresh
            // chunk; seek and open rely on this.
            for (MediaBuffer chunk : pendingChunks) {
                chunk.release(false);
            }
            pendingChunks.clear();
            if (resampleBuffer != null) resampleBuffer.clear();
            if (outputBuffer != null) outputBuffer.clear();
            if (currentBuffer != null) currentBuffer.clear();
            if (audioTrack != null) audioTrack.flush();
            chunkSize = 0;
            pendingWriteBytes = 0;
        }

        public synchronized void enqueue(MediaBuffer chunk) {
            // With no open track, chunks are released at once instead of queued, so nothing piles
            // up before the output format is known or after release.
            if (audioTrack != null) {
                pendingChunks.add(chunk);
                notifyAll();
            } else {
                chunk.release(false);
            }
        }

        public synchronized void release() {
            // Nulling the track and notifying makes the writer loop leave its wait and exit.
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            for (MediaBuffer chunk : pendingChunks) {
                chunk.release(false);
            }
            pendingChunks.clear();
            notifyAll();
        }

        @Override public void run() {
            boolean error = false;
            while (true) {
                synchronized (this) {
                    try {
                        // Waits while there is nothing to write or the writer is paused; a
                        // released track also ends the wait.
                        while (audioTrack != null && (pendingChunks.isEmpty() || paused)) {
                            wait();
                        }
                        if (audioTrack == null || pendingChunks.isEmpty()) {
                            break;
                        }
                        MediaBuffer chunk = pendingChunks.get(0);
                        if (chunk != null) {
                            int result = writeChunk(chunk);
                            // Result 0 leaves the chunk at the head so its remaining bytes are
                            // written on the next pass.
                            if (result == 1) {
                                pendingChunks.remove(chunk);
                                chunk.release(false);
                            } else if (result == 3) {
                                pendingChunks.remove(chunk);
                                chunk.release(false);
                                // An end-of-stream chunk completes playback only when nothing is
                                // queued behind it. The listener then runs on this thread while
                                // the writer lock is held.
                                if (pendingChunks.isEmpty()) {
                                    state = STATE_COMPLETE;
                                    playing = false;
                                    if (completionListener != null) {
                                        completionListener.onCompletion(AudioVolumePlayer.this);
                                    }
                                }
                            } else if (result == 2) {
                                // A write error stops the loop. The player is released and the
                                // error reported after the loop, outside the lock.
                                error = true;
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // While playing, the thread sleeps 10 ms between passes outside the lock, giving
                // callers a chance to take it.
                if (state == STATE_PLAYING) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (error && errorListener != null) {
                // Release nulls the decoder and sets IDLE, so the player must be prepared again
                // after this error.
                AudioVolumePlayer.this.release();
                errorListener.onError(AudioVolumePlayer.this, new RuntimeException("AudioTrack write error"));
            }
        }

        // Returns 0 to keep the chunk, 1 when it is done, 2 on a write error and 3 at end of stream.
        public final int writeChunk(MediaBuffer chunk) {
            boolean endOfStream = (chunk.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Takes the first chunk's size for now; it is replaced below by the bytes still unread
            // once the chunk is prepared.
            if (chunkSize == 0) {
                chunkSize = chunk.bufferInfo.size;
            }
            // A chunk is prepared only after the previous bytes are fully written; otherwise this
            // pass only continues the write.
            if (pendingWriteBytes == 0) {
                ByteBuffer buffer = chunk.data;
                int targetRate;
                // From API 23 the track changes speed itself, with pitch following speed, so the
                // data keeps the source rate.
                if (Build.VERSION.SDK_INT >= 23) {
                    @SuppressLint("NewApi")
                    PlaybackParams params = audioTrack.getPlaybackParams();
                    params.setSpeed(speed);
                    params.setPitch(speed);
                    audioTrack.setPlaybackParams(params);
                    targetRate = sampleRate;
                } else {
                    // Older releases change speed by resampling. For example, at 44100 Hz and
                    // speed 2 the target is 22050 Hz, so the track, still at 44100 Hz, plays the
                    // audio in half the time.
                    targetRate = (int) (sampleRate / speed);
                    // The resampler is rebuilt only when the rate changed and resampleBuffer holds
                    // no waiting input, so buffered samples are converted at the old rate first.
                    if (cachedRate != targetRate && (resampleBuffer == null || resampleBuffer.position() == 0)) {
                        if (sampleRate != targetRate) {
                            // 8192 bytes per channel, for example 16384 for stereo; the resampler
                            // sizes the output buffer for that much input.
                            int bufferSize = channelCount * 8192;
                            resampler = new Resampler(sampleRate, targetRate, channelCount, bufferSize);
                            if (resampleBuffer == null || resampleBuffer.capacity() < bufferSize) {
                                resampleBuffer = ByteBuffer.allocateDirect(bufferSize);
                            }
                            resampleBuffer.clear();
                            int size = resampler.getOutputSize(bufferSize);
                            if (outputBuffer == null || outputBuffer.capacity() < size) {
                                outputBuffer = ByteBuffer.allocateDirect(size);
                            }
                            outputBuffer.clear();
                        } else {
                            // A speed of 1 leaves the source rate, so no resampler is used.
                            resampler = null;
                        }
                        cachedRate = targetRate;
                    }
                }

                if (resampler == null) {
                    // Without resampling, the chunk's bytes are copied into scratchBuffer, which
                    // grows to the chunk buffer's capacity, and all of them become pending.
                    if (buffer.remaining() > 0) {
                        if (scratchBuffer == null ||
                                scratchBuffer.capacity() < buffer.capacity()) {
                            scratchBuffer = ByteBuffer.allocateDirect(buffer.capacity());
                        }
                        currentBuffer = scratchBuffer;
                        currentBuffer.clear();
                        if (!MediaUtils.drainBuffer(buffer, currentBuffer)) {
                            currentBuffer.flip();
                        }
                        pendingWriteBytes = currentBuffer.remaining();
                    } else {
                        pendingWriteBytes = 0;
                    }
                } else {
                    // With resampling, input collects in resampleBuffer until drainBuffer returns
                    // true, the rate changes or the stream ends. Only then is it converted into
                    // outputBuffer and written.
                    if (targetRate == cachedRate &&
                            !MediaUtils.drainBuffer(buffer, resampleBuffer) &&
                            !endOfStream) {
                        pendingWriteBytes = 0;
                    } else if (targetRate != cachedRate || endOfStream) {
                        if (resampleBuffer.position() <= 0) {
                            pendingWriteBytes = 0;
                        } else {
                            resampleBuffer.flip();
                            resampler.resample(resampleBuffer, outputBuffer, resampleBuffer.remaining(), targetRate != cachedRate || (endOfStream && buffer.remaining() <= 0));
                            resampleBuffer.clear();
                            currentBuffer = outputBuffer;
                            pendingWriteBytes = currentBuffer.remaining();
                        }
                    } else {
                        resampler.resample(resampleBuffer, outputBuffer, resampleBuffer.remaining(), targetRate != cachedRate || (endOfStream && buffer.remaining() <= 0));
                        resampleBuffer.clear();
                        currentBuffer = outputBuffer;
                        pendingWriteBytes = currentBuffer.remaining();
                    }

                }
                // Counts the bytes the chunk still holds; 0 means it has been consumed and can be
                // dropped below.
                chunkSize = chunk.data.remaining();
                if (pendingWriteBytes > 0) {
                    ByteBuffer sourceData = currentBuffer;
                    if (volume != 1f) {
                        // Gains above the track's maximum are applied by scaling the 16-bit
                        // samples into scratchBuffer with the track at unity; other gains use the
                        // track's own volume.
                        if (!(volume <= AudioTrack.getMaxVolume())) {
                            if (scratchBuffer == null || scratchBuffer.capacity() < pendingWriteBytes) {
                                scratchBuffer = ByteBuffer.allocateDirect(pendingWriteBytes);
                            }
                            currentBuffer = scratchBuffer;
                            currentBuffer.clear();
                            MediaUtils.scalePcmVolume(sourceData, currentBuffer, volume, 0, pendingWriteBytes, 16);
                            track.setVolume(1f);
                        } else {
                            track.setVolume(volume);
                            currentBuffer = sourceData;
                        }
                    } else {
                        track.setVolume(1f);
                        currentBuffer = sourceData;
                    }
                    // Follows the timestamp of the chunk being written; for example, 2500000 us
                    // reads 2500 ms.
                    currentPositionMs = (int) (chunk.timestampUs / 1000L);
                }
            }

            if (pendingWriteBytes > 0) {
                // The write is non-blocking, so a full track accepts fewer bytes and the rest stay
                // pending for the next pass; a negative result is an error code.
                int written = audioTrack.write(currentBuffer, pendingWriteBytes, AudioTrack.WRITE_NON_BLOCKING);
                if (written >= 0) {
                    pendingWriteBytes -= written;
                } else {
                    return 2;
                }
            }

            if (pendingWriteBytes == 0) {
                if (endOfStream) {
                    return 3;
                } else if (range.endUs > 0 && currentPositionMs > range.endUs / 1000) {
                    return 1;
                }
            }

            // A consumed chunk that is not the end of stream is finished. An end-of-stream chunk
            // instead waits until its bytes are written and then returns 3.
            if (chunkSize == 0 && !endOfStream) {
                return 1;
            }

            return 0;
        }

        public final int channelMask(int channels) {
            // Maps 1 to 8 channels to an output mask. Any other count throws, and open turns that
            // into an error callback.
            switch (channels) {
                case 1:
                    return AudioFormat.CHANNEL_OUT_MONO;
                case 2:
                    return AudioFormat.CHANNEL_OUT_STEREO;
                case 3:
                    return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                case 4:
                    return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT;
                case 5:
                    return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT;
                case 6:
                    return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT;
                case 7:
                    return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT | AudioFormat.CHANNEL_OUT_BACK_CENTER;
                case 8:
                    if (Build.VERSION.SDK_INT >= 23) {
                        return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT | AudioFormat.CHANNEL_OUT_SIDE_LEFT | AudioFormat.CHANNEL_OUT_SIDE_RIGHT;
                    } else {
                        return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY | AudioFormat.CHANNEL_OUT_BACK_LEFT | AudioFormat.CHANNEL_OUT_BACK_RIGHT | AudioFormat.CHANNEL_OUT_FRONT_LEFT_OF_CENTER | AudioFormat.CHANNEL_OUT_FRONT_RIGHT_OF_CENTER;
                    }
                default:
                    throw new IllegalArgumentException("Unsupported channel count: " + channels);
            }
        }

        public final int computeBufferSize(int sampleRate, int channelCount) {
            // Returns four times the platform minimum, capped at 750 ms of 16-bit PCM when that
            // cap exceeds the minimum. At 44100 Hz stereo the cap is 750000*44100*4/1000000 =
            // 132300 bytes; the long constant keeps the product from overflowing int.
            int sampleBytes = channelCount * 2;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask(channelCount), AudioFormat.ENCODING_PCM_16BIT);
            final int DEFAULT_BUFFER_DURATION = 4;
            final long MAX_BUFFER_DURATION = 750000L;
            int bufferSize = minBufferSize * DEFAULT_BUFFER_DURATION;
            int maxAppBufferSize = (int) (MAX_BUFFER_DURATION * sampleRate * sampleBytes / 1000000L);
            if (maxAppBufferSize > minBufferSize && bufferSize > maxAppBufferSize) {
                bufferSize = maxAppBufferSize;
            }
            Logger.info(TAG, "minBuffer:" + minBufferSize + " maxBufferSize:" + maxAppBufferSize + " bufferSize:" + bufferSize);
            return bufferSize;
        }

        public synchronized void setVolume(float volume) {
            if (audioTrack != null) {
                audioTrack.setVolume(volume);
            }
        }

        public synchronized void pause() {
            paused = true;
            if (audioTrack != null) audioTrack.pause();
            notifyAll(); // Wakes the writer thread so it re-checks the paused flag
        }

        public synchronized boolean open(int sampleRate, int channelCount) {
            // Runs on each output format change. Queued data is flushed because it was decoded in
            // the previous format, and the new track is started with the writer unpaused.
            boolean success = true;
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            } else {
                // A thread is started whenever no track is open, as on the first open or after
                // release; an existing thread keeps serving the replaced track.
                new Thread(this, "audio volume player").start();
            }
            try {
                flush();
                this.sampleRate = sampleRate;
                this.channelCount = channelCount;
                int channelMask = channelMask(channelCount);
                int bufferSizeInBytes = computeBufferSize(sampleRate, channelCount);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelMask,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSizeInBytes,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
                resume();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                // A track that could not start is dropped, so pause and resume never reach it.
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                if (errorListener != null) {
                    errorListener.onError(AudioVolumePlayer.this, e);
                }
            }
            return success;
        }

        public synchronized void resume() {
            paused = false;
            if (audioTrack != null) audioTrack.play();
            notifyAll(); // Wakes the writer thread waiting for the pause to end
        }
    }
}
