/*
 * Joins a list of sources into one output file on a background thread. start checks the inputs,
 * copies the current audio tracks, effects and size settings into a new StitchTask, and runs that
 * task on its own thread. The task probes the sources to pick the encoder size, frame rate,
 * bitrate, profile and audio format, and checks free storage. It then builds an optional
 * background audio mixer and feeds each source in order through one shared Transcoder, polling
 * until that segment's audio and video flags are set. Timestamps of consecutive segments are
 * chained through the offsets kept on the task. Results reach the StitchListener through the
 * notify methods, which post to a Handler and drop reports from a task that is no longer current.
 */
package app.video.media;

import app.media.bytes.MediaUtils;
import media.encode.timeline.DecorationTimeline;
import media.encode.clip.Clip;
import app.filter.mosaic.MosaicConfig;
import app.video.editor.core.compose.layer.overlay.frame.OverlayFrame;
import app.video.editor.core.compose.layer.sticker.Transition;
import app.media.filter.FilterType;
import app.media.muxer.MediaMuxerWrapper;
import app.media.parser.MediaFileParser;
import app.engine.codec.csd.CodecProfile;
import app.media.parser.info.MediaInfo;
import app.video.editor.core.process.AudioProcessor;
import app.video.media.core.process.Transcoder;
import app.audio.player.AudioSpeedProcessor;
import app.audio.player.BackgroundMixer;
import app.audio.player.TrackSpec;
import app.speed.SpeedConfig;
import app.speed.SpeedHelper;
import app.render.edit.VideoProcessor;
import app.render.edit.BaseVideoProcessor;
import app.render.edit.VideoTranscoder;
import log.dispatch.LogHub;
import app.media.codec.BackendRegistry;
import app.media.codec.CodecInfo;
import app.media.codec.EncoderSelector;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.codec.MediaCodecHelper;
import app.media.codec.ScaleType;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alradex.videoeditor.media.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance runs at most one stitch at a time; the started flag and the task field together
 * gate start, cancel and every notify method.
 */
public class VideoStitcher {

    private static final String TAG = "dvsr";

    /**
     * Copied into each new task at start; the task constructor takes its own list of audio tracks.
     */
    public final List<TrackSpec> audioSources = new ArrayList<>();
    public final List<Clip> effects = new ArrayList<>();
    public StitchListener listener;
    public Handler handler;
    /**
     * -1 means unset: a positive maxHeight scales the output down keeping its aspect, width and
     * height apply only when both are positive, and a positive bitrate replaces the computed one.
     */
    public int maxHeight = -1;
    public int width = -1;
    public int height = -1;
    public int bitrate = -1;
    /**
     * The task allowed to report; set to null by a terminal notification or by cancel.
     */
    public StitchTask task;
    /**
     * True from a successful start until cancel, or until a success, error or cancelled report
     * from the current task.
     */
    public boolean started = false;

    /**
     * @param dest   输出文件路径
     * @param config 配置
     * @return 0 正常  1 传入的原文件有误 2 重复start 3 配置为空
     */
    public int start(String dest, StitchConfig config) {
        // A null config returns 3 before anything else. Settings taken from a config stay on the
        // stitcher and also apply to later calls of the list overload.
        if (config == null) {
            return 3;
        }
        setAudioSources(config.audioSources);
        setEffects(config.effects);
        setOutputSize(config.width, config.height);
        setBitrate(config.bitrate);
        return start(dest, config.sources);
    }

    public int start(String dest, List<StitchSource> sources) {
        // Argument problems throw, while bad sources and a second start return codes, in that
        // order: a bad source returns 1 even while a stitch is running.
        if (TextUtils.isEmpty(dest)) {
            throw new IllegalArgumentException("[start] destPath cannot be empty");
        }
        if (sources == null || sources.isEmpty()) {
            throw new IllegalArgumentException("[start] sources cannot be empty");
        }

        boolean isSourceError = false;
        for (StitchSource ss : sources) {
            // Type 1 sources must be existing file paths and type 16 sources only need a non-null
            // source; other types, such as 256 overlay frames, are not checked.
            if (ss.isImage()) {
                String path = (String) ss.source;
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    isSourceError = true;
                    break;
                }
            } else if (ss.isVideo() && ss.source == null) {
                isSourceError = true;
                break;
            }
        }
        if (isSourceError) {
            Logger.error(TAG, "[start] source error");
            return 1;
        }

        if (started) {
            Logger.error(TAG, "[start] has started");
            return 2;
        }

        started = true;
        // Callbacks run on the looper of the calling thread, or on the main looper when the caller
        // has none.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        // Any existing output is removed before the new run begins.
        MediaUtils.deleteRecursive(new File(dest));
        // A leftover task is told to stop; since task is replaced right after, its later reports
        // fail isActive and are dropped.
        if (task != null) {
            task.cancel();
        }

