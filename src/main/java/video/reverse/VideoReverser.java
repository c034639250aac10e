/*
 * Writes a video file with its frames in reverse order. prepare selects the first video track and
 * reads duration, size, bitrate, frame rate, rotation and sync-frame times; startPipeline needs
 * the decoder already set and configured, and the muxer writes to outputPath. A decode thread
 * walks the sync frames from last to first, decodes each group of pictures, flips each timestamp
 * to durationUs minus the original and pushes the frames into a bounded deque. On the decoder's
 * first format change it builds an H.264 encoder and starts an encode thread, which drains the
 * deque, feeds the encoder and writes its output through a MediaMuxer. Both threads share the
 * canceled flag, and errorMessage tells a failure from a cancel when the outcome is reported.
 */
package video.reverse;

import app.video.merge.reverse.ReverseListener;
import app.video.merge.reverse.ReverseTask;
import app.media.codec.BackendRegistry;
import app.media.codec.CodecInfo;
import app.media.codec.CodecWrapper;
import app.media.codec.EncoderSelector;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.parser.MediaFileParser;
import app.media.parser.info.MediaInfo;
import app.player.TrackFormat;

import app.media.bytes.MediaUtils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoReverser {
    /**
     * Optional, but when set it must be a ReverseListener, since cancel and failure are reported
     * through a cast to that type.
     */
    public CompletionListener completionListener;
    /**
     * Set together with canceled on a failure; a non-null value makes the outcome a failure rather
     * than a cancel.
     */
    public String errorMessage;
    public ProgressListener progressListener;

    /**
     * Highest reversed timestamp pushed to the deque so far; frames at or below it are skipped, so
     * the encoder sees strictly rising times.
     */
    public long lastQueuedTimeUs = 0;

    /**
     * Largest encoder output timestamp; divided by 1000 it becomes the duration passed to
     * onFileReady.
     */
    public long lastEncodedTimeUs = 0;

    /**
     * Sync-frame times from readMediaInfo; the decode thread works from the tail and removes one
     * entry per group of pictures.
     */
    public LinkedList<Long> syncTimestamps = new LinkedList<>();

    /**
     * Messages whose level is above this are dropped; at 4, every level used in this class (1 to
     * 4) is written.
     */
    public int logLevel = 4;

    /**
     * This counter and the ones below are only written to the log in finish.
     */
    public int segmentCount = 0;

    public int decodeInputCount = 0;

    public int decodeOutputCount = 0;

    public int pushSendCount = 0;

    public int encodeInputCount = 0;

    public int intoBuffersCount = 0;

    public int encodeOutputCount = 0;

    /**
     * Non-null only when prepare found a video track.
     */
    public MediaFormat decodeInputFormat;

    public MediaFormat decodeOutputFormat;

    public MediaFormat encodeOutputFormat;

    public MediaExtractor extractor;

    public CodecWrapper decoder;

    public CodecWrapper encoder;

    public MediaMuxer muxer;

    public int muxerTrack;

    /**
     * Capacity 20; the decode thread adds at the tail and the encode thread takes from the head.
     */
    public BlockingDeque<MediaBuffer> bufferQueue;

    public DecodeThread decodeThread;

    public EncodeThread encodeThread;

    /**
     * Set by the decode thread when it stops; together with an empty deque it tells the encode
     * thread to send end of stream and finish.
     */
    public AtomicBoolean decodeFinished;

    /**
     * Shared stop flag checked by both threads in every wait loop.
     */
    public AtomicBoolean canceled;
    /**
     * Read when the encoder first reports its output format and the muxer is created.
     */
    public String outputPath;
    /**
     * Used both to reverse timestamps and as the progress divisor.
     */
    public long durationUs;
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int rotation;

    public interface CompletionListener {
        /** The reversed file is written; durationMs is its length. */
        void onFileReady(String outputPath, long durationMs);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Example: with logLevel 4, levels 1 to 4 are logged and level 5 is not.
     */
    public void logAtLevel(int level, String message) {
        if (level > this.logLevel) {
            return;
        }
        Logger.debug("Reverser", message);
    }

    /**
     * Copies duration, video size, bitrate, frame rate and rotation from the parsed file and
     * replaces syncTimestamps with its sync table. A ParseException is only logged, leaving the
     * fields and the list as they were. frameRate is truncated, so 29.97 becomes 29.
     */
    public final void readMediaInfo(String path) {
        MediaFileParser mediaFileParser = new MediaFileParser();
        try {
            mediaFileParser.parse(path);
            MediaInfo mediaInfo = mediaFileParser.getMediaInfo();
            this.durationUs = mediaInfo.duration;
            TrackFormat trackFormat = mediaInfo.video;
            this.width = trackFormat.width;
            this.height = trackFormat.height;
            this.bitrate = trackFormat.bitrate;
            this.frameRate = (int) trackFormat.frameRate;
            this.rotation = trackFormat.rotation;
            long[] timestamps = mediaInfo.syncTable.timestamps;
            this.syncTimestamps.clear();
            for (long timestamp : timestamps) {
                this.syncTimestamps.add(Long.valueOf(timestamp));
            }
            logAtLevel(1, "width:" + this.width);
            logAtLevel(1, "height:" + this.height);
        } catch (MediaFileParser.ParseException e) {
            logAtLevel(1, e.getMessage());
        }
    }

    /**
     * Returns true only when a video track was found and selected; failures in setDataSource or
     * the track scan are logged, and a readMediaInfo failure does not change the result.
     */
    public boolean prepare(String path) {
        try {
            this.extractor = new MediaExtractor();
            this.extractor.setDataSource(path);
            MediaExtractor mediaExtractor = this.extractor;
            MediaFormat mediaFormat = null;
            try {
                int trackCount = mediaExtractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                    // Only the first track whose mime starts with video/ is used.
                    if (trackFormat.getString("mime").startsWith("video/")) {
                        mediaExtractor.selectTrack(i);
                        mediaFormat = trackFormat;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error("Reverser", e.getMessage());
            }
            this.decodeInputFormat = mediaFormat;
            logAtLevel(1, "mDecodeInputFormat:" + this.decodeInputFormat);
            readMediaInfo(path);
            logAtLevel(1, "SyncTimeStampList size is:" + this.syncTimestamps.size());
        } catch (Exception e2) {
            logAtLevel(1, e2.getMessage());
        }
        return this.decodeInputFormat != null;
    }

    /**
     * The decoder must already be set and configured. The encode thread is started later, from the
     * decode thread. Once 20 decoded frames are waiting, the decode thread waits for room (until
     * the run is canceled), which bounds memory.
     */
    public void startPipeline() {
        // New flags per run, so a previous run's cancel does not carry over.
        this.decodeFinished = new AtomicBoolean(false);
        this.canceled = new AtomicBoolean(false);
        this.decoder.codec.start();
        this.bufferQueue = new LinkedBlockingDeque<>(20);
        this.decodeThread = new DecodeThread();
        this.decodeThread.start();
    }

    // Decodes the video one group of pictures at a time, from the last sync frame to the first,
    // and queues the decoded frames with reversed timestamps for the encoder.
    class DecodeThread extends Thread {
        public DecodeThread() {
        }

        @Override
        public void run() {
            VideoReverser.this.logAtLevel(1, "decode start:" + VideoReverser.this.syncTimestamps.size());
            // Each outer pass handles one group of pictures, starting from the last sync frame;
            // removing its entry at the end moves to the previous group.
            while (!VideoReverser.this.canceled.get() && !VideoReverser.this.syncTimestamps.isEmpty()) {
                long syncTime = VideoReverser.this.syncTimestamps.getLast().longValue();
                LinkedList<Long> segmentTimes = new LinkedList<>();
                // 2: MediaExtractor.SEEK_TO_CLOSEST_SYNC
                VideoReverser.this.extractor.seekTo(syncTime, 2);
                long sampleTime = VideoReverser.this.extractor.getSampleTime();
                // collect sample times up to the next sync frame
                do {
                    // Example: sync frames at 0 and 2,000,000 us give the group at 2,000,000 every
                    // sample from there to the end of the file.
                    segmentTimes.add(Long.valueOf(sampleTime));
                    if (!VideoReverser.this.extractor.advance()) {
                        break;
                    }
                    sampleTime = VideoReverser.this.extractor.getSampleTime();
                } while (sampleTime != -1 && 1 != VideoReverser.this.extractor.getSampleFlags());
                VideoReverser videoReverser = VideoReverser.this;
                videoReverser.segmentCount = segmentTimes.size() + videoReverser.segmentCount;
                // A group may take several passes: each pass decodes from the sync frame but keeps
                // only the frames decoded near its end, then trims those times from segmentTimes,
                // so the next pass reaches only earlier frames.
                while (!VideoReverser.this.canceled.get() && !segmentTimes.isEmpty()) {
                    VideoReverser videoReverser2 = VideoReverser.this;
                    videoReverser2.logAtLevel(2, "one segment frames:" + segmentTimes);
                    LinkedList<MediaBuffer> decodedBuffers = new LinkedList<>();
                    long firstTime = segmentTimes.getFirst().longValue();
                    // Decoding has to start from the sync frame, so every pass seeks back to it.
                    VideoReverser.this.extractor.seekTo(firstTime, 2);
                    LinkedList<Long> pendingTimes = new LinkedList<>(segmentTimes);
                    // inFlight counts input buffers queued and not yet matched by an output
                    // buffer; a pass ends once nothing is pending and inFlight is zero.
                    int inFlight = 0;
                    while (!VideoReverser.this.canceled.get() && (!pendingTimes.isEmpty() || inFlight > 0)) {
                        if (!pendingTimes.isEmpty()) {
                            int inputIndex = -1;
                            while (!VideoReverser.this.canceled.get()) {
                                inputIndex = VideoReverser.this.decoder.dequeueInputBuffer(10000L);
                                // Values below -1 are retried; -1 means no free buffer this time,
                                // and nothing is queued in this round.
                                if (inputIndex >= -1) {
                                    break;
                                }
                                VideoReverser.this.logAtLevel(4, "decode getInputIndex index:" + inputIndex);
                            }
                            if (VideoReverser.this.canceled.get()) {
                                break;
                            }
                            if (inputIndex >= 0) {
                                VideoReverser.this.decodeInputCount++;
                                ByteBuffer inputBuffer = VideoReverser.this.decoder.getInputBuffer(inputIndex);
                                if (inputBuffer == null) {
                                    videoReverser2.logAtLevel(3, "decode input buffer is null");
                                    videoReverser2.errorMessage = "decode input buffer is null";
                                    videoReverser2.canceled.set(true);
                                    break;
                                }
                                // The whole input buffer is stamped with the time of its first
                                // sample.
                                long cursorTime = VideoReverser.this.extractor.getSampleTime();
                                boolean batchMode = true;
                                int offset = 0;
                                int readSize = 0;
                                // Samples flagged as partial frames are packed one after another
                                // into the same input buffer; the first sample without that flag
                                // is still read and ends the batch. Each sample read removes one
                                // pending time.
                                while (batchMode && !pendingTimes.isEmpty()) {
                                    // 4: MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME
                                    if ((VideoReverser.this.extractor.getSampleFlags() & 4) == 0) {
                                        videoReverser2.logAtLevel(3, "batchMode is false");
                                        batchMode = false;
                                    } else {
                                        videoReverser2.logAtLevel(3, "batchMode is true");
                                    }
                                    long readTime = VideoReverser.this.extractor.getSampleTime();
                                    readSize = VideoReverser.this.extractor.readSampleData(inputBuffer, offset);
                                    VideoReverser.this.extractor.advance();
                                    if (readSize <= 0 || readTime < 0) {
                                        break;
                                    }
                                    offset += readSize;
                                    pendingTimes.removeFirst();
                                }
                                // When nothing was read or the time is negative, an empty buffer
                                // is queued, which hands the index back without counting it in
                                // inFlight.
                                if (readSize > 0 && cursorTime >= 0) {
                                    // 4: MediaCodec.BUFFER_FLAG_END_OF_STREAM on the last frame of the segment
                                    int flags = pendingTimes.isEmpty() ? 4 : 0;
                                    videoReverser2.logAtLevel(3, "decode cursorTs:" + cursorTime);
                                    VideoReverser.this.decoder.queueInputBuffer(inputIndex, 0, offset, cursorTime, flags);
                                    inFlight++;
                                    videoReverser2.logAtLevel(3, " inout++" + inFlight);
                                    videoReverser2.logAtLevel(3, " oneTripList" + pendingTimes.size());
                                    VideoReverser.this.pushSendCount++;
                                } else {
                                    VideoReverser.this.decoder.queueInputBuffer(inputIndex, 0, 0, cursorTime, 0);
                                    videoReverser2.logAtLevel(3, " oneTripList" + pendingTimes.size());
                                }
                            }
                            if (VideoReverser.this.canceled.get()) {
                                break;
                            }
                        }
                        // A new BufferInfo each round matters: a kept frame holds this object, and
                        // it is rewritten in place later when its timestamp is reversed.
                        MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
                        int outputIndex = -1;
                        while (!VideoReverser.this.canceled.get()) {
                            outputIndex = VideoReverser.this.decoder.codec.dequeueOutputBuffer(outputInfo, 10000L);
                            videoReverser2.logAtLevel(4, "decode output index:" + outputIndex);
                            // -1 means no output yet and the round goes back to queueing input;
                            // other values below -1 except -2 are retried.
                            if (outputIndex >= -1) {
                                break;
                            }
                            // -2: MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, the encoder is set up from the decoded format
                            if (outputIndex != -2) {
                                continue;
                            }
                            VideoReverser.this.decodeOutputFormat = VideoReverser.this.decoder.getOutputFormat();
                            int colorFormat = VideoReverser.this.decodeOutputFormat.getInteger("color-format");
                            videoReverser2.logAtLevel(2, "mDecodeOutputFormat:" + VideoReverser.this.decodeOutputFormat);
                            videoReverser2.logAtLevel(2, "mBitrate:" + VideoReverser.this.bitrate);
                            int outputWidth = VideoReverser.this.decodeOutputFormat.getInteger("width");
                            int outputHeight = VideoReverser.this.decodeOutputFormat.getInteger("height");
                            int encodeBitrate = VideoReverser.this.bitrate;
                            // Bitrates under 3145728 get 1048576 added: for example 2,000,000
                            // becomes 3,048,576, while 4,000,000 is used as is.
                            if (encodeBitrate < 3145728) {
                                encodeBitrate += 1048576;
                            }
                            Map<String, Object> format = MediaUtils.createVideoFormat("video/avc", outputWidth, outputHeight, VideoReverser.this.frameRate, encodeBitrate, 3, colorFormat, -1, -1);
                            CodecInfo foundEncoder = ((EncoderSelector) BackendRegistry.encoderSelector).findEncoder(format, true);
                            // With no matching encoder the run ends as a failure through
                            // errorMessage and canceled.
                            if (foundEncoder == null) {
                                videoReverser2.logAtLevel(2, "codecInfo is null");
                                videoReverser2.errorMessage = "decode codecInfo is null";
                                videoReverser2.canceled.set(true);
                                break;
                            }
                            if (VideoReverser.this.canceled.get()) {
                                break;
                            }
                            // The encoder is built here because its format takes the decoder's
                            // output width, height and color format.
                            VideoReverser.this.encoder = foundEncoder.codecInfo;
                            videoReverser2.logAtLevel(2, "mEncodeInputFormat:" + VideoReverser.this.encoder.getInputFormat());
                            VideoReverser.this.encoder.codec.start();
                            VideoReverser.this.encodeThread = new EncodeThread();
                            VideoReverser.this.encodeThread.start();
                        }
                        if (outputIndex < 0) {
                            continue;
                        }
                        VideoReverser.this.decodeOutputCount++;
                        inFlight--;
                        videoReverser2.logAtLevel(3, " inout--" + inFlight);
                        videoReverser2.logAtLevel(3, "decode output ts:" + outputInfo.presentationTimeUs);
                        if (!VideoReverser.this.canceled.get()) {
                            ByteBuffer outputBuffer = VideoReverser.this.decoder.getOutputBuffer(outputIndex);
                            // Only frames that come out once fewer than 10 samples are left to
                            // queue are copied and kept; earlier outputs are released without a
                            // copy, which bounds the frames held per pass. Example: in a 25-sample
                            // group, if a pass keeps 12 frames, segmentTimes drops to 13 entries
                            // and the next pass decodes those from the sync frame again.
                            if (pendingTimes.size() < 10) {
                                // A copy is needed because the codec reuses its output buffer
                                // after releaseOutputBuffer.
                                ByteBuffer copy = ByteBuffer.allocate(outputBuffer.capacity());
                                copy.put(outputBuffer);
                                decodedBuffers.add(new MediaBuffer(null, copy, outputInfo));
                            }
                            VideoReverser.this.intoBuffersCount++;
                            VideoReverser.this.decoder.codec.releaseOutputBuffer(outputIndex, false);
                        } else {
                            VideoReverser.this.decoder.codec.releaseOutputBuffer(outputIndex, false);
                        }
                    }
                    videoReverser2.logAtLevel(3, "decode cursorTs:--------------");
                    if (VideoReverser.this.canceled.get()) {
                        break;
                    }
                    // After its end-of-stream output the decoder must be flushed before it accepts
                    // input for the next pass.
                    if (inFlight == 0) {
                        VideoReverser.this.decoder.codec.flush();
                    }
                    // Drops from the tail as many times as frames were kept, so the next pass
                    // covers only the earlier frames of the group.
                    for (int i = 0; i < decodedBuffers.size(); i++) {
                        segmentTimes.removeLast();
                    }
                    Collections.sort(decodedBuffers, new TimestampComparator(this));
                    for (MediaBuffer mediaBuffer : decodedBuffers) {
                        MediaCodec.BufferInfo bufferInfo = mediaBuffer.bufferInfo;
                        // The end-of-stream flag from the pass's last frame is cleared so the
                        // encoder does not stop early.
                        bufferInfo.flags &= ~4;
                        long presentationTimeUs = bufferInfo.presentationTimeUs;
                        // Example: with durationUs 10,000,000, a frame at 9,966,667 becomes 33,333
                        // and the frame at 0 becomes 10,000,000.
                        bufferInfo.presentationTimeUs = VideoReverser.this.durationUs - presentationTimeUs;
                        videoReverser2.logAtLevel(2, "buffer.bufferInfo.presentationTimeUs" + mediaBuffer.bufferInfo.presentationTimeUs);
                        long reversedTimeUs = mediaBuffer.bufferInfo.presentationTimeUs;
                        // A frame not above the last queued time is skipped, including one that
                        // maps to 0 at the very start.
                        if (reversedTimeUs > VideoReverser.this.lastQueuedTimeUs) {
                            VideoReverser.this.lastQueuedTimeUs = reversedTimeUs;
                            try {
                                // Waits while 20 frames are waiting, and gives up once canceled.
                                // On interrupt the frame is dropped.
                                while (!VideoReverser.this.canceled.get() && !VideoReverser.this.bufferQueue.offerLast(mediaBuffer, 10L, TimeUnit.MILLISECONDS)) {
                                    // retry until there is room
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                VideoReverser.this.syncTimestamps.removeLast();
            }
            // Set before the codec and extractor are released; the encode thread ends once it also
            // finds the deque empty.
            VideoReverser.this.decodeFinished.set(true);
            VideoReverser.this.decoder.codec.stop();
            VideoReverser.this.decoder.release();
            VideoReverser.this.extractor.release();
            // Without an encode thread finish() never runs, so the outcome is reported here.
            if (VideoReverser.this.encodeThread == null && VideoReverser.this.completionListener != null) {
                // A cancel with no errorMessage is reported as cancelled; anything else, including
                // a run whose decoder never reported a format, is reported as failed.
                if (VideoReverser.this.canceled.get() && VideoReverser.this.errorMessage == null) {
                    ReverseTask.onCancelled(((ReverseListener) VideoReverser.this.completionListener).owner);
                } else {
                    ReverseTask.onFailed(((ReverseListener) VideoReverser.this.completionListener).owner);
                }
            }
            VideoReverser.this.logAtLevel(1, "decode finish.");
        }
    }

    /**
     * Consumes frames from bufferQueue into the encoder, writes the encoded samples to the muxer,
     * and reports the outcome in finish.
     */
    class EncodeThread extends Thread {
        public EncodeThread() {
        }

        /**
         * Runs once at the end of run, on both the early-cancel path and the normal path. A cancel
         * with errorMessage is reported as failed and one without as cancelled; otherwise progress
         * goes to 100 and onFileReady gets lastEncodedTimeUs in milliseconds, e.g. 9,966,667 us
         * gives 9966. It then stops and releases the encoder, and the muxer only if drainEncoder
         * created it.
         */
        public final void finish() {
            if (VideoReverser.this.completionListener != null) {
                if (VideoReverser.this.canceled.get()) {
                    if (VideoReverser.this.errorMessage != null) {
                        ReverseTask.onFailed(((ReverseListener) VideoReverser.this.completionListener).owner);
                    } else {
                        ReverseTask.onCancelled(((ReverseListener) VideoReverser.this.completionListener).owner);
                    }
                } else {
                    if (VideoReverser.this.progressListener != null) {
                        VideoReverser.this.progressListener.onProgress(100);
                    }
                    CompletionListener completionListener = VideoReverser.this.completionListener;
                    String path = VideoReverser.this.outputPath;
                    long durationMs = VideoReverser.this.lastEncodedTimeUs / 1000;
                    completionListener.onFileReady(path, durationMs);
                }
            }
            VideoReverser.this.encoder.codec.stop();
            VideoReverser.this.encoder.release();
            if (VideoReverser.this.muxer != null) {
                VideoReverser.this.muxer.stop();
                VideoReverser.this.muxer.release();
            }
            VideoReverser videoReverser = VideoReverser.this;
            videoReverser.logAtLevel(1, "segmentCount:" + VideoReverser.this.segmentCount);
            VideoReverser videoReverser2 = VideoReverser.this;
            videoReverser2.logAtLevel(1, "decodeInputCount:" + VideoReverser.this.decodeInputCount);
            VideoReverser videoReverser3 = VideoReverser.this;
            videoReverser3.logAtLevel(1, "decodeOutputCount:" + VideoReverser.this.decodeOutputCount);
            VideoReverser videoReverser4 = VideoReverser.this;
            videoReverser4.logAtLevel(1, "intoBuffersCount:" + VideoReverser.this.intoBuffersCount);
            VideoReverser videoReverser5 = VideoReverser.this;
            videoReverser5.logAtLevel(1, "pushSendCount:" + VideoReverser.this.pushSendCount);
            VideoReverser videoReverser6 = VideoReverser.this;
            videoReverser6.logAtLevel(1, "encodeInputCount:" + VideoReverser.this.encodeInputCount);
            VideoReverser videoReverser7 = VideoReverser.this;
            videoReverser7.logAtLevel(1, "encodeOutputCount:" + VideoReverser.this.encodeOutputCount);
        }

        // Waits for an encoder output buffer; the muxer is created once the output format is known.
        public final int drainEncoder(MediaCodec.BufferInfo bufferInfo) throws IOException {
            // Stays -1 when the run is already canceled, which callers treat as no output.
            int index = -1;
            while (!VideoReverser.this.canceled.get()) {
                index = VideoReverser.this.encoder.codec.dequeueOutputBuffer(bufferInfo, 10000L);
                // Among values below -1 only -2 needs work; the others are retried.
                if (index < -1) {
                    if (index == -2) {
                        VideoReverser.this.logAtLevel(3, "encode INFO_OUTPUT_FORMAT_CHANGED");
                        VideoReverser.this.encodeOutputFormat = VideoReverser.this.encoder.getOutputFormat();
                        VideoReverser.this.logAtLevel(3, "mEncodeOutputFormat:" + VideoReverser.this.encodeOutputFormat);
                        // Format 0 is MPEG-4. The muxer is started here, before any sample is
                        // written, because the encoder reports its output format before its first
                        // output buffer.
                        VideoReverser.this.muxer = new MediaMuxer(VideoReverser.this.outputPath, 0);
                        VideoReverser.this.muxerTrack = VideoReverser.this.muxer.addTrack(VideoReverser.this.encodeOutputFormat);
                        VideoReverser.this.muxer.setOrientationHint(VideoReverser.this.rotation);
                        Logger.debug("Reverser", "mMuxerTrack:" + VideoReverser.this.muxerTrack);
                        VideoReverser.this.muxer.start();
                    }
                } else {
                    break;
                }
            }
            return index;
        }

        @Override
        public void run() {
            MediaBuffer mediaBuffer;
            VideoReverser.this.logAtLevel(1, "encode start");
            // A cancel before the first round releases every queued frame, then finishes.
            if (VideoReverser.this.canceled.get()) {
                VideoReverser.this.logAtLevel(1, "encode is canceled");
                while (!VideoReverser.this.bufferQueue.isEmpty()) {
                    try {
                        VideoReverser.this.bufferQueue.takeFirst().release(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                finish();
                return;
            }
            // inFlight counts frames given to the encoder minus samples written to the muxer;
            // endQueued keeps end of stream from being sent twice.
            int inFlight = 0;
            boolean endQueued = false;
            while (!VideoReverser.this.canceled.get()) {
                // lastRound means decoding is done and no frame waits; it is computed before a
                // frame is taken, so no frame is taken in such a round.
                boolean lastRound = VideoReverser.this.decodeFinished.get() && VideoReverser.this.bufferQueue.isEmpty();
                // An encoder that still holds frames gives them out only after its end of stream.
                if (lastRound && inFlight > 0 && !endQueued) {
                    int endIndex = VideoReverser.this.encoder.dequeueInputBuffer(10000L);
                    if (endIndex >= 0) {
                        VideoReverser.this.encoder.queueInputBuffer(endIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endQueued = true;
                    }
                }
                if (!VideoReverser.this.bufferQueue.isEmpty()) {
                    try {
                        VideoReverser.this.logAtLevel(2, "takeFirst");
                        // Only this thread takes from the deque and it is not empty, so this
                        // returns without waiting.
                        mediaBuffer = VideoReverser.this.bufferQueue.takeFirst();
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        mediaBuffer = null;
                    }
                    if (mediaBuffer == null) {
                        continue;
                    }
                    MediaCodec.BufferInfo bufferInfo = mediaBuffer.bufferInfo;
                    VideoReverser.this.logAtLevel(3, "encode bufferInfo timestamp:" + bufferInfo.presentationTimeUs);
                    int offset = bufferInfo.offset;
                    int size = bufferInfo.size;
                    int inputIndex = -1;
                    while (!VideoReverser.this.canceled.get()) {
                        inputIndex = VideoReverser.this.encoder.dequeueInputBuffer(10000L);
                        VideoReverser.this.logAtLevel(4, "encode input index:" + inputIndex);
                        // Values below -1 are retried until an index or -1 comes back.
                        if (inputIndex >= -1) {
                            break;
                        }
                    }
                    if (VideoReverser.this.canceled.get()) {
                        break;
                    }
                    if (inputIndex >= 0) {
                        VideoReverser.this.encodeInputCount++;
                        inFlight++;
                        VideoReverser.this.logAtLevel(2, "encode inout++" + inFlight);
                        ByteBuffer inputBuffer = VideoReverser.this.encoder.getInputBuffer(inputIndex);
                        // A frame larger than the input buffer is cut to that buffer's capacity.
                        if (inputBuffer.capacity() < size) {
                            size = inputBuffer.capacity();
                        }
                        ByteBuffer byteBuffer = mediaBuffer.data;
                        // Position and limit pick out the frame's bytes for the put below.
                        byteBuffer.position(offset);
                        byteBuffer.limit(offset + size);
                        inputBuffer.clear();
                        inputBuffer.put(byteBuffer);
                        // End of stream was cleared on decode. The encoder gets its own end of
                        // stream in the last round, and the loop ends through lastRound and inFlight.
                        VideoReverser.this.encoder.queueInputBuffer(inputIndex, 0, size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                        mediaBuffer.release(false);
                    }
                }
                MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
                boolean written = false;
                boolean failureReported = false;
                int outputIndex = 0;
                try {
                    // At most one output buffer is handled per round.
                    outputIndex = drainEncoder(outputInfo);
                } catch (IOException e3) {
                    VideoReverser.this.canceled.set(true);
                    if (VideoReverser.this.completionListener != null) {
                        VideoReverser.this.errorMessage = "encode failed: " + e3.getMessage();
                        failureReported = true;
                    }
                } catch (IllegalStateException e4) {
                    VideoReverser.this.canceled.set(true);
                    if (VideoReverser.this.completionListener != null) {
                        VideoReverser.this.errorMessage = "encode failed: " + e4.getMessage();
                        failureReported = true;
                    }
                }
                // A round with no output (-1) or a failure skips writing.
                if (!failureReported && outputIndex >= 0) {
                    VideoReverser.this.encodeOutputCount++;
                    if (!VideoReverser.this.canceled.get()) {
                        ByteBuffer outputBuffer = VideoReverser.this.encoder.getOutputBuffer(outputIndex);
                        ProgressListener progressListener = VideoReverser.this.progressListener;
                        if (progressListener != null) {
                            // Progress spans 2 to 97 as output times rise, and finish reports 100;
                            // e.g. 5,000,000 of 10,000,000 us gives 47 + 2 = 49.
                            progressListener.onProgress((int) (outputInfo.presentationTimeUs * 95.0 / VideoReverser.this.durationUs) + 2);
                        }
                        VideoReverser.this.logAtLevel(2, "\n encode outputbufferInfo size:" + outputInfo.size + "\n encode outputbufferInfo ts:" + outputInfo.presentationTimeUs + "\n encode outputbufferInfo flags:" + outputInfo.flags + "\n encode outputbufferInfo offset" + outputInfo.offset);
                        if (VideoReverser.this.lastEncodedTimeUs < outputInfo.presentationTimeUs) {
                            VideoReverser.this.lastEncodedTimeUs = outputInfo.presentationTimeUs;
                        }
                        // Codec config buffers are skipped, so they do not count as written.
                        if ((outputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            VideoReverser.this.muxer.writeSampleData(VideoReverser.this.muxerTrack, outputBuffer, outputInfo);
                            written = true;
                        }
                        VideoReverser.this.encoder.codec.releaseOutputBuffer(outputIndex, 10000L);
                    } else {
                        VideoReverser.this.encoder.codec.releaseOutputBuffer(outputIndex, 1000L);
                    }
                }
                // Only samples actually written to the muxer lower inFlight.
                if (written) {
                    inFlight--;
                    VideoReverser videoReverser = VideoReverser.this;
                    videoReverser.logAtLevel(2, "encode inout--" + inFlight);
                }
                // The loop ends after end of stream once every frame given to the encoder has come
                // back as a written sample.
                if (lastRound && inFlight <= 0) {
                    break;
                }
            }
            VideoReverser.this.logAtLevel(1, "encode finish.");
            finish();
        }
    }
}
