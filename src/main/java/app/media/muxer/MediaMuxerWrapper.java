/*
 * Collects encoded samples from at most one video and one audio source into a temporary ".rec"
 * file in a hidden ".recording" directory, and on a successful stop renames that file to the
 * ".mp4" output path. The expected order is addSource, setOutputPath, prepare (creates and
 * configures the muxer), start (starts the sources), then one addTrack and one startRecording per
 * track; the muxer starts only once every track has called startRecording. writeSampleData checks
 * timestamps, writes samples and tracks per-track first and last times, and pause or releaseSource
 * finalize, discard or report an error once the last track stops. Most shared state is guarded by
 * this object's monitor, while mFinished is guarded by mFinishLock.
 */
package app.media.muxer;

import app.media.EditorController;
import app.video.media.VideoStitcher;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.mp4.writer.Mp4Muxer;
import app.media.mp4.writer.table.SampleTableWriter;
import log.dispatch.LogHub;

import app.media.bytes.MediaUtils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.alradex.videoeditor.media.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 把音视频源的编码数据写入临时文件，录制结束后重命名为输出文件。
 */
@TargetApi(21)
public class MediaMuxerWrapper {

    /**
     * The listener passed in must be an EditorController, since every callback site casts
     * mListener to it; any other implementation fails with a ClassCastException at the first
     * callback.
     */
    public interface MuxerListener {

    }

    public MuxerListener mListener;
    public String mOutputPath;
    public String mTmpPath;
    public SafeMuxer mMuxer;

    public boolean mSaveMoovCache = false;
    public boolean mFastStart = true;
    /**
     * Passed to the Mp4Muxer engine in prepare; 0 is the default, and any value above 4294967295
     * turns 32-bit offsets off.
     */
    public long mMaxFileSize = 0;
    public boolean mUse64BitOffset = false;
    /**
     * Number of sources added, recomputed in addSource, so it is 0, 1 or 2.
     */
    public int mTrackCount;
    /**
     * Raised by startRecording and lowered by pause; the muxer starts when it reaches mTrackCount
     * and is finalized when it drops to 0 or below.
     */
    public int mStartedCount;
    public boolean mIsStarted;
    public boolean mAudioOn = true;

    /**
     * Number of tracks that have written at least one sample; each track adds 1 on its first
     * sample only.
     */
    public int mReadyCount = 0;
    /**
     * -1 means no sample has been written yet for that track; otherwise it holds the first
     * presentation time, which is the origin for elapsed milliseconds.
     */
    public long mFirstVideoPtsUs = -1;
    public long mFistAudioPtsUs = -1;
    public long mLastVideoTimestampUs = -1;
    public long mLastAudioTimestampUs = -1;
    /**
     * Elapsed milliseconds since each track's first sample, used to suppress repeated onTimestamp
     * calls and, in pause, as the reported duration (the larger of the two).
     */
    public long mLastVideoMs = -1;
    public long mLastAudioMs = -1;

    public boolean mCanceled = false;

    /**
     * Holds only the first failure; later failures are not stored, because every assignment site
     * checks that it is still null.
     */
    public Exception mError = null;
    /**
     * 录制结束标志的锁
     */
    public final Object mFinishLock = new Object();
    /**
     * Set once under mFinishLock, so the body of finishRecording runs at most once.
     */
    public volatile boolean mFinished;

    public boolean mIsAbort;

    /**
     * True when finishRecording was called before every track had written a sample;
     * writeSampleData checks it after each sample.
     */
    public boolean mStopPending = false;
    /**
     * Counts calls to reportProgress.
     */
    public int mDoneCount;

    public AudioSource mVideoSource;
    public AudioSource mAudioSource;

    /**
     * Handed to every source in addSource.
     */
    public AudioSource.AudioSourceListener mSourceListener = new SourceListener(this);

