/*
 * Turns a chosen time range of a video into a GIF. The video path arrives as an intent extra; when
 * the player first prepares, a worker thread reads the video size and grabs ten evenly spaced
 * thumbnails into the GifConvertView, and the UI thread then gives that view the duration and
 * enables preview. The view reaches back through ActivityGifListener into the static helpers here
 * to preview the range as a one-clip Timeline or to save it. saveGif configures an EditGifEncoder
 * and runs GifSaver on a second worker thread, reporting to a GifSaveFinisher, while the
 * converting and cancelled flags tie that save to the cancel button, back press, player errors and
 * onDestroy.
 */
package com.lanvolia.videoeditor.videocreator.module.gifconvert;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.video.media.ThumbnailGrabber;
import app.media.codec.FrameSize;
import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.util.Logger;
import app.util.VideoUtils;
import app.gif.convert.ActivityGifListener;
import core.editor.app.feature.module.gif.GifPreferences;
import app.gif.convert.GifSaveFinisher;
import app.gif.convert.GifSaver;
import app.gif.convert.GifSizeHelper;
import app.gif.encode2.EditGifEncoder;
import app.gif.encode.impl.SingleThreadGifEncoder;
import app.editor.export.MergeEventTracker;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.model.merge.trim.TrimRange;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class GifConvertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Distinguishes the very first onResume, when onStop has not yet released the player, from
     * later ones that must reopen it.
     */
    public boolean firstResume = true;
    /**
     * Set by the first prepared callback; it keeps frame extraction to that first callback and
     * blocks play and pause before the player is ready.
     */
    public boolean prepared = false;
    /**
     * True while a save runs, from saveGif until cancelConvert or setConverting clears it; back
     * press and the player error handler check it.
     */
    public boolean converting;
    /**
     * Makes the progress view's cancel button report and cancel only once per save; saveGif resets
     * it.
     */
    public boolean cancelled;
    public View loadingView;
    public GifConvertView rangeView;
    public String videoPath;
    /**
     * Duration in milliseconds from the player, refreshed on every prepared callback.
     */
    public long videoDuration;
    /**
     * Defaults used for the preview clip and the GIF size until extractFrames replaces them with
     * the video's real size, which it skips when the grabber reports none.
     */
    public int outWidth = 720;
    public int outHeight = 1280;
    /**
     * Encoder of the current or last save; each saveGif replaces it with a new one.
     */
    public EditGifEncoder converter;
    public VideoEditProgressView progressView;
    /**
     * Position saved in onPause and sought back to in onResume; zero means no seek.
     */
    public int playPosition;

    /**
     * Receives the saver's results; the early failure paths in saveGif cast it to GifSaveFinisher,
     * so it must stay one.
     */
    public GifSaver.SaveCallback callback = new GifSaveFinisher(this);

    public ExoGLVideoPlayer player;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; onCreate finishes at
     * once when the path extra is empty or absent.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, GifConvertActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static accessors give code outside this class, such as GifConvertView through its listener,
     * the player, the converting flag and saveGif; setConverting returns the value it stores.
     */
    public static ExoGLVideoPlayer getPlayer(GifConvertActivity activity) {
        return activity.player;
    }

    public static boolean setConverting(GifConvertActivity activity, boolean converting) {
        activity.converting = converting;
        return converting;
    }

    public static void saveGifFrom(GifConvertActivity activity) {
        activity.saveGif();
    }

    // 用当前选中的片段打开预览页
    public static void previewGif(GifConvertActivity activity) {
        // Playback is paused first so it does not run behind the preview screen; the cursor values
        // in milliseconds become the clip's trim start and end, and the output size becomes its
        // width and height.
        activity.pausePlayer();
        Pair<Long, Long> range = activity.rangeView.getRange();
        Timeline timeline = new Timeline();
        Clip clip = new Clip();
        clip.type = "video";
        clip.source = activity.videoPath;
        clip.duration = activity.videoDuration;
        clip.range.start = range.first;
        clip.range.end = range.second;
        clip.range.mode = TrimRange.COMMON;
        // speed keeps its default of 1
        clip.width = activity.outWidth;
        clip.height = activity.outHeight;
        timeline.clips = Collections.singletonList(clip);
        timeline.refreshFocus();
        MergeVideoAndImagePreviewActivity.start(activity, null, timeline);
        MediaUtils.analytics.reportVideoLabel("play_selected", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String vidsVideoPath = this.getIntent().getStringExtra("extra_video_path");
        // A missing or empty path finishes before the layout is set, leaving the view fields null,
        // which is why onDestroy null-checks them.
        boolean paramsValid = !TextUtils.isEmpty(vidsVideoPath);
        if (paramsValid) {
            this.videoPath = vidsVideoPath;
        }

        if (!paramsValid) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, android.R.string.VideoView_error_text_unknown);
            finish();
            return;
        }

        setContentView(R.layout.vids_gif_convert_activity);
        this.loadingView = findViewById(R.id.gif_convert_loading);
        // The loading view stays up until the player prepares or reports an error.
        loadingView.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.vids_title);
        title.setText(R.string.vids_video_to_gif);
        findViewById(R.id.vids_back).setOnClickListener(this);

        this.player = (ExoGLVideoPlayer) findViewById(R.id.gif_converter_player);
        player.setAutoPlay(false);
        // The prepared callback can fire again after onResume reopens the player; the duration is
        // refreshed every time, but the prepared flag limits frame extraction to the first call.
        player.setOnPreparedListener(player -> {
            videoDuration = player.getDuration();
            loadingView.setVisibility(View.GONE);

            if (!prepared) {
                // Thumbnails are decoded on a worker thread; only the final range view updates are
                // posted back to the UI thread.
                new Thread(() -> {
                    try {
                        extractFrames();
                        //切换至主线程更新ui
                        runOnUiThread(() -> {
                            // The activity may have finished during extraction, in which case the
                            // range view is left alone and only a log line is written.
                            if (!isFinishing() && !isDestroyed()) {
                                // setVideoInfo applies the 20 second cap, and preview stays
                                // disabled from onCreate until this point.
                                rangeView.setVideoInfo(videoDuration);
                                rangeView.setPreviewBtnEnabled(true);
                            } else {
                                Logger.info("EditVideoActivity", "EditVideoActivity is finishing or destroyed");
                            }
                        });
                    } catch (IOException e) {
                        // A failed grab ends like a playback failure: the loading view is hidden,
                        // a toast is shown and the screen closes.
                        runOnUiThread(() -> {
                            loadingView.setVisibility(View.GONE);
                            MediaUtils.showLongToast(VidsMakerApplication.appContext, android.R.string.VideoView_error_text_unknown);
                            finish();
                        });
                    }
                }, "onVideoPrepared").start();
            }

            // Set synchronously inside the callback, before the worker finishes, so a later
            // callback cannot start a second extraction.
            prepared = true;
        });
        // Toggles playback; a start is ignored until the player has prepared.
        player.setOnPlayBtnClickListener(v -> {
            if (this.player.isPlaying()) {
                this.pausePlayer();
            } else {
                if (player != null && prepared) {
                    player.startPlayback();
                    player.refreshViews();
                }
            }
        });
        player.setOnCompletionListener(player -> this.player.resetPlayback());
        player.setOnErrorLietener((player, type) -> {
            // A player error during a save is also reported as a save failure.
            if (converting) {
                MergeEventTracker.reportMergeSaveFail("videoplayer_error");
            }
            loadingView.setVisibility(View.GONE);
            // Nothing is shown once the activity is destroyed; otherwise every dismissal of the
            // dialog, by its button or otherwise, finishes the activity, and a tap outside cannot
            // dismiss it.
            if (!isDestroyed()) {
                CustomDialog errDialog = new CustomDialog(this);
                errDialog.setTitleVisible(false);
                errDialog.setCloseButtonVisible(false);
                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                View root = factory.inflate(R.layout.vids_emoji_dialog_layout, null);
                TextView textView = (TextView) CommonUtils.setVisibilityAndFind(root,
                        R.id.emoji_title, View.GONE,
                        R.id.emoji_message);
                textView.setText(android.R.string.VideoView_error_text_unknown);
                errDialog.setCustomView(root);
                errDialog.setPositiveButton(android.R.string.VideoView_error_button,
                        (dialog, which) -> dialog.dismiss());
                errDialog.setOnDismissListener(dialog -> finish());
                errDialog.setCanceledOnTouchOutside(false);
                errDialog.show();

            }
            return true;
        });
        player.setVideoPath(videoPath);

        progressView = (VideoEditProgressView) findViewById(R.id.gif_convert_progress);
        progressView.setProgressText(R.string.vids_gif_saving);
        // Only the first cancel press of a save reports and stops it; later presses just keep the
        // flag set until the next saveGif clears it.
        progressView.setOnCancelClickListener(v -> {
            if (!cancelled) {
                VideoUtils.reportVideoToGifFail("cancel_pressed");
                cancelConvert();
            }
            cancelled = true;
        });

        this.rangeView = (GifConvertView) findViewById(R.id.gif_converter_view);
        rangeView.setPreviewBtnEnabled(false);
        // The listener carries this activity so the view's buttons and cursors can reach it.
        rangeView.setGifConvertOperation(new ActivityGifListener(this));
    }

    @Override
    public void onDestroy() {
        // Hides progress, asks any running encoder to stop and releases the player, each step
        // tolerating the early return in onCreate.
        super.onDestroy();
        if (progressView != null) {
            progressView.hide();
        }
        cancelConvert();
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first reopens, paused, the player that onStop released. The
        // position saved in onPause is then sought back to.
        if (!firstResume && player != null) {
            player.reopenPaused();
        }
        if (player != null && playPosition > 0) {
            player.seekTo(playPosition);
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The position is read here because onStop releases the player right after.
            playPosition = player.getCurrentPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Playback is released on every stop; onResume reopens it for the next visit.
            player.stopPlayback();
        }
    }

    /**
     * Only asks the encoder to stop; converting is cleared at once without waiting for the worker,
     * and with no encoder yet just the flag is cleared.
     */
    public final void cancelConvert() {
        if (converter != null) {
            converter.requestStop();
        }
        converting = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vids_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // During a save, back cancels it and stays on the screen instead of leaving.
        if (converting) {
            VideoUtils.reportVideoToGifFail("back_pressed");
            cancelConvert();
            return;
        }
        // When the range was changed and fits the limit, the user chooses between saving and
        // discarding, and tapping outside keeps the screen open; otherwise back leaves normally.
        if (rangeView.canConvert()) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            View root = factory.inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView textView = (TextView) CommonUtils.setVisibilityAndFind(root,
                    R.id.emoji_title, View.GONE,
                    R.id.emoji_message);
            textView.setText(R.string.vids_cut_save_query);
            dialog.setCustomView(root);
            dialog.setPositiveButton(R.string.vids_common_save,
                    (dialog2, which) -> {
                        dialog2.dismiss();
                        saveGif();
                    });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup,
                    (dialog2, which) -> {
                        dialog2.dismiss();
                        finish();
                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the screen started with request code 279 closes this one too; other
        // results are ignored.
        if (requestCode == 279) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public final void saveGif() {
        // Any earlier save is stopped before a new encoder takes its place, so the flags set below
        // describe only this save.
        pausePlayer();
        cancelConvert();

        this.converting = true;
        this.cancelled = false;

        converter = new EditGifEncoder(new SingleThreadGifEncoder());
        Pair<Long, Long> range = this.rangeView.getRange();
        // A null start becomes 0 and a null end becomes the start.
        long start = range.first == null ? 0  : range.first;
        long end = range.second == null ? start : range.second;
        // Both ends are truncated to 100 ms steps and the end gets one extra millisecond: a range
        // of 1234 to 5678 becomes 1200 to 5601.
        start = start / 100 * 100;
        end = end / 100 * 100 + 1;
        converter.range = new Pair<>(start, end);

        // The frame rate comes from GifPreferences and is 8 when never set.
        int frameRate = GifPreferences.getInstance(this).getInt2("gif_frame", 8);
        converter.frameRate = frameRate;
        // The output size is derived from the video size read by extractFrames, or from the 720 by
        // 1280 defaults.
        Pair<Integer, Integer> gifSize = GifSizeHelper.computeGifSize(outWidth, outHeight);
        converter.frameSize = new FrameSize(gifSize.first, gifSize.second);
        Logger.info("gfcnvrtctvty", "gif size = " + gifSize);
        VideoEditProgressView progressBar = progressView;

        // Locals captured by the worker lambda below.
        String sourcePath = videoPath;
        EditGifEncoder gifEncoder = converter;
        GifSaver.SaveCallback saveCallback = callback;

        // An empty path or a file no longer on disk ends the save through the finisher's
        // finishConvert without starting the worker.
        boolean isSaveParamsNormal = !TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists();
        if (!isSaveParamsNormal) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_video_not_found);
            VideoUtils.reportVideoToGifFail("video_not_found");
            ((GifSaveFinisher) saveCallback).finishConvert();
        } else {
            // Progress is shown before the output path is built; a null directory leaves the path
            // null and takes the empty-path branch.
            progressBar.show();
            String targetDir = VideoUtils.getVideoDir("/GIF");
            String outputPath = null;
            if (targetDir != null) {
                String dateParser = "yyyyMMdd_HHmmss";
                SimpleDateFormat sdf = new SimpleDateFormat(dateParser);
                // Files are named by the current time to the second under the GIF directory, so
                // two saves started in the same second get the same path.
                String dateStr = sdf.format(new Date(System.currentTimeMillis()));
                StringBuilder outputPathBuider = CommonUtils.builder(targetDir);
                outputPathBuider.append(File.separator);
                outputPathBuider.append(dateStr);
                outputPathBuider.append(".gif");
                outputPath = outputPathBuider.toString();
            }
            if (!TextUtils.isEmpty(outputPath)) {
                Logger.info("gfcnvrthlpr", "save gif path = " + outputPath);
                // One-element arrays, starting at false and 0, are handed to GifSaver, which can
                // change their contents in place.
                boolean[] progressFlag = {false};
                int[] countParams = {0};
                String savePath = outputPath;
                // Encoding runs on its own thread named videoToGif with the captured locals and
                // this activity.
                new Thread(() -> GifSaver.saveGif(gifEncoder, sourcePath, savePath, progressFlag, saveCallback, progressBar, this, countParams), "videoToGif").start();
            } else {
                VideoUtils.reportVideoToGifFail("empty_saved_path");
                ((GifSaveFinisher) saveCallback).finishConvert();
            }
        }
        // The click event is reported on every save attempt, including those that end early.
        CommonUtils.reportEvent("page", "video_to_gif", "btn", "video_to_gif", "click");
    }

    public final void pausePlayer() {
        // Does nothing before the player has prepared.
        if (player != null && prepared) {
            player.pausePlayback();
            player.refreshViews();
        }
    }

    /**
     * Runs on the worker started by the first prepared callback, so videoDuration is already set
     * when it reads it.
     */
    public final void extractFrames() throws IOException {
        ThumbnailGrabber grabber = new ThumbnailGrabber();
        grabber.setGrabMaxSmallWidth(360);
        grabber.setSource(videoPath);
        FrameSize videoSize = grabber.videoSize;
        // Without a reported size the 720 by 1280 defaults stay.
        if (videoSize != null) {
            this.outWidth = videoSize.width;
            this.outHeight = videoSize.height;
        }
        rangeView.setMax((int) videoDuration);
        rangeView.clearFrames();
        // durationUs is a multiple of 1000, so the step divides it exactly and the loop runs
        // exactly ten times for any positive duration: 8000 ms gives a step of 800000 µs and
        // frames from 0 to 7.2 s. A zero duration gives a zero step and no frames.
        int count = 10;
        long durationUs = videoDuration * 1000L;
        long stepUs = durationUs / count;
        try {
            for (long i = 0; i < durationUs; i += stepUs) {
                Bitmap frame = grabber.getThumbnailAt(i, false);
                rangeView.addFrame(frame);
            }
        } finally {
            // The decoder is released even when a grab throws.
            grabber.releaseDecoder();
        }
    }
}
