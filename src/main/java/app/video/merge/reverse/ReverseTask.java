/*
 * Reverses one clip's video through a VideoReverser while a non-cancelable progress dialog is
 * shown, then switches the clip over to the reversed file. startReverse() prepares the reverser on
 * the clip's source, picks a video decoder for its format, attaches progress and completion
 * listeners and starts the pipeline. Completion travels through ReverseListener and
 * onReverseDone() into finishReverse(). finishReverse(), notifyFailed() and notifyCancelled() each
 * run on the main thread and dismiss the dialog. item and decoder must be set before
 * startReverse(), and any callback must be a MergeReverseListener.
 */
package app.video.merge.reverse;

import app.core.storage.task.ThreadUtils;
import app.dialog.CustomDialog;
import app.editor.export.MergeReverseListener;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.codec.CodecWrapper;
import app.media.codec.MediaCodecHelper;
import app.media.text.CommonUtils;
import app.model.merge.trim.TrimRange;
import app.util.VideoUtils;
import mosaic.timeline.MosaicTimelineItem;
import speed.model.SpeedSegment;
import video.reverse.VideoReverser;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReverseTask {
    /**
     * Shared by all tasks: maps each reversed clip's original source path to its output file, and
     * clearCache() empties it together with the .Reverse folder.
     */
    public static final Map<String, String> reversedPathsByKey = new HashMap<>();
    public Clip item;
    public VideoReverser decoder;
    public Callback callback;
    public CustomDialog dialog;
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * The cancel button detaches the completion listener, sets the reverser's canceled flag,
     * deletes whatever sits at the output path and then reports cancellation.
     */
    public ReverseTask(Context context) {
        this.dialog = new CustomDialog(context);
        this.dialog.setTitleVisible(false);
        this.dialog.setCloseButtonVisible(false);
        this.dialog.setCancelable(false);

        View layout = LayoutInflater.from(context).inflate(R.layout.vids_video_edit_reverse_dialog, null);
        this.progressText = (TextView) layout.findViewById(R.id.video_reverse_progress_text);
        this.progressBar = (ProgressBar) layout.findViewById(R.id.video_reverse_progress);
        this.dialog.setCustomView(layout);
        this.dialog.setPositiveButton(R.string.vids_common_cancel, (dialog1, which) -> {
            if (this.decoder != null) {
                this.decoder.completionListener = null;
                this.decoder.canceled.set(true);
                File output = new File(this.decoder.outputPath);
                MediaUtils.deleteRecursive(output);
            }
            this.notifyCancelled();
        });
    }

    public static void clearCache() {
        // Removes the .Reverse folder under the video path and forgets every cached mapping.
        File cachePath = new File(VideoUtils.getVideoPath("/.Reverse"));
        VideoUtils.deleteFileOrDirectory(cachePath, false);
        reversedPathsByKey.clear();
    }

    /**
     * If the clip's source fails to prepare, the failure callback runs; a prepare that leaves no
     * input format throws IllegalStateException instead.
     */
    public void startReverse(String outputPath) {
        VideoReverser reverser = this.decoder;
        reverser.outputPath = outputPath;
        if (!reverser.prepare(this.item.source)) {
            this.notifyFailed();
            return;
        }

        reverser.logAtLevel(1, "prepare");
        if (reverser.decodeInputFormat == null) {
            throw new IllegalStateException("setDataSource not success");
        }

        // release a previously prepared decoder
        CodecWrapper previousCodec = reverser.decoder;
        // Stops and releases any decoder left from an earlier prepare before a new one is chosen.
        if (previousCodec != null) {
            previousCodec.codec.stop();
            reverser.decoder.release();
        }

        reverser.logAtLevel(1, "prepareDecodeCodec");
        MediaFormat format = reverser.decodeInputFormat;
        reverser.logAtLevel(1, "prepareDecodeCodec");
        String mime = format.getString("mime");
        // A negative color format means none is usable for this mime type; the codec then stays
        // null and the task reports failure.
        int colorFormat = MediaCodecHelper.selectColorFormat(mime);
        CodecWrapper codec = null;
        boolean prepared = false;
        if (colorFormat >= 0) {
            format.setInteger("color-format", colorFormat);
            reverser.logAtLevel(1, "decode rotation:" + reverser.rotation);
            // Scans the platform decoders in order. Each decoder's supported types are read until
            // the first non-video type or the first type equal to the mime; a match is created and
            // configured, and on failure it is released and cleared. Each matching decoder uses
            // one of two attempts, and the scan ends on success or after two failures.
            int codecCount = MediaCodecList.getCodecCount();
            // at most two matching decoders are tried
            int attemptsLeft = 2;
            for (int index = 0; index < codecCount; index++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
                if (!codecInfo.isEncoder()) {
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (!type.startsWith("video/")) {
                            break;
                        }
                        if (!type.equalsIgnoreCase(mime)) {
                            continue;
                        }
                        attemptsLeft--;
                        try {
                            codec = CodecWrapper.createByName(codecInfo.getName());
                            codec.codec.configure(format, null, null, 0);
                        } catch (Exception exception) {
                            reverser.logAtLevel(1, CommonUtils.builder("prepareCodec").append(exception.getMessage()).toString());
                            exception.printStackTrace();
                            if (codec != null) {
                                codec.release();
                                codec = null;
                            }
                        }
                        break;
                    }
                    if (attemptsLeft <= 0 || codec != null) {
                        break;
                    }
                }
            }
        }
        reverser.decoder = codec;
        if (reverser.decoder != null) {
            prepared = true;
        }
        reverser.logAtLevel(1, "prepare:" + prepared);
        if (!prepared) {
            this.notifyFailed();
            return;
        }

        // Listeners are attached only once a decoder is ready; each progress value is shown on the
        // bar and as a percent label on the main thread, so 42 shows as 42%.
        this.decoder.completionListener = new ReverseListener(this);
        this.decoder.progressListener = progress -> ThreadUtils.runOnMainThread(() -> {
            if (this.progressBar != null) {
                this.progressBar.setProgress(progress);
            }
            if (this.progressText != null) {
                this.progressText.setText(progress + "%");
            }
        });
        this.decoder.startPipeline();
    }

    /**
     * onReverseDone is called by ReverseListener; each of these static methods forwards to the
     * matching instance method.
     */
    public static void onCancelled(ReverseTask task) {
        task.notifyCancelled();
    }

    public static void onReverseDone(ReverseTask task, String outputPath, long duration) {
        task.finishReverse(outputPath, duration);
    }

    public static void onFailed(ReverseTask task) {
        task.notifyFailed();
    }

    /**
     * Runs on the main thread and caches the new path for the original source even without a
     * callback. With a positive duration, the clip's duration is replaced and its trim end and
     * every speed and mosaic segment end are capped to it; a range ending at 10000 on a clip that
     * now lasts 8000 ends at 8000. The clip then gets a new id, the reversed path as its source
     * and no audio. The activity's timeline is normalized, refreshed and reloaded in the preview
     * at that clip.
     */
    public final void finishReverse(final String outputPath, final long duration) {
        Runnable task = () -> {
            reversedPathsByKey.put(this.item.source, outputPath);
            if (this.callback != null) {
                if (duration > 0L) {
                    Clip clip = this.item;
                    clip.duration = duration;
                    long newDuration = clip.duration;

                    // trim range
                    TrimRange range = this.item.range;
                    range.end = Math.min(range.end, newDuration);

                    // speed dilation segments
                    List<SpeedSegment> speedList = this.item.keyframes;
                    if (!speedList.isEmpty()) {
                        for (SpeedSegment segment : speedList)
                            segment.endTime = Math.min(segment.endTime, newDuration);
                    }

                    // mosaic segments
                    List<MosaicTimelineItem> mosaicList = this.item.getEffects();
                    if (!mosaicList.isEmpty()) {
                        for (MosaicTimelineItem segment : mosaicList) {
                            segment.endTime = Math.min(segment.endTime, newDuration);
                        }
                    }
                }

                this.item.clipId = Timeline.nextId();
                this.item.source = outputPath;
                this.item.hasAudio = false;

                MergeReverseListener listener = (MergeReverseListener) this.callback;
                ClipUtils.normalize(MergeVideoAndImageActivity.getTimeline(listener.activity));
                ClipUtils.refresh(MergeVideoAndImageActivity.getTimeline(listener.activity));
                MergeVideoAndImageActivity.getPreviewController(listener.activity).setDataSourceInternal(MergeVideoAndImageActivity.getTimeline(listener.activity), this.item.clipId, true);
                listener.activity.clipAdapter.notifyDataSetChanged();

                Bundle eventData = new Bundle();
                eventData.putString("page", "merge_video_image");
                eventData.putString("btn", "function_reverse");
                MediaUtils.reportEvent("success", eventData);
            }

            this.dialog.dismiss();
        };
        ThreadUtils.runOnMainThread(task);
    }

    /**
     * Reports cancellation through the callback's onReverseStart(), then closes the dialog, on the
     * main thread.
     */
    public final void notifyCancelled() {
        Runnable task = () -> {
            if (this.callback != null)
                ((MergeReverseListener) this.callback).onReverseStart();

            this.dialog.dismiss();
        };
        ThreadUtils.runOnMainThread(task);
    }

    /**
     * Reports failure through the callback's onReverseError(), then closes the dialog, on the main
     * thread.
     */
    public final void notifyFailed() {
        Runnable task = () -> {
            if (this.callback != null)
                ((MergeReverseListener) this.callback).onReverseError();

            this.dialog.dismiss();
        };
        ThreadUtils.runOnMainThread(task);
    }

    /**
     * Reverse callback interface.
     */
    public static interface Callback {
        void onReverseStart();

        void onReverseError();
    }
}