        task = new StitchTask(dest, sources, audioSources, effects);
        task.maxHeight = maxHeight;
        task.outputWidth = width;
        task.outputHeight = height;
        task.bitrate = bitrate;
        new Thread(task, "StitchTask").start();
        return 0;
    }

    /**
     * Wraps a single source in a one-element list.
     */
    public int start(String dest, StitchSource source) {
        List<StitchSource> sources = new ArrayList<>(1);
        sources.add(source);
        return start(dest, sources);
    }

    /**
     * Does nothing unless started. Because task is cleared here, a later notifyCancelled or
     * notifyError from the stopped task still passes isActive.
     */
    public void cancel() {
        if (!started) {
            return;
        }
        Logger.debug(TAG, "cancel");
        started = false;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Synchronized like the notify methods that read listener.
     */
    public synchronized void setListener(StitchListener l) {
        listener = l;
    }

    /**
     * Start and progress reports leave state alone; only success, error and cancelled reports
     * clear started and task.
     */
    public final synchronized void notifyStart(StitchTask task) {
        if (isActive(task) && listener != null) {
            handler.post(new StartNotifier(this, listener));
        }
    }

    public final synchronized void notifyProgress(StitchTask task, int progress) {
        if (isActive(task) && listener != null) {
            handler.post(new ProgressNotifier(this, listener, progress));
        }
    }

    public final synchronized void notifySuccess(StitchTask task, String path, long duration) {
        if (!isActive(task)) {
            return;
        }
        started = false;
        VideoStitcher.this.task = null;
        if (listener != null) {
            handler.post(new SuccessNotifier(this, listener, path, duration));
        }
    }

    /**
     * A null or empty list just clears the stored tracks.
     */
    public synchronized void setAudioSources(List<TrackSpec> sources) {
        audioSources.clear();
        if (sources != null && !sources.isEmpty()) {
            audioSources.addAll(sources);
        }
    }

    /**
     * A null list clears the stored effects.
     */
    public synchronized void setEffects(List<Clip> effects) {
        VideoStitcher.this.effects.clear();
        if (effects != null) {
            VideoStitcher.this.effects.addAll(effects);
        }
    }

    public final synchronized void notifyError(StitchTask task, Exception e) {
        if (!isActive(task)) {
            return;
        }
        started = false;
        VideoStitcher.this.task = null;
        if (listener != null) {
            handler.post(new ErrorNotifier(this, listener, e));
        }
    }

    /**
     * Returns false only when a different task is recorded, such as one that replaced this task
     * through a newer start; with no task recorded, any task passes.
     */
    public final synchronized boolean isActive(StitchTask task) {
        return VideoStitcher.this.task == null || VideoStitcher.this.task == task;
    }

    public final synchronized void notifyCancelled(StitchTask task) {
        if (!isActive(task)) {
            return;
        }
        started = false;
        VideoStitcher.this.task = null;
        if (listener != null) {
            handler.post(new CancelNotifier(this, listener));
        }
    }

    /**
     * Runs on its own thread. running, the finished flags and the offsets are shared across
     * threads, and the waits and wakeUp synchronize on the task.
     */
    public class StitchTask implements Runnable {
        public final List<StitchSource> sources;
        public String destPath;
        public List<TrackSpec> audioSources;
        public DecorationTimeline effects;
        public int maxHeight = -1;
        public int outputWidth = -1;
        public int outputHeight = -1;
        public int bitrate = -1;
        public boolean audioMixed = false;
        /**
         * Set false by cancel or wakeUp; this ends the source loop and both wait loops in run.
         */
        public boolean running = true;
        public boolean cancelled = false;
        public Transcoder transcoder;
        public Transcoder.Listener transcoderListener = new TranscoderCallback(this);
        /**
         * Completion flags for the current segment and for the final encode; run polls them.
         */
        public boolean audioFinished = false;
        public boolean videoFinished = false;
        public boolean encodeFinished = false;
        /**
         * Output time in microseconds where the current segment's video and audio continue;
         * advanced by alignTimestamp and joined at each new segment in processSource.
         */
        public long videoOffset = 0;
        public long audioOffset = 0;
        public boolean failed = false;
        public MediaMuxerWrapper audioEncoder;
        /**
         * Frame captured by a type 256 source; it is attached as the watermark of the next segment
         * only.
         */
        public OverlayFrame overlay;
        /**
         * Last raw timestamp seen per track in the current segment; -1 means none yet.
         */
        public long lastVideoTs;
        public long lastAudioTs;
        public MediaMuxerWrapper.MuxerListener encoderListener = new app.media.EditorController(this);
        public BaseVideoProcessor.ProcessFormat encoderConfig;
        public AudioSpeedProcessor.AudioProcessFormat audioConfig;
        public BackgroundMixer audioMixer;
        public long durationMs = 0;
        /**
         * Used for any source whose scaleType is UNKNOWN.
         */
        public ScaleType scaleType = ScaleType.FIT_CENTER;  // 默认 fit ，即黑边

        /**
         * An empty audio list leaves audioSources null, which mixAudio treats as nothing to mix;
         * an empty effects list leaves effects null.
         */
        public StitchTask(String dest, List<StitchSource> sources, List<TrackSpec> audios, List<Clip> effects) {
            destPath = dest;

            this.sources = new ArrayList<>(sources.size());
            this.sources.addAll(sources);

            if (audios != null && !audios.isEmpty()) {
                audioSources = new ArrayList<>(audios.size());
                audioSources.addAll(audios);
            }

            if (effects != null && !effects.isEmpty()) {
                VideoStitcher.StitchTask.this.effects = new DecorationTimeline(effects);
            }
        }

        @Override
        public void run() {
            // onStarted is posted before probing, so the listener sees a start even when probing
            // fails at once.
            notifyStart(this);
            try {
                // Probing returns expected failures instead of throwing them; a non-null result
                // goes straight to handleError.
                Exception e = prepareSources(sources);
                if (e == null) {
                    audioEncoder = new MediaMuxerWrapper(encoderListener);
                    audioEncoder.setOutputPath(destPath);

                    // Must run before the Transcoder is built, because it fills audioMixer and
                    // audioMixed and may raise audioConfig's sample rate and channels.
                    mixAudio();

                    transcoder = new Transcoder(encoderConfig, audioConfig, effects, audioMixer,
                            audioMixed);
                    transcoder.listener = transcoderListener;
                    // Sources are processed strictly one after another through the same
                    // transcoder.
                    for (StitchSource ss : sources) {
                        if (!running) {
                            break;
                        }
                        Logger.debug(TAG, "stitch --- 1");
                        processSource(ss);
                        // processSource clears the finished flag of each track the segment has.
                        // This loop waits in 10 ms slices until both flags are true or the task
                        // stops.
                        synchronized (StitchTask.this) {
                            while (running && !(audioFinished && videoFinished)) {
                                wait(10);
                            }
                        }
                        Logger.debug(TAG, "stitch --- 2 " + running + " " + audioFinished + " " + videoFinished);
                    }

                    // After the last source the transcoder is finished, and the loop below waits
                    // the same way for encodeFinished.
                    transcoder.finish();
                    synchronized (StitchTask.this) {
                        while (running && !encodeFinished) {
                            wait(10);
                        }
                    }

                    Logger.debug(TAG, "stitch finished");
                } else {
                    handleError(e);
                }
            } catch (InterruptedException ignored) {
                // ignored
            } catch (Exception e) {
                handleError(e);
            }

            // A run that did not fail but never started the muxer, such as one cancelled before
            // output began, deletes its file and reports cancelled. A failed run has already
            // reported through handleError.
            if (!failed && audioEncoder != null && !audioEncoder.isStarted()) {
                MediaUtils.deleteRecursive(new File(destPath));
                notifyCancelled(this);
            }

            // The listener is detached before release, so release does not call back into this
            // task.
            if (transcoder != null) {
                transcoder.listener = null;
                transcoder.release();
            }

            if (audioMixer != null) {
                audioMixer.release();
            }

            if (audioEncoder != null) {
                audioEncoder.abort();
            }

            // Clears the timeline's clips and current clip, dropping the references they hold.
            if (effects != null) {
                List<Clip> clips = effects.clips;
                if (clips != null) {
                    clips.clear();
                }
                effects.current = null;
            }

        }

        /**
         * Probes the sources and fills encoderConfig, audioConfig and durationMs. No video track,
         * an unreadable file, low space and an oversized result are returned, not thrown; null
         * means ready. Source times are in microseconds, and the trims of probed sources are
         * rewritten in place.
         */
        public final Exception prepareSources(List<StitchSource> inputs)
                throws IOException {
            audioMixed = false;
            StitchSource mainVideo = inputs.get(0);
            // Defaults used when no probed source supplies a value: 8 Mbps, 25 fps, 16 kHz mono.
            int bitrate = 8000000;
            int fps = 25;

            int sampleRate = 16000;
            int channels = 1;
            long longestDuration = -1; // 最长视频段的时长
            int width = 0;
            int height = 0;
            int profile = -1;
            int level = -1;
            CodecProfile csd = null;
            boolean noFileSource = true;
            int maxAudioWidth = 0;
            int maxAudioHeight = 0;
            long maxAudioDuration = -1;
            long totalVideoDuration = 0;
            StitchSource maxAudioSS = null;
            MediaFileParser parser = new MediaFileParser();
            for (StitchSource ss : inputs) {
                // Type 256 sources add nothing to size or duration.
                if (ss.type == 256) {
                    continue;
                }

                // Type 16 sources are not opened: only their trim length and declared size count,
                // and the longest one becomes the size fallback when no file source exists.
                if (ss.isVideo()) {
                    long duration = Math.abs(ss.endTime - ss.startTime);
                    totalVideoDuration += duration;
                    if (duration > maxAudioDuration) {
                        maxAudioDuration = duration;
                        maxAudioWidth = ss.sourceWidth;
                        maxAudioHeight = ss.sourceHeight;
                        maxAudioSS = ss;
                    }
                    continue;
                }

                // Every other source is opened as a media file at a path.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                String path = (String) ss.source;
                try {
                    MediaFormat[] formats = MediaCodecHelper.getTrackFormats(path);
                    MediaFormat audio = formats[0];
                    MediaFormat video = formats[1];
                    if (video == null) {
                        return new ExceptionUtil.UnsupportedFileException(
                                "The source doesn't has video track. " + path);
                    }
                    boolean hasAudio = audio != null;
                    // Audio counts as mixed only when the file has an audio track and the source
                    // speed is positive.
                    if (hasAudio && ss.speed > 0) {
                        audioMixed = true;
                    }
                    mmr.setDataSource(path);
                    // The metadata duration is in milliseconds; ×1000 gives microseconds. A
                    // missing value makes parseInt throw, which the catch below reports as a
                    // corrupt file.
                    long videoDuration = Integer.parseInt(
                            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
                    // A start below 0 becomes 0, and an end past the file or before the start
                    // becomes the full length. A negative end stays negative but counts as the
                    // full length. Example: length 10 s, start -1, end 12 s → start 0, end 10 s.
                    ss.startTime = Math.max(ss.startTime, 0);
                    if (ss.endTime > videoDuration) {
                        ss.endTime = videoDuration;
                    } else if (ss.endTime >= 0 && ss.endTime < ss.startTime) {
                        ss.endTime = videoDuration;
                    }
                    long endTime = ss.endTime < 0 ? videoDuration : ss.endTime;
                    // The segment length after speed changes, as computed by SpeedHelper.
                    long duration = new SpeedHelper(ss.audioClips)
                            .computeScaledDuration(ss.startTime, endTime);
                    totalVideoDuration += duration;
                    CodecProfile sourceCsd = MediaUtils.parseCsd0(video);
                    int sourceProfile = -1;
                    int sourceLevel = -1;
                    if (sourceCsd != null){
                        sourceProfile = MediaUtils.mapH264Profile(sourceCsd.profile);
                        sourceLevel = MediaUtils.mapProfileToFlag(sourceCsd.level);
                    }
                    Logger.debug(TAG, "profile:" + sourceProfile + " level:" + sourceLevel);
                    int sourceWidth = video.getInteger(MediaFormat.KEY_WIDTH);
                    int sourceHeight = video.getInteger(MediaFormat.KEY_HEIGHT);
                    // Only a source longer than every earlier probed one replaces the chosen
                    // values. So the longest probed source (the first on ties) decides fps,
                    // bitrate, size, profile, level, csd, audio format and mainVideo.
                    if (duration > longestDuration) {
                        // 此次需要读取每帧时间来确定fps
                        MediaInfo info = null;
                        try {
                            parser.parse(path);
                            info = parser.getMediaInfo();
                        } catch (Exception ignored) {
                        }
                        int sourceFps = MediaUtils.getIntOrDefault(video, MediaFormat.KEY_FRAME_RATE, -1);
                        int sourceBitrate = -1;
                        if (info != null) {
                            // Missing fps is derived from the frame count: 750 frames over
                            // 30,000,000 µs gives 25.
                            if (sourceFps <= 0 && info.durationUs > 0) {
                                sourceFps = (int) (info.frames.count * 1000000L / info.durationUs);
                            }
                            app.player.TrackFormat vTrack = info.videoTrack;
                            sourceBitrate = vTrack.bitrate > 0 ? vTrack.bitrate : -1;
                        }
                        // Bitrate is taken from the parsed track, then from the retriever
                        // metadata, then from the value already chosen.
                        if (sourceBitrate <= 0){
                            String value = mmr.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_BITRATE
                            );
                            sourceBitrate = value == null ? -1 : Integer.parseInt(value);
                        }
                        // fall back to the values of the previous longest source
                        sourceBitrate = sourceBitrate <= 0 ? bitrate : sourceBitrate;
                        sourceFps = sourceFps <= 0 ? fps : sourceFps;

                        // Each 90 or 270 rotation swaps width and height. Container rotation 90 on
                        // 1920x1080 gives 1080x1920; container 90 plus source rotation 270 swaps
                        // twice and keeps 1920x1080.
                        if (video.containsKey(MediaFormat.KEY_ROTATION)) {
                            int rotation = video.getInteger(MediaFormat.KEY_ROTATION);
                            if (rotation == 90 || rotation == 270) {
                                int temp = sourceWidth;
                                sourceWidth = sourceHeight;
                                sourceHeight = temp;
                            }
                        }
                        if (ss.rotation == 90 || ss.rotation == 270) {
                            int temp = sourceWidth;
                            sourceWidth = sourceHeight;
                            sourceHeight = temp;
                        }

                        // The audio format follows the chosen source; missing keys give 0.
                        if (hasAudio) {
                            sampleRate = MediaUtils.getIntOrDefault(audio, MediaFormat.KEY_SAMPLE_RATE, 0);
                            channels = MediaUtils.getIntOrDefault(audio, MediaFormat.KEY_CHANNEL_COUNT, 0);
                        }
                        fps = sourceFps;
                        bitrate = sourceBitrate;
                        mainVideo = ss;
                        width = sourceWidth;
                        height = sourceHeight;
                        profile = sourceProfile;
                        level = sourceLevel;
                        csd = sourceCsd;
                        longestDuration = duration;
                    }
                } catch (Exception e) {
                    // Any exception while probing, including a failed duration parse, turns into
                    // an unsupported-file result.
                    return new ExceptionUtil.UnsupportedFileException("The source is a corrupt video file. " + path, e);
                } finally {
                    try {
                        // Released in finally, so the early return for a missing video track also
                        // frees the retriever.
                        mmr.release();
                    } catch (RuntimeException ignored) {
                    }
                }
                // Reached only after a file source was probed successfully.
                noFileSource = false;
            }

            // Low bitrates get 1 Mbps added: 2,000,000 becomes 3,000,000, while 3,000,000 stays as
            // is.
            if (bitrate < 3000000) {
                bitrate += 1000000;
            }

            int destWidth;
            int destHeight;
            if (mainVideo.cropRect != null) {
                // a relative crop rect is scaled by the source size
                destWidth = (int) (mainVideo.cropRect.width() * (mainVideo.muted ? width : 1));
                destHeight = (int) (mainVideo.cropRect.height() * (mainVideo.muted ? height : 1));
            } else {
                destWidth = width;
                destHeight = height;
            }

            // With no probed file, the size comes from the longest type 16 source, or 720x1280
            // when it declares none.
            if (noFileSource) {
                destWidth = maxAudioWidth > 0 && maxAudioHeight > 0 ? maxAudioWidth : 720;
                destHeight = maxAudioWidth > 0 && maxAudioHeight > 0 ? maxAudioHeight : 1280;
            }

            // A transition on the main source reshapes the size to 16:9 through getScaledRect with
            // CENTER_CROP. With no probed file, the longest type 16 source's transition is used
            // instead.
            if (mainVideo.transition != null || (noFileSource && maxAudioSS.transition != null)) {
                Rect scaled = MediaUtils.getScaledRect(destWidth, destHeight, 16, 9, ScaleType.CENTER_CROP);
                destWidth = scaled.width();
                destHeight = scaled.height();
            }

            // The sizing steps run in order, and later steps win: probed or fallback size, 16:9
            // reshaping, explicit output size, maxHeight, then encoder alignment.
            if (outputWidth > 0 && outputHeight > 0) {
                destWidth = outputWidth;
                destHeight = outputHeight;
            }
            if (maxHeight > 0 && destHeight > maxHeight) {
                // Width scales with height: 1080x1920 with maxHeight 1280 gives 720x1280.
                destWidth = (int) (destWidth * 1f / destHeight * maxHeight);
                destHeight = maxHeight;
            }
            // Adjusts the size to one the AVC encoder accepts.
            FrameSize destSize = MediaCodecHelper.getEncodableSize(
                    MediaFormat.MIMETYPE_VIDEO_AVC, destWidth, destHeight
            );
            destWidth = destSize.width;
            destHeight = destSize.height;
            Logger.debug(TAG, "Finally dest size is " + destWidth + "x" + destHeight);

            int destLevel = -1;
            // With a known source profile, an encoder is looked up for the target format and made
            // to encode one test frame. The profile and level in the csd it produces replace the
            // source's; with no csd the profile drops to -1.
            if (profile != -1) {
                Map<String, Object> format = MediaUtils.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        destWidth, destHeight, fps, 1000000, 5, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, profile, level);
                CodecInfo info = ((EncoderSelector) BackendRegistry.selector).findEncoder(format, true);
                MediaFormat outDesc = null;
                if (info != null){
                    MediaFormat format1 = info.format;
                    int encodeWidth = format1.getInteger(MediaFormat.KEY_WIDTH);
                    int encodeHeight = format1.getInteger(MediaFormat.KEY_HEIGHT);
                    int encodeFps = format1.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // The frame is YUV 4:2:0 sized and lasts one frame: 1280x720 at 25 fps gives
                    // 1,382,400 bytes and 40,000 µs.
                    outDesc = MediaCodecHelper.encodeTestFrame(info.codecInfo,
                            encodeWidth * encodeHeight * 3 / 2, 1000000L / encodeFps);
                    info.codecInfo.release();
                }
                csd = MediaUtils.parseCsd0(outDesc);
                if (csd == null){
                    profile = -1;
                }else{
                    profile = MediaUtils.mapH264Profile(csd.profile);
                    level = MediaUtils.mapProfileToFlag(csd.level);
                    destLevel = level;
                }
            } else {
                destLevel = level;
            }
            Logger.debug(TAG, "Finally dest profile&level is " + profile + "&" + destLevel);

            // Bitrate grows with output area only when upscaling: 1280x720 at 4 Mbps output at
            // 1920x1080 becomes 9 Mbps. A smaller output keeps the bitrate.
            if (!noFileSource) {
                int sourceArea = width * height;
                if (destWidth * destHeight > sourceArea) {
                    bitrate = (int) (bitrate * 1.0 / sourceArea * destWidth * destHeight);
                }
            }

            // Source durations are in microseconds, so dividing by 1000 gives milliseconds.
            durationMs = totalVideoDuration / 1000;
            encoderConfig = new BaseVideoProcessor.ProcessFormat<>(destWidth, destHeight, bitrate, fps,
                    profile, destLevel, csd);
            // The range and volume here are placeholders; processSource sets them per segment.
            audioConfig = new AudioSpeedProcessor.AudioProcessFormat(sampleRate, channels, -1L, -1L, 1.0f);
            Logger.debug(TAG, new StringBuilder()
                    .append("prepareSources v:").append(encoderConfig)
                    .append("\na:").append(audioConfig).toString());

            // A positive bitrate from the stitcher becomes the fixed encoder bitrate; the computed
            // bitrate still drives the space estimate below.
            if (this.bitrate > 0) {
                encoderConfig.fixedBitrate = this.bitrate;
            }

            LogHub.logMessage("media_sdk", "merge_vid_time", durationMs + "ms");
            // Estimated bytes for the video bitrate, plus 128 kbps when audio is mixed, plus a 20
            // MiB margin.
            long needSpace = MediaCodecHelper.estimateBytes(durationMs, bitrate + (audioMixed
                    ? 128000 : 0)) + 20 * 1024 * 1024;
            File out = new File(destPath);
            String destFolder = out.getParent();
            boolean enough = false;
            if (!TextUtils.isEmpty(destFolder)) {
                File fd = new File(destFolder);
                // Space is measured on the directory above the output folder. When that directory
                // is missing, enough stays false and an out-of-space result is returned.
                fd = fd.getParentFile();
                if (fd != null && fd.exists()) {
                    long usableSpace = fd.getUsableSpace();
                    Logger.debug("DeviceUtil", "need space " + needSpace / 1024.0f / 1024.0f + "M");
                    Logger.debug("DeviceUtil", "the available space of " + destFolder + " is " + usableSpace / 1024.0f / 1024.0f + "M");
                    Logger.debug("DeviceUtil", "the free space of " + destFolder + " is " + fd.getFreeSpace() / 1024.0f / 1024.0f + "M");
                    enough = usableSpace > needSpace;
                }
            }
            if (!enough) {
                return new ExceptionUtil.OutOfSpaceException("Your storage space is not enough");
            }

            // Checked after the space test; the limit is just under 4 GiB.
            if (needSpace >= 0xFFFFFFFFL) { // 不能超过4G大小
                return new ExceptionUtil.FileTooLargeException("The file is too large!");
            }
            return null;
        }

        /**
         * Needs audioConfig from prepareSources. Merges the external tracks into one
         * BackgroundMixer whose format uses the highest sample rate and channel count found among
         * the main audio and the kept tracks. Unusable tracks are removed from audioSources in
         * place.
         */
        public final void mixAudio() {
            if (audioSources == null || audioSources.isEmpty()) {
                return;
            }
            int sampleRate = audioConfig.sampleRate;
            int channelCount = audioConfig.channels;

            // A track is dropped when null, when its speed is zero or less, when
            // MediaUtils.isUsableRange returns false for either range, or when it has no audio
            // track.
            List<TrackSpec> removed = new ArrayList<>();
            for (TrackSpec spec : audioSources) {
                if (spec == null || spec.speed <= 0) { // 为null或不可用
                    removed.add(spec);
                    continue;
                }
                if (!MediaUtils.isUsableRange(spec.musicRangeUs)
                        || !MediaUtils.isUsableRange(spec.videoRangeUs)) {
                    removed.add(spec);
                    continue;
                }
                // Index 0 of the track formats is the audio track.
                MediaFormat out = MediaCodecHelper.getTrackFormats(spec.uri)[0];
                if (out == null) {
                    removed.add(spec);
                    continue;
                }
                int sr = MediaUtils.getIntOrDefault(out, MediaFormat.KEY_SAMPLE_RATE, 0);
                int cc = MediaUtils.getIntOrDefault(out, MediaFormat.KEY_CHANNEL_COUNT, 0);
                sampleRate = Math.max(sampleRate, sr);
                // A track with more than two channels leaves the count unchanged: mono main audio
                // with a stereo track gives 2, but with a 6-channel track it stays 1.
                channelCount = Math.max(channelCount, cc > 2 ? channelCount : cc);
            }

            audioSources.removeAll(removed);
            // With no usable tracks, audioConfig is untouched, no mixer is built and audioMixed
            // keeps its value from probing.
            if (!audioSources.isEmpty()) {
                audioConfig.sampleRate = sampleRate;
                audioConfig.channels = channelCount;
                audioMixer = new BackgroundMixer(
                        audioSources,
                        audioConfig.sampleRate,
                        audioConfig.channels
                );
                if (audioMixer.released) {
                    throw new IllegalStateException("BackgroundAudioMixer has been released!");
                }
                audioMixer.ready = true;
                audioMixed = true;
            }
        }

        /**
         * Either captures the previous segment's last frame for a type 256 source, or configures
         * and starts the shared transcoder for one segment. encoderConfig and audioConfig are
         * changed per segment and reused.
         */
        public final void processSource(StitchSource input) throws IOException {
            Bitmap bm = null;
            if (input.type == 256) {
                // take the last rendered frame as the overlay bitmap
                if (input.source instanceof OverlayFrame && transcoder != null) {
                    VideoTranscoder videoTranscoder = transcoder.videoTranscoder;
                    if (videoTranscoder != null) {
                        if (videoTranscoder.pipeline != null) {
                            ByteBuffer buffer = videoTranscoder.pendingBuffer;
                            // The pending buffer is copied into an ARGB_8888 bitmap of the
                            // pipeline frame size, then mirrored top-to-bottom with a y scale of
                            // -1.
                            if (buffer != null && buffer.remaining() > 0) {
                                bm = Bitmap.createBitmap(videoTranscoder.pipeline.getFrameSize().width, videoTranscoder.pipeline.getFrameSize().height,
                                        Bitmap.Config.ARGB_8888);
                                bm.copyPixelsFromBuffer(buffer);
                                float[] mirrorY = {1, 0, 0, 0, -1, 0, 0, 0, 1};
                                Matrix matrixMirrorY = new Matrix();
                                matrixMirrorY.setValues(mirrorY);
                                bm = Bitmap.createBitmap(bm,  0,  0,  bm.getWidth(), bm.getHeight(), matrixMirrorY, true);
                            }
                        }
                    } else if (transcoder.videoProcessor != null) {
                        // Without a video transcoder, the video processor's bitmap is taken and a
                        // new bitmap is requested.
                        transcoder.videoProcessor.bitmapRequested = true;
                        bm = transcoder.videoProcessor.bitmap;
                    }
                }
                // The captured frame waits for the next segment; with no frame, overlay is cleared
                // so that segment has no watermark.
                if (bm != null) {
                    overlay = (OverlayFrame) input.source;
                    overlay.bitmap = bm;
                } else {
                    overlay = null;
                }
            } else {
                // Reset so the segment's first timestamp only sets the baseline in alignTimestamp.
                lastVideoTs = -1;
                lastAudioTs = -1;

                // Both tracks restart from the later offset, plus one frame unless that offset is
                // zero. Audio at 2,000,000 µs and video at 1,960,000 at 25 fps gives 2,040,000 for
                // both.
                audioOffset = Math.max(audioOffset, videoOffset);
                // 避免2个时间戳相同
                if (audioOffset > 0) {
                    audioOffset += 1000000 / encoderConfig.frameRate;
                }
                videoOffset = audioOffset;
                if (transcoder != null) {
                    transcoder.reset();
                }

                // Type 1 sources use mode 1 (VideoTranscoder below); every other type uses mode 16
                // (VideoProcessor).
                encoderConfig.mode = input.isImage() ? 1 : 16;
                encoderConfig.startUs = input.startTime;
                encoderConfig.endUs = input.endTime;
                encoderConfig.rotation = input.rotation;
                encoderConfig.cropRect = input.cropRect;
                encoderConfig.mute = input.muted;
                encoderConfig.speeds = input.audioClips;
                encoderConfig.sticker = input.transition;
                encoderConfig.effects = input.watermarks;
                encoderConfig.transform = input.filter;
                encoderConfig.watermark = overlay;
                encoderConfig.scaleType = input.scaleType == ScaleType.UNKNOWN ? scaleType : input.scaleType;
                encoderConfig.tag = input.source;

                audioConfig.rangeStartUs = input.startTime;
                audioConfig.rangeEndUs = input.endTime;
                // The source speed is passed as the audio volume.
                audioConfig.volume = input.speed;
                audioConfig.speeds = input.audioClips;
                // Consumed here: the overlay applies only to this segment through
                // encoderConfig.watermark.
                overlay = null;
                // Only type 1 sources give the processors a path; others pass null.
                String audioSource = input.isImage() ? (String) input.source : null;
                BaseVideoProcessor.ProcessFormat vConfig = encoderConfig;
                AudioSpeedProcessor.AudioProcessFormat aConfig = audioConfig;
                // The mixer's format must equal audioConfig; a mismatch throws, and run's catch
                // routes it to handleError.
                if (aConfig != null && transcoder.bgmMixer != null) {
                    if (aConfig.sampleRate != transcoder.bgmMixer.format.sampleRate
                            || aConfig.channels != transcoder.bgmMixer.format.channels) {
                        throw new IllegalArgumentException("Audio format error!");
                    }
                }
                if (transcoder.pendingReset) {
                    transcoder.reset();
                }
                AudioProcessor audioProcessor;
                // The processor is chosen by mode and stored on the transcoder, which also uses it
                // as the audio processor base.
                if (vConfig.mode == 16) {
                    VideoProcessor vp = new VideoProcessor(audioSource, vConfig, transcoder.effects);
                    transcoder.videoProcessor = vp;
                    audioProcessor = vp;
                } else if (vConfig.mode == 1) {
                    VideoTranscoder vi = new VideoTranscoder(audioSource, vConfig, transcoder.effects);
                    transcoder.videoTranscoder = vi;
                    audioProcessor = vi;
                } else {
                    throw new IllegalArgumentException("VideoProcessor and ImageProcessor are both null!");
                }
                audioProcessor.sourceMode = transcoder.sourceMode;
                audioProcessor.strict = transcoder.strict;

                // A new audio processor per segment; it must output PCM whenever a mixer is
                // present.
                transcoder.audioProcessor = new AudioSpeedProcessor(audioSource, aConfig,
                        transcoder.bgmMixer, transcoder.speedCurve);
                transcoder.audioProcessor.sourceMode = transcoder.sourceMode;
                transcoder.audioProcessor.strict = transcoder.strictAudio;
                transcoder.audioProcessor.needPcmOutput = transcoder.bgmMixer != null;

                // The offset is set before start so the segment's output times begin at
                // audioOffset.
                transcoder.setTimeOffset(audioOffset);
                boolean started = transcoder.start();
                // Tracks the segment lacks start as finished, so the wait loop in run does not
                // wait for them.
                if (started) {
                    audioFinished = !transcoder.hasAudio();
                    videoFinished = !transcoder.hasVideo();
                }
                Logger.debug(TAG, "startOK:" + started + " " + audioFinished + " " + videoFinished);
                // A failed start, or a segment with neither track, raises an error, which also
                // cancels the task.
                if(!started || (audioFinished && videoFinished)) {
                    handleError(new RuntimeException("An error data: " + input.source));
                }
            }
        }

        /**
         * failed is set first, so the end of run skips the cancelled path. The output is deleted,
         * this task is stopped through its own cancel, and the error is reported, or dropped if
         * another task is current.
         */
        public final void handleError(final Exception e) {
            Logger.error(TAG, "handleError ");
            failed = true;
            MediaUtils.deleteRecursive(new File(destPath));
            cancel();
            notifyError(this, e);
        }

        /**
         * Turns a segment's raw timestamps into running output offsets. Each timestamp not below
         * the last adds its gap; the first only sets the baseline, and an earlier one leaves the
         * offset as is. Example: lastVideoTs -1, offset 2,040,000; ts 0 returns 2,040,000, then ts
         * 40,000 returns 2,080,000.
         */
        public final synchronized long alignTimestamp(long timestamp, boolean video) {
            if (video) {
                // 计算累计的视频时长
                if (timestamp >= lastVideoTs) {
                    if (lastVideoTs >= 0) {
                        videoOffset += timestamp - lastVideoTs;
                    }
                    lastVideoTs = timestamp;
                }
                return videoOffset;
            } else {
                if (timestamp >= lastAudioTs) {
                    if (lastAudioTs >= 0) {
                        audioOffset += timestamp - lastAudioTs;
                    }
                    lastAudioTs = timestamp;
                }
                return audioOffset;
            }
        }

        /**
         * Stops only this task's loops; stitcher state is cleared by the notify methods.
         */
        public void cancel() {
            cancelled = true;
            wakeUp();
        }

        /**
         * Wakes every wait on the task; with running false, each wait loop in run exits.
         */
        public synchronized void wakeUp() {
            running = false;
            VideoStitcher.StitchTask.this.notifyAll();
        }

        public VideoStitcher getStitcher() {
            return VideoStitcher.this;
        }

    }

    /**
     * Calls run on the stitcher's handler thread; success, error and cancelled calls are posted
     * only after started and task are cleared.
     */
    public interface StitchListener {

        void onStarted();

        void onProgress(int percent);

        void onSuccess(String dest, long duration);

        void onError(Exception e);

        void onCancelled();
    }

    /**
     * One input segment. For type 1 the source is a file path that is opened and probed; for type
     * 16 it is any non-null object and only its times and declared size are probed; for type 256
     * it is an OverlayFrame that captures the previous frame. Times are in microseconds.
     */
    public static class StitchSource<T> {
        public int type = 1;
        public long startTime;
        public int sourceWidth;
        public int sourceHeight;
        public long endTime;
        public float speed;
        public int rotation;
        public RectF cropRect;
        public List<SpeedConfig> audioClips; // 变速的列表
        public FilterType filter; // 滤镜
        public List<MosaicConfig> watermarks;
        public boolean muted;
        public Transition transition;
        public ScaleType scaleType;
        public T source; // 路径 或 帧

        /**
         * Start and end of -1 mean the whole source; speed 1 and no crop.
         */
        public StitchSource(T source, int type) {
            this.source = source;
            this.type = type;
            startTime = -1;
            endTime = -1;
            speed = 1;
            rotation = 0;
            cropRect = null;
            audioClips = null;
            filter =  FilterType.NONE;
            scaleType = ScaleType.UNKNOWN;
        }

        /**
         * Keeps the default type 1 and sets no transition.
         */
        public StitchSource(T source, long startTime, long endTime, float speed, int rotation, RectF cropRect, boolean mute,
                            FilterType filterType, List<SpeedConfig> audioSpeeds, List<MosaicConfig> watermarks) {
            this.source = source;
            this.startTime = startTime;
            this.endTime = endTime;
            this.speed = speed;
            this.rotation = rotation;
            this.cropRect = cropRect;
            this.filter = filterType;
            this.muted = mute;
            this.audioClips = audioSpeeds;
            this.watermarks = watermarks;
            this.scaleType = ScaleType.UNKNOWN;
        }

        /**
         * Type 16 sources are not opened in probing and get mode 16.
         */
        public boolean isVideo() {
            return type == 16;
        }

        /**
         * Type 1 sources must be existing file paths and are probed as media files.
         */
        public boolean isImage() {
            return type == 1;
        }
    }

    /**
     * A -1 leaves a value unset; null lists clear the stitcher's stored tracks and effects when
     * start applies the config.
     */
    public static class StitchConfig {
        public List<StitchSource> sources;
        public List<TrackSpec> audioSources;
        public List<Clip> effects;
        public int width = -1;
        public int height = -1;
        public int bitrate = -1;
    }
}
