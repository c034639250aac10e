/*
 * Previews a timeline of video and image clips and either exports it or hands control back to the
 * caller. A caller uses start(), which stores the callback, timeline, modes, source tag and player
 * view in static fields before launching, and onCreate reads them back. finish() clears the
 * callback and player view, but not the timeline. Tapping the controller fades it in or out, and
 * hideHandler hides it again a few seconds after it appears. When the source tag is the main view,
 * saving opens a resolution dialog whose choice starts a MergeController export and reports a
 * summary event; otherwise saving restarts the caller's player view, runs the callback and closes.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.media.text.CommonUtils;
import app.base.BaseActivity;
import app.media.codec.FrameSize;
import app.editor.export.MergeController;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergePreviewCallback;
import app.editor.export.PreviewAnimatorListener;
import app.editor.export.PreviewLayoutListener;
import app.editor.export.ResolutionDialog;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.preview.MergePlayerView;
import app.editor.timeline.ClipUtils;
import app.editor.preview.ui.PreviewMediaController;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MergeVideoAndImagePreviewActivity extends BaseActivity {
    /**
     * These static fields carry values from start() to onCreate because no Intent extras are used.
     * They are shared by every instance and outlive it, so a second start() overwrites the values
     * of the first.
     */
    public static Runnable finishCallback;
    public static Timeline timeline;
    public static int translationMode;
    public static int renderMode;
    public static String sourceTag;
    public static MergePlayerView playerView;
    public PreviewMediaController controller;
    public VideoEditProgressView progressView;
    public MergeMediaPlayer player;
    public ObjectAnimator animator;
    /**
     * Set at the start of each fade, not at its end, so it gives the state the controls are
     * heading to while a fade is still running.
     */
    public boolean controlsVisible;
    /**
     * Created on the first main-view save and refilled from timeline.clips on each later save, so
     * it mirrors the timeline at the moment of saving.
     */
    public List<Clip> clips;
    /**
     * Stays null until a resolution is chosen. Each new choice cancels the previous export before
     * replacing it.
     */
    public MergeController mergeController;
    // Message 1 hides the controls once the delay has passed.
    public Handler hideHandler = new Handler(message -> {
        if (message.what == 1) {
            if (controlsVisible) {
                hideControls();
            }
        }
        // Returning false from a Handler.Callback lets the Handler's own handleMessage run as
        // well.
        return false;
    });
    /**
     * Built once per activity and attached to every MergeController this screen creates, so all
     * exports report to the same callback object.
     */
    public MergeController.ExportListener exportListener = new MergePreviewCallback(this);

    /**
     * Has the same effect as tapping while the controls are hidden: show them, then schedule the
     * hide.
     */
    public static void showControlsBriefly(MergeVideoAndImagePreviewActivity activity) {
        activity.showControlsFor(3000);
    }

    /**
     * The null check covers calls made before onCreate has looked up the player view.
     */
    public static void resumePlayer(MergeVideoAndImagePreviewActivity activity) {
        MergeMediaPlayer player = activity.player;
        if (player != null) {
            player.resume();
        }
    }

    public static MergeMediaPlayer getPlayer(MergeVideoAndImagePreviewActivity activity) {
        return activity.player;
    }

    public static PreviewMediaController getController(MergeVideoAndImagePreviewActivity activity) {
        return activity.controller;
    }

    public static VideoEditProgressView getProgressView(MergeVideoAndImagePreviewActivity activity) {
        return activity.progressView;
    }

    public static List getClips(MergeVideoAndImagePreviewActivity activity) {
        return activity.clips;
    }

    /**
     * Uses translation and render mode 0, the gif-convert source tag and no player view. Because
     * that tag is not the main view, save acts as an OK button that runs the callback and closes.
     */
    public static void start(Context context, Runnable callback, Timeline timeline) {
        start(context, callback, timeline, 0, 0, "function_gif_convert", null);
    }

    public static void start(Context context, Runnable callback, Timeline timeline, int translationMode, int renderMode, String sourceTag, MergePlayerView playerView) {
        MergeVideoAndImagePreviewActivity.finishCallback = callback;
        MergeVideoAndImagePreviewActivity.timeline = timeline;
        MergeVideoAndImagePreviewActivity.translationMode = translationMode;
        MergeVideoAndImagePreviewActivity.renderMode = renderMode;
        MergeVideoAndImagePreviewActivity.sourceTag = sourceTag;
        MergeVideoAndImagePreviewActivity.playerView = playerView;
        // Everything travels through the static fields assigned above, so they must be set before
        // startActivity.
        Intent intent = new Intent(context, MergeVideoAndImagePreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(1024);
        getWindow().addFlags(128);
        setContentView(R.layout.vids_merge_video_and_image_preview_activity);
        // Without a timeline there is nothing to preview, so the screen closes right away. The
        // layout has already been inflated at this point.
        if (timeline == null) {
            finish();
            return;
        }
        if (timeline != null) {
            FrameSize size = ClipUtils.getCanvasSize(timeline, null);
            if (size != null) {
                // Square canvases count as portrait. For example, 1080x1920 and 1080x1080 both
                // lock portrait, while 1920x1080 locks landscape.
                boolean portrait = size.width <= size.height;
                setRequestedOrientation(
                        portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        controller = new PreviewMediaController(this);
        player = findViewById(R.id.merge_preview_player);
        // Both modes come from start() and must be applied before playback begins.
        player.setRenderMode(renderMode);
        player.setTimelineMode(translationMode);
        player.setWatermarkClosable(false);
        // A press toggles the controls: it hides them if they are shown and shows them with a
        // timed hide if not. Returning false lets the controller still handle the touch itself.
        controller.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (controlsVisible) {
                    if (controlsVisible) {
                        hideControls();
                    }
                } else {
                    showControlsFor(3000);
                }
            }
            return false;
        });
        controller.setOnBackClickListener(v -> finish());
        controller.setOnSaveClickListener(v -> {
            // Only the main-view source exports from here. Every other source treats save as a
            // confirmation.
            if (TextUtils.equals(sourceTag, "function_main_view")) {
                player.pauseRender();
                // A zero delay shows the controls and removes any pending hide, so they stay up
                // while the dialog is open.
                showControlsFor(0);

                if (clips == null) {
                    clips = new ArrayList<>();
                }

                // Copies the intro and outro views' current bitmaps onto the matching clips, so
                // the export uses what the preview shows. Clips without a volume are skipped.
                for (Clip clip : timeline.clips) {
                    if (clip.isIntro() && null != clip.volume) {
                        clip.volume.bitmap = player.getIntroOutroView().getIntroBitmap();
                    } else if (clip.isOutro() && null != clip.volume) {
                        clip.volume.bitmap = player.getIntroOutroView().getOutroBitmap();
                    }
                }
                // The list is cleared before refilling, so repeated saves don't add the same clips
                // twice.
                clips.clear();
                clips.addAll(timeline.clips);
                // An empty timeline shows a failure toast and returns before any dialog opens.
                boolean available = clips != null && clips.size() > 0;
                if (!available) {
                    MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_common_video_fail);
                    return;
                }

                ResolutionDialog resolutionDialog = new ResolutionDialog(this);
                // Runs once the user picks a resolution. The resolution is stored on the timeline
                // before the controller is built, so the new export reads it.
                resolutionDialog.setListener((previewView, resolution) -> {
                    timeline.markers.resolution = resolution;
                    // Frees the preview renderer and stops any export still running, so only one
                    // export runs at a time.
                    player.releaseRender();
                    cancelExport();
                    mergeController = new MergeController(timeline, this);
                    mergeController.listener = exportListener;
                    mergeController.start();

                    // The feature string joins tag names with "_". Each boolean flag below lets a
                    // tag be added at most once, and tags appear in the order their checks first
                    // pass while the loop walks the clips.
                    StringBuilder featureBuilder = new StringBuilder();
                    int textCount = timeline.texts.size();
                    int stickerCount = timeline.stickers.size();
                    int overlayCount = timeline.overlays.size();

                    boolean isExistTrim = false;
                    boolean isExistBgm = false;
                    boolean isExistInOutro = false;
                    boolean isExistPicture = false;
                    boolean isExistRotate = false;
                    boolean isExistImageDuration = false;
                    boolean isExistIntroOutroDuration = false;
                    boolean isExistSplit = false;
                    boolean isExistMosaic = false;
                    boolean isExistSubtitle = false;
                    boolean isExistSpeed = false;
                    boolean isExistBackground = false;
                    boolean isExistCrop = false;
                    boolean isExistFrame = false;
                    boolean isExistFilter = false;
                    boolean isExistCanvas = false;

                    // Clips that are neither video nor image are not counted in either total. The
                    // keyframe and effect counts add up across every clip.
                    int videoCount = 0;
                    int imageCount = 0;
                    int keyframeCount = 0;
                    int visibleCount = 0;
                    int effectCount = 0;

                    // Worked example: one visible image clip lasting 5000 ms, with no trim, texts,
                    // overlays, stickers, keyframes, effects or other extras, produces
                    // "imageduration_split_canvas_", which the trim below turns into
                    // "imageduration_split_canvas".
                    for (Clip clip : timeline.clips) {
                        if (clip.isVideo()) {
                            videoCount++;
                        } else if (clip.isImage()) {
                            imageCount++;
                        }

                        keyframeCount += clip.keyframes.size();
                        if (clip.visible) {
                            visibleCount++;
                        }
                        effectCount += clip.getEffects().size();

                        if (!isExistTrim && clip.range.start != 0) {
                            isExistTrim = true;
                            featureBuilder.append("trim").append("_");
                        }

                        if (!isExistCrop && clip.filter != null) {
                            isExistCrop = true;
                            featureBuilder.append("crop").append("_");
                        }

                        if (!isExistBgm && !timeline.texts.isEmpty()) {
                            isExistBgm = true;
                            featureBuilder.append("bgm").append("_");
                        }

                        if (!isExistSubtitle && !timeline.overlays.isEmpty()) {
                            isExistSubtitle = true;
                            featureBuilder.append("subtitle").append("_");
                        }

                        if (!isExistInOutro && clip.isEdgeClip()) {
                            isExistInOutro = true;
                            featureBuilder.append("inoutro").append("_");
                        }

                        if (!isExistSpeed && !clip.keyframes.isEmpty()) {
                            isExistSpeed = true;
                            featureBuilder.append("speed").append("_");
                        }

                        if (!isExistPicture && !timeline.stickers.isEmpty()) {
                            isExistPicture = true;
                            featureBuilder.append("picture").append("_");
                        }

                        if (!isExistBackground && clip.transition != null) {
                            isExistBackground = true;
                            featureBuilder.append("background").append("_");
                        }

                        if (!isExistRotate && clip.audioTrack != null) {
                            isExistRotate = true;
                            featureBuilder.append("rotate").append("_");
                        }

                        if (!isExistImageDuration && clip.isImage() && clip.duration != 2000) {
                            isExistImageDuration = true;
                            featureBuilder.append("imageduration").append("_");
                        }

                        if (!isExistIntroOutroDuration && clip.isEdgeClip() && clip.duration != 3000) {
                            isExistIntroOutroDuration = true;
                            featureBuilder.append("introoutroduration").append("_");
                        }

                        // visibleCount adds up as the loop runs, so this tag appears at the first
                        // clip where any clip seen so far is visible.
                        if (!isExistSplit && visibleCount > 0) {
                            isExistSplit = true;
                            featureBuilder.append("split").append("_");
                        }

                        if (!isExistMosaic && effectCount > 0) {
                            isExistMosaic = true;
                            featureBuilder.append("mosaic").append("_");
                        }

                        if (!isExistCanvas && timeline.focus.clip == null && timeline.focus.position != -1L) {
                            isExistCanvas = true;
                            featureBuilder.append("canvas").append("_");
                        }

                        // This check needs no condition, so the canvas tag is added on the first
                        // pass and appears for every timeline that has at least one clip.
                        if (!isExistCanvas) {
                            isExistCanvas = true;
                            featureBuilder.append("canvas").append("_");
                        }

                        if (!isExistFrame && clip.overlay != null) {
                            isExistFrame = true;
                            featureBuilder.append("frame").append("_");
                        }

                        if (!isExistFilter && clip.speed != null) {
                            isExistFilter = true;
                            featureBuilder.append("filter").append("_");
                        }
                    }

                    // Drop the trailing separator.
                    if (featureBuilder.length() > 0 && featureBuilder.charAt(featureBuilder.length() - 1) == '_') {
                        featureBuilder.setLength(featureBuilder.length() - 1);
                    }

                    // Passed with the counts so the event records this preview screen as the place
                    // the save started.
                    String enterFrom = "preview";
                    MergeEventTracker.reportMergeSave(videoCount, imageCount, featureBuilder.toString(),
                            textCount, stickerCount, overlayCount, keyframeCount, visibleCount, effectCount, enterFrom);
                    // The dialog is dismissed only after the export has started and the event has
                    // been reported.
                    resolutionDialog.dialog.dismiss();
                });
                resolutionDialog.show();
            } else {
                // The caller's player view is restarted before the callback runs. finish() then
                // clears both static references.
                if (playerView != null) {
                    playerView.start();
                }
                if (finishCallback != null) {
                    finishCallback.run();
                }
                finish();
            }
        });

        player.setPlayerController(controller, 0x20);
        // Only video clips show a toast on error. Errors on other clip kinds are silently ignored.
        player.setErrorListener(clip -> {
            boolean isVideo = clip.isVideo();
            if (isVideo) {
                MediaUtils.showLongToast(VidsMakerApplication.appContext, android.R.string.VideoView_error_text_unknown);
            }
        });
        progressView = findViewById(R.id.merge_preview_progress_view);
        // The cancel button on the progress view stops the current export, if there is one.
        progressView.setOnCancelClickListener(v -> cancelExport());
        // Without a callback, a non-main-view save would have nothing to confirm to, so the button
        // is hidden.
        if (finishCallback == null) {
            controller.hideSaveButton();
        }
        // PreviewLayoutListener is given this activity and runs on layout passes of the player
        // view.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this));
        if (!TextUtils.equals(sourceTag, "function_main_view")) {
            controller.setSaveButtonText(getString(R.string.vids_common_ok));
        }

        // An analytics click event is sent only when a source tag was given. It records this page
        // and the source.
        if (!TextUtils.isEmpty(sourceTag)) {
            Bundle bundle = CommonUtils.bundleOf("page", "merge_video_image", "source", sourceTag);
            bundle.putString("btn", "merge_preview");
            MediaUtils.reportEvent("click", bundle);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before end(), so PreviewAnimatorListener is not called back on a
        // destroyed activity. The field is then nulled so later fade calls don't see a stale
        // animator.
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
            animator = null;
        }
        // Drops any queued hide message, so it cannot touch the controller after destruction.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.releaseRender();
        }
        // An export still running when the screen is destroyed is cancelled here.
        cancelExport();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with onResume: rendering pauses whenever the screen leaves the foreground.
        super.onPause();
        if (player != null) {
            player.pauseRender();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    // Shows the controls; a non-zero delay schedules them to hide again.
    public final void showControlsFor(int delay) {
        if (!controlsVisible) {
            showControls();
        }
        // Clearing message 1 first makes repeated calls restart the hide countdown instead of
        // stacking several hides.
        hideHandler.removeMessages(1);
        if (delay != 0) {
            Message message = hideHandler.obtainMessage(1);
            hideHandler.sendMessageDelayed(message, 3000L);
        }
    }

    @Override
    public void finish() {
        // Only the callback and player view are cleared. The static timeline stays until the next
        // start() replaces it.
        super.finish();
        finishCallback = null;
        playerView = null;
    }

    /**
     * Safe to call before any export exists; the controller is cancelled but kept in the field.
     */
    public final void cancelExport() {
        if (mergeController != null) {
            mergeController.cancel();
        }
    }

    public void hideControls() {
        // A hide requested while a fade is running is dropped, and controlsVisible stays unchanged
        // in that case.
        if (animator != null && animator.isRunning()) {
            return;
        }
        controlsVisible = false;
        animator = ObjectAnimator.ofFloat(controller, "alpha", 0);
        animator.setDuration(300);
        animator.addListener(new PreviewAnimatorListener(this));
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // While export progress is visible, back cancels the export and keeps the screen open
        // instead of leaving.
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            cancelExport();
            return;
        }
        super.onBackPressed();
    }

    public void showControls() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        controlsVisible = true;
        // The buttons are re-enabled each time the controls fade back in.
        controller.setButtonsEnable(true);
        animator = ObjectAnimator.ofFloat(controller, "alpha", 1);
        animator.setDuration(300);
        animator.start();
    }

}