    /**
     * The start and track counters begin at 0 and the muxer is not started; a null listener is
     * rejected at once.
     */
    public MediaMuxerWrapper(final MuxerListener listener) {
        if (listener == null) throw new NullPointerException("MediaMuxerListener is null");
        this.mStartedCount = this.mTrackCount = 0;
        this.mIsStarted = false;
        mListener = listener;
    }

    /**
     * A source whose isAudio() is false fills the video slot and any other source fills the audio
     * slot; adding a second source of the same kind throws, so there is at most one of each.
     */
    public void addSource(AudioSource src) {
        if (src == null) {
            throw new IllegalArgumentException("source cannot be null");
        }

        if (!src.isAudio()) {
            if (mVideoSource != null) {
                throw new IllegalStateException("Video source already added.");
            }
            mVideoSource = src;
        } else if (src.isAudio()) {
            if (mAudioSource != null) {
                throw new IllegalStateException("Audio source already added.");
            }
            mAudioSource = src;
        } else {
            throw new IllegalArgumentException("unsupported source");
        }
        src.setListener(mSourceListener, null);
        // Recounting from both slots instead of incrementing keeps mTrackCount equal to the number
        // of non-null slots.
        mTrackCount = 0;
        if (mVideoSource != null) {
            mTrackCount++;
        }
        if (mAudioSource != null) {
            mTrackCount++;
        }
    }

    /**
     * 准备所有源，并创建临时文件和muxer。
     *
     * @return true:准备成功/都准备好了
     */
    public boolean prepare() throws IOException {
        // The output path must be set first; setOutputPath guarantees it ends with ".mp4", which
        // the name trimming below depends on.
        if (TextUtils.isEmpty(mOutputPath)) {
            throw new IllegalStateException("You must set path first!");
        }

        // With no sources, result starts false, so no temporary file or muxer is created.
        final boolean err = mVideoSource == null && mAudioSource == null;
        // Any muxer from an earlier prepare is released first, so prepare can be called again; the
        // error, abort and cancel state is reset with it.
        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }

        mReadyCount = 0;
        mIsStarted = false;
        mIsAbort = false;
        mCanceled = false;
        mError = null;
        boolean result = !err;
        // Video is prepared first, and audio is prepared only if video succeeded; a false result
        // skips all file and muxer setup.
        if (mVideoSource != null) {
            result = mVideoSource.prepare();
        }
        if (result && mAudioSource != null)
            result = mAudioSource.prepare();

        if (result) {
            String arg = mOutputPath;
            String ffmpegCmdString = "";

            if (mVideoSource != null) {
                // The suffix records the encoding settings; for example 1280x720 at 4000000 bps
                // gives "_vi_1280_720_4000000", and adding audio at 44100 Hz with 2 channels
                // appends "_au_44100_2".
                ffmpegCmdString = new StringBuilder(ffmpegCmdString)
                        .append("_vi_")
                        .append(mVideoSource.getWidth())
                        .append("_")
                        .append(mVideoSource.getHeight())
                        .append("_")
                        .append(mVideoSource.getBitrate())
                        .toString();
            }
            if (mAudioSource != null) {
                ffmpegCmdString = new StringBuilder(ffmpegCmdString)
                        .append("_au_")
                        .append(mAudioSource.getSampleRate())
                        .append("_")
                        .append(mAudioSource.getChannelCount())
                        .toString();
            }

            File saveFile = new File(arg);
            // If the output path is a directory it is used as the base, otherwise its parent is;
            // the temporary file goes into a ".recording" child of that base.
            String recordingPath = new StringBuilder(
                    saveFile.isDirectory() ? arg : saveFile.getParent()
            ).append(File.separator)
                    .append(".recording").toString();
            MediaUtils.ensureDirectory(recordingPath);

            String tmpName = new File(arg).getName();
            // Drops the last four characters, the ".mp4" extension; for example "clip.mp4" with
            // the suffixes above becomes "clip_vi_1280_720_4000000_au_44100_2.rec".
            tmpName = tmpName.substring(0, tmpName.length() - 4);
            tmpName = new StringBuilder(tmpName)
                    .append(ffmpegCmdString).append(".rec").toString();

            // 临时文件路径
            mTmpPath = new StringBuilder(recordingPath).append(File.separator).append(tmpName).toString();

            Logger.info("MediaMuxerWrapper", "tmp path: " + mTmpPath);

            File f = new File(mTmpPath);

            MediaUtils.ensureDirectory(f.getParent());
            // Removes any leftover temporary file of the same name before the muxer opens it.
            MediaUtils.deleteRecursive(f);

            // A newly built SafeMuxer is expected to be in state 0; each option below throws if it
            // is not.
            mMuxer = new SafeMuxer(mTmpPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, mFastStart);

            // 是否保存moov缓存
            if (mMuxer.state != 0) {
                throw new IllegalStateException("Can't set save moov cache due to wrong state.");
            }
            // These options apply only to the non-native Mp4Muxer engine; with the native muxer
            // they are skipped without notice.
            if (!mMuxer.useNativeMuxer) {
                MuxerEngine engine = mMuxer.engine;
                if (engine instanceof Mp4Muxer) {
                    Mp4Muxer mp4Muxer = (Mp4Muxer) engine;
                    // The existing sample table is closed before a new SampleTableWriter is
                    // installed at the moov path of the engine's output; removeTempFiles later
                    // deletes the moov path derived from mTmpPath.
                    mp4Muxer.closeSampleTable();
                    if (mSaveMoovCache) {
                        mp4Muxer.sampleTableWriter = new SampleTableWriter(MediaUtils.getMoovPath(mp4Muxer.outputPath));
                    }
                }
            }

            // 最大文件大小
            if (mMuxer.state != 0) {
                throw new IllegalStateException("Can't set max file size due to wrong state.");
            }
            if (!mMuxer.useNativeMuxer) {
                MuxerEngine engine = mMuxer.engine;
                if (engine instanceof Mp4Muxer) {
                    Mp4Muxer mp4Muxer = (Mp4Muxer) engine;
                    if (mp4Muxer.started) {
                        Logger.warn("mpw", "Attempt to set max file size AFTER recording is started");
                    } else {
                        // For example, a limit of 5 GiB exceeds 4294967295, so 32-bit offsets are
                        // turned off whatever mUse64BitOffset says.
                        mp4Muxer.maxFileSize = mMaxFileSize;
                        // 超过32位所能表示的大小时不能使用32位偏移
                        if (mp4Muxer.maxFileSize > 4294967295L) {
                            mp4Muxer.use32BitOffset = false;
                        }
                    }
                }
            }

            // 是否使用64位偏移
            if (mMuxer.state != 0) {
                throw new IllegalStateException("Can't set use 64-bit offset due to wrong state.");
            }
            if (!mMuxer.useNativeMuxer) {
                MuxerEngine engine = mMuxer.engine;
                if (engine instanceof Mp4Muxer) {
                    Mp4Muxer mp4Muxer = (Mp4Muxer) engine;
                    if (mp4Muxer.started) {
                        Logger.warn("mpw", "Attempt to set use 32-bit offset AFTER recording is started");
                    } else {
                        // This runs after the max-size step; 32-bit offsets stay off when the
                        // max file size exceeds what a 32-bit field can hold.
                        mp4Muxer.use32BitOffset = !mUse64BitOffset && mp4Muxer.maxFileSize <= 4294967295L;
                    }
                }
            }
        } else {
            Logger.info("MediaMuxerWrapper", "prepare sources failed");
        }
        return result;
    }

    /**
     * Rejects empty paths and any path not ending in ".mp4".
     */
    public void setOutputPath(final String path) {
        if (TextUtils.isEmpty(path) || !path.endsWith(".mp4")) {
            throw new IllegalArgumentException("The path cannot be null and must end with .mp4");
        }
        this.mOutputPath = path;
    }

    /**
     * The value is stored as well as applied, so startRecording can apply it again to the audio
     * source once the muxer starts.
     */
    public synchronized void setAudioOn(boolean audioOn) {
        Logger.info("MediaMuxerWrapper", "setAudioON " + audioOn);
        mAudioOn = audioOn;
        if (mAudioSource != null) {
            if (audioOn) {
                mAudioSource.unSuspendRecording();
            } else {
                mAudioSource.suspendRecording();
            }
        }
    }

    /**
     * @param isAudio true: audio track, otherwise video track
     */
    public final synchronized void releaseSource(final boolean isAudio) {
        if (!isAudio) {
            mVideoSource = null;
        } else {
            mAudioSource = null;
        }
        if (mVideoSource == null && mAudioSource == null) {
            Logger.info("MediaMuxerWrapper", "softStop release!!!!!!");
            if (mMuxer != null) {
                try {
                    mMuxer.release();
                } catch (final Exception e) {
                    Logger.error("MediaMuxerWrapper", "failed release muxer", e);
                } finally {
                    mMuxer = null;
                }
                // An empty temporary path is only logged here; processing continues.
                if (TextUtils.isEmpty(mTmpPath)) {
                    RuntimeException runtimeException = new RuntimeException("tmp path is null");
                    LogHub.logError("test softStop", runtimeException);
                }
                mIsStarted = false;

                // 出错了
                if (mError != null) {
                    notifyError();
                } else
                    discardFile();
            }
        }
    }

    /**
     * 判断是否已经开始录象
     */
    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * 录制完成
     */
    public void finishRecording() {
        // The check and the set happen together under mFinishLock, so a second or concurrent call
        // returns without doing anything.
        synchronized (mFinishLock) {
            if (mFinished) {
                return;
            }

            mFinished = true;
        }

        synchronized (this) {
            // The sources are stopped and onComplete is sent only if every track has written a
            // sample; otherwise the request is recorded in mStopPending.
            if (mReadyCount == mTrackCount) {
                mStopPending = false;

                if (mVideoSource != null) mVideoSource.stopRecording();
                if (mAudioSource != null) mAudioSource.stopRecording();

                ((EditorController) mListener).onComplete();
            } else mStopPending = true;
        }
    }

    /**
     * 以同一个起始时间启动所有源
     */
    public void start() {
        // Requires prepare to have created the muxer; both sources get the same start time in
        // microseconds from System.nanoTime, so their timestamps share one origin.
        synchronized (this) {
            if (mMuxer == null) {
                throw new IllegalStateException("You must prepare first!");
            }
            long startTimeUs = System.nanoTime() / 1000L;
            if (mVideoSource != null) mVideoSource.startRecording(startTimeUs);
            if (mAudioSource != null) mAudioSource.startRecording(startTimeUs);

            ((EditorController) mListener).onStart();
        }
    }

    /**
     * 开始录象
     */
    public final synchronized boolean startRecording() {
        // Each call counts one started track; the muxer starts only on the call that makes the
        // count equal mTrackCount. For example, with two tracks the first call returns false and
        // the second starts the muxer and returns true.
        Logger.info("MediaMuxerWrapper", "start:");
        mStartedCount++;
        if ((mTrackCount > 0) && (mStartedCount == mTrackCount)) {
            if (mMuxer != null) {
                mMuxer.start();
                mIsStarted = true;
            }
            // Wakes any thread waiting on this object's monitor once all tracks have started.
            notifyAll();
            Logger.info("MediaMuxerWrapper", "MediaMuxer started:");

            // Applies the stored audio on/off state now that the muxer is running.
            setAudioOn(mAudioOn);
        }

        return mIsStarted;
    }

    /**
     * 停止录象
     */
    public final void pause() {
        // Each call counts one stopped track; finalization happens only when the count reaches 0
        // or below with at least one track. An unstarted or cancelled recording is discarded. If
        // every track wrote a sample, the temporary file is renamed to the output and reported,
        // with any rename failure going to the error path; otherwise the files are discarded, or
        // the error is reported if one was stored.
        synchronized (this) {
            Logger.info("MediaMuxerWrapper", "stop:mStartedCount=" + mStartedCount);
            mStartedCount--;
            if (((mTrackCount > 0)) && (mStartedCount <= 0)) {
                if (mMuxer != null) {
                    try {
                        Logger.info("MediaMuxerWrapper", "stop release!!!!!!");
                        // The muxer is released and cleared in finally even if stop throws, and
                        // failures are only logged.
                        mMuxer.stop();
                    } catch (final Exception e) {
                        Logger.error("MediaMuxerWrapper", "failed stopping muxer", e);
                    } finally {
                        try {
                            mMuxer.release();
                        } catch (final Exception e) {
                            Logger.error("MediaMuxerWrapper", "failed releasing muxer", e);
                        }
                        mMuxer = null;
                    }
                }

                if (mIsStarted) {
                    // 如果是取消录象，则删除正在处理的临时文件等内容
                    if (mCanceled) {
                        Logger.info("MediaMuxerWrapper", "MediaMuxer cancelled:");
                        discardFile();
                    } else {
                        Logger.info("MediaMuxerWrapper", "stop notify " + mReadyCount + " " + mTrackCount + " hasError:" + (mError != null));

                        if (mReadyCount == mTrackCount) {
                            // Clears any existing file at the output path before the temporary
                            // file is renamed onto it.
                            MediaUtils.deleteRecursive(new File(mOutputPath));
                            String tmpPath = mTmpPath, outPath = mOutputPath;
                            boolean success = false;

                            File tmp = new File(tmpPath);
                            if (tmp.exists()) {
                                success = tmp.renameTo(new File(outPath));
                            }

                            if (success) {
                                // Passes both the old temporary path and the new output path to
                                // the media scan.
                                MediaUtils.scanMediaFiles(new String[]{tmpPath, outPath}, null);
                            }

                            if (success) {
                                ((EditorController) mListener).onFinished(outPath, Math.max(mLastVideoMs, mLastAudioMs), mError);
                                removeTempFiles();

                                if (mTrackCount > 1) {
                                    // Compares the tracks' first timestamps; a difference above
                                    // 2000000 µs (2 s) is logged as an AVSyncException. For
                                    // example, video at 1000000 µs and audio at 3500000 µs differ
                                    // by 2.5 s and are logged.
                                    long avgAvDiff = Math.abs(mFirstVideoPtsUs - mFistAudioPtsUs);
                                    if (avgAvDiff > 2000000) {
                                        LogHub.logException(new ExceptionUtil.AVSyncException("a(" + mFistAudioPtsUs / 1000 + ") v(" + mFirstVideoPtsUs / 1000 + ") sync failed."));
                                    }
                                }
                            } else {
                                final IOException e = new IOException("save file failed. "
                                        + mOutputPath + " <tmp file(" + mTmpPath + ")" +
                                        (new File(mTmpPath).exists()
                                                ? "" : " not") + " exists>");
                                // A rename failure is stored only if no earlier error exists, and
                                // in that case the sources are also released through abort.
                                if (mError == null) {
                                    mError = e;
                                    abort();
                                }

                                notifyError();
                            }
                        } else {
                            if (mError == null) {
                                discardFile();
                            } else {
                                notifyError();
                            }
                        }

                        Logger.info("MediaMuxerWrapper", "MediaMuxer stopped:");
                    }
                    mIsStarted = false;

                } else
                    discardFile();

            }
        }
    }

    /**
     * Releases both sources' codecs and clears both slots; after this, checkTimestamp and
     * writeSampleData match no track.
     */
    public synchronized void abort() {
        mIsAbort = true;

        if (mVideoSource != null) {
            mVideoSource.releaseCodec();
            mVideoSource = null;
        }
        if (mAudioSource != null) {
            mAudioSource.releaseCodec();
            mAudioSource = null;
        }
    }

    /**
     * Must be called before the muxer starts; returns the muxer's track index, or 0 when prepare
     * has not created a muxer.
     */
    public final synchronized int addTrack(final MediaFormat format) {
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");

        final int trackIx = (mMuxer != null ? mMuxer.addTrack(format) : 0);

        Logger.info("MediaMuxerWrapper", "addTrack:trackNum=" + mTrackCount + ",trackIx=" + trackIx + ",format=" + format);

        return trackIx;
    }

    /**
     * 检查时间戳是否前进。
     * Android自带的{@link android.media.MediaMuxer}在写入一帧数据之前
     * 也会检查时间戳
     *
     * @param index     音视频轨道
     * @param presentationTimeUs    帧时间
     * @return 是否属于已知的音视频轨道
     */
    @SuppressWarnings("RedundantIfStatement")
    public final boolean checkTimestamp(final int index, final long presentationTimeUs) {
        // 检查时间戳是否前进
        if (mVideoSource != null && index == mVideoSource.trackIndex) {
            // Equal timestamps are accepted and only going backwards throws; the exception is
            // caught in writeSampleData and becomes the stored mux error.
            if (presentationTimeUs < mLastVideoTimestampUs) {
                throw new IllegalArgumentException("timestampUs " + presentationTimeUs
                        + " < lastTimestampUs " + mLastVideoTimestampUs + " for Video track");
            }

            return true;
        } else if (mAudioSource != null && index == mAudioSource.trackIndex) {
            if (presentationTimeUs < mLastAudioTimestampUs) {
                throw new IllegalArgumentException("timestampUs " + presentationTimeUs
                        + " < lastTimestampUs " + mLastAudioTimestampUs + " for Audio track");
            }

            return true;
        }
        // An index that matches neither source returns false, so writeSampleData does not write
        // that sample.
        return false;
    }

    private final ArrayList<MediaBuffer> bufferList = new ArrayList<>();

    /**
     * The buffer is released after the write attempt whether or not the sample was written,
     * because writeSampleData handles its own exceptions.
     */
    public final void pushSample(MediaBuffer buf) {
        writeSampleData(buf.trackIndex, buf.data, buf.bufferInfo);
        buf.release(false);
    }

    /**
     * Hands the buffer to the matching source's queue; when no source of that kind exists, the
     * buffer is released here.
     */
    public synchronized void pushToTrack(boolean audio, MediaBuffer buf) {
        if (audio && mAudioSource != null) {
            mAudioSource.enqueueFrame(buf);
            return;
        }
        if (!audio && mVideoSource != null) {
            mVideoSource.enqueueFrame(buf);
            return;
        }

        buf.release(false);
    }

    /**
     * write encoded data to muxer
     */
    public final void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        synchronized (this) {
            try {
                // Samples that arrive before the muxer starts, after it is released, or after an
                // error are dropped silently.
                if (mIsStarted && mMuxer != null && mError == null) {
                    if (checkTimestamp(trackIndex, bufferInfo.presentationTimeUs)) {
                        mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
                    }

                    long ms;
                    // （毫秒）
                    if (mVideoSource != null && trackIndex == mVideoSource.trackIndex) {
                        // The first sample of a track sets its origin and counts the track as
                        // ready. For example, a first pts of 5000000 µs followed by 5033000 µs
                        // gives 33 ms.
                        if (mFirstVideoPtsUs == -1) {
                            mFirstVideoPtsUs = bufferInfo.presentationTimeUs;
                            mReadyCount++;
                            Logger.info("MediaMuxerWrapper", "first video pts:" + mFirstVideoPtsUs / 1000);
                        }
                        mLastVideoTimestampUs = bufferInfo.presentationTimeUs;
                        ms = (mLastVideoTimestampUs - mFirstVideoPtsUs) / 1000;
                        // onTimestamp fires only when the whole-millisecond value changes, so
                        // several samples within the same millisecond produce one callback.
                        if (ms != mLastVideoMs) {
                            mLastVideoMs = ms;
                            ((EditorController) mListener).onTimestamp(ms, false);
                        }
                    } else if (mAudioSource != null && trackIndex == mAudioSource.trackIndex) {
                        if (mFistAudioPtsUs == -1) {
                            mFistAudioPtsUs = bufferInfo.presentationTimeUs;
                            mReadyCount++;
                            Logger.info("MediaMuxerWrapper", "first audio pts:" + mFistAudioPtsUs / 1000);
                        }
                        mLastAudioTimestampUs = bufferInfo.presentationTimeUs;
                        ms = (mLastAudioTimestampUs - mFistAudioPtsUs) / 1000;
                        // 避免过于频繁调用onTimestamp
                        if (ms != mLastAudioMs) {
                            mLastAudioMs = ms;
                            ((EditorController) mListener).onTimestamp(ms, true);
                        }
                    }


                    // Completes a deferred finish request once the last track has written its
                    // first sample.
                    if (mStopPending && mReadyCount == mTrackCount) {
                        finishRecording();
                    }
                }
            } catch (Exception e) {
                // Builds a message with the track's state for the log; only the first failure is
                // stored, and it also releases the sources through abort.
                String msg;

                Logger.info("MediaMuxerWrapper", e.getMessage());

                if (mVideoSource != null && trackIndex == mVideoSource.trackIndex) {
                    msg = "video mux error: "
                            + mIsStarted + " "
                            + bufferInfo.presentationTimeUs + " "
                            + bufferInfo.flags + " "
                            + mLastVideoTimestampUs + " "
                            + mLastVideoMs;
                    Logger.info("MediaMuxerWrapper", msg);
                } else if (mAudioSource != null && trackIndex == mAudioSource.trackIndex) {
                    msg = "audio mux error: "
                            + mIsStarted + " "
                            + bufferInfo.presentationTimeUs + " "
                            + bufferInfo.flags + " "
                            + mLastAudioTimestampUs + " "
                            + mLastAudioMs;
                    Logger.info("MediaMuxerWrapper", msg);
                } else msg = "mux error";

                final Exception subError = new Exception(msg, e);
                if (mError == null) {
                    mError = subError;
                    abort();
                }
            }
        }
    }

    /**
     * Does nothing without a stored error; reports a null path and zero duration, and deletes the
     * temporary files only when not every track had written a sample.
     */
    public final void notifyError() {
        if (mError != null) {
            if (mReadyCount == mTrackCount) {
                ((EditorController) mListener).onFinished(null, 0, mError);
            } else {
                removeTempFiles();
                ((EditorController) mListener).onFinished(null, 0, mError);
            }
        }
    }

    /**
     * Deletes the temporary files and the stitch task's destination path; the stitcher is told the
     * task was cancelled only when the task is not marked failed.
     */
    public final void discardFile() {
        removeTempFiles();

        final EditorController controller = (EditorController) mListener;

        if (!controller.stitchTask.failed) {
            MediaUtils.deleteRecursive(new File(controller.stitchTask.destPath));
            final VideoStitcher.StitchTask task = controller.stitchTask;
            task.getStitcher().notifyCancelled(task);
        } else {
            MediaUtils.deleteRecursive(new File(controller.stitchTask.destPath));
        }
    }

    /**
     * Deletes the temporary file and its moov cache file; does nothing when no temporary path has
     * been set.
     */
    public final void removeTempFiles() {
        if (!TextUtils.isEmpty(mTmpPath)) {
            MediaUtils.deleteRecursive(new File(mTmpPath));
            MediaUtils.deleteRecursive(new File(MediaUtils.getMoovPath(mTmpPath)));
        }
    }

    /**
     * Each call counts one finished track; when the count equals a positive mStartedCount,
     * progress is pushed to 100 once, and the check against controller.progress keeps it from
     * being sent again.
     */
    public final synchronized void reportProgress() {
        mDoneCount++;
        if (mStartedCount > 0 && mDoneCount == mStartedCount) {
            final EditorController controller = (EditorController) mListener;

            if (controller.progress < 100) {
                final VideoStitcher.StitchTask task = controller.stitchTask;
                task.getStitcher().notifyProgress(task, 100);
                controller.progress = 100;
            }
        }
    }

}
