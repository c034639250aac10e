/*
 * Runs the editing screen where picked videos and images become clips of one Timeline. The clips
 * are previewed in a MergeMediaPlayer, listed in a drag-sortable strip, and changed through tool
 * panels chosen from a function strip. onCreate reads the items on a computation thread and keeps
 * only clips with a known type and non-zero size. It then snapshots the result as
 * originalTimeline, so back can tell whether anything changed. Opening a tool stores it in
 * toolPanel and collapses the toolbar; closing it goes through showToolbar, which drops toolPanel,
 * and reloadPlayer, which feeds the edited timeline back to the player. Saving picks a resolution
 * and runs an ExportTask on that timeline, and the many static methods let listener classes reach
 * this screen's fields and steps.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.util.KeyboardMonitor;
import app.util.Logger;
import app.util.VideoUtils;
import app.core.storage.task.ThreadUtils;
import app.editor.export.PendingMergeAction;
import app.editor.export.ExportTask;
import app.editor.export.MergeAnimationListener;
import app.editor.export.MergeAudioListener;
import app.editor.export.MergeEditListener;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeFileListListener;
import app.editor.export.MergeFrameListener;
import app.editor.export.MergeFunctionListener;
import app.editor.export.MergeImageDurationListener;
import app.editor.export.MergeIntroOutroListener;
import app.editor.export.MergeItemSelectListener;
import app.editor.export.MergeKeyboardListener;
import app.editor.export.MergeLayoutListener;
import app.editor.export.MergeViewSwitchListener;
import app.editor.export.MergeBackListener;
import app.editor.export.MergeExporter;
import app.editor.export.MergeProcessListener;
import app.editor.export.MergeProgressListener;
import app.editor.export.MergeReverseListener;
import app.editor.export.MergeSeekListener;
import app.editor.export.MergeSegmentListener;
import app.editor.export.MergeStateListener;
import app.editor.export.MergeTemplateListener;
import app.editor.export.MergeViewSwitcher;
import app.editor.export.ResolutionDialog;
import video.merge.canvas.ui.CanvasBackgroundView;
import app.editor.timeline.ClipUtils;
import app.caption.editor.SubtitleToolView;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.preview.MergePlayerView;
import app.editor.filter.ClipFilter;
import ui.crop.tool.CropToolView;
import app.merge.image.tools.ImageToolsView;
import video.merge.filter.FilterToolView;
import app.merge.frame.FrameToolView;
import app.merge.introoutro.IntroOutroTool;
import app.merge.mosaic.MosaicPanel;
import app.merge.music.controls.BgmToolView;
import app.merge.music.controls.VolumeDialog;
import app.video.merge.picture.PictureToolView;
import app.video.merge.reverse.ReverseTask;
import rotation.model.RotationInfo;
import merge.speed.SpeedToolView;
import app.ui.merge.split.SplitToolView;
import app.ui.merge.trim.TrimToolView;
import app.merge.function.FunctionAdapter;
import app.merge.function.MergeItemTouchCallback;
import app.merge.function.MergeVideoAdapter;
import app.editor.preview.ui.MergeMediaController;
import video.edit.prefs.CaptionPrefs;
import typeface.FontRegistry;
import app.picker.MediaPickerBuilder;
import media.model.MediaItem;
import video.reverse.VideoReverser;
import app.media.text.CommonUtils;
import ad.InterstitialAd;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.inoutro.renderview.IntroOutroTemplateContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.itemarea.SpeedLinearLayoutManager;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the back, save and volume views and on the function strip. currentClip,
 * timeline and toolPanel are the state that every tool callback reads and changes through the
 * static accessors below.
 */
public class MergeVideoAndImageActivity extends BaseActivity implements View.OnClickListener, FunctionAdapter.OnFunctionClickListener {

    public boolean unusedFlag;
    /**
     * Copy from timeline.copy() taken when loading ends; onBackPressed compares it with timeline
     * through equals to decide whether to ask about saving.
     */
    public Timeline originalTimeline;
    public ConstraintLayout rootView;
    public FrameLayout displayArea;
    /**
     * Set when the pending action runs for a tool rather than the main view; the next size change
     * of displayArea then seeks the player to currentClip once and clears it.
     */
    public boolean pendingRender;
    public MergeMediaPlayer player;
    public ImageView volumeButton;
    public ViewGroup toolsContainer;
    public ViewGroup extraContainer;
    /**
     * Full toolbar height in pixels from the dimension resource; the toolbar animates between 1
     * and this value.
     */
    public int toolbarHeight;
    /**
     * True while the main toolbar is expanded; updateVolumeButton keeps the volume button hidden
     * whenever it is false.
     */
    public boolean toolbarShown = true;
    public View toolbarLayout;
    public TextView saveButton;
    public RecyclerView clipRecycler;
    public RecyclerView functionRecycler;
    public MergeVideoAdapter clipAdapter;
    public VideoEditProgressView progressView;
    public View loadingView;

    /**
     * Handed to every tool panel when it binds; its outputName decides, in the action given at
     * creation, whether running it finishes the screen or marks a render as pending.
     */
    public PendingMergeAction backDialogHandler;

    public FunctionAdapter functionAdapter;

    /**
     * Written through setOutputPath and read by onExportSuccess for the result screen and the
     * media notification.
     */
    public String outputPath;
    public Timeline timeline;
    /**
     * Clip the function strip and the tools act on; it stays null until a clip is selected, and
     * while it is null most function cases only send their report.
     */
    public Clip currentClip;
    /**
     * Copy of timeline.clips taken in saveVideo; onExportSuccess counts clips and sums their
     * duration from this list, not from the live timeline.
     */
    public List<Clip> exportedClips;

    /**
     * Holds the loading and volume-dialog subscriptions so onDestroy can dispose them together.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Half the screen width in pixels, used as the target x when onFunctionClick centres a tapped
     * function item.
     */
    public int halfScreenWidth;

    public KeyboardMonitor keyboardMonitor;

    /**
     * The open tool, or null when the toolbar is shown; pause, resume, back and activity results
     * are forwarded to it.
     */
    public MergePlayerView toolPanel;
    public ExportTask exportTask;
    /**
     * Passed to the music, subtitle and picture tools through setActive; only setSelectionActive
     * writes it.
     */
    public boolean flag = false;

    public MergeExporter.ExportListener exportListener = new MergeProcessListener(this);

    /**
     * Reverses showToolPanel. It restores the primary dark status bar colour, grows the toolbar
     * from 1 pixel to toolbarHeight over 100 ms, empties and hides the tools container, and clears
     * toolPanel. The tool's view is detached afterwards, so callers that need the edited timeline
     * shown again follow this with reloadPlayer, as restoreAndReload does.
     */
    public final void showToolbar() {
        Window window = getWindow();
        if (window != null)
            window.setStatusBarColor(getResources().getColor(R.color.vids_colorPrimaryDark));
        toolbarLayout.setVisibility(View.VISIBLE);
        // Each animation frame writes the animated value straight into the toolbar's layout
        // height; the toolbar is made visible first so that the growth can be seen.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, toolbarHeight);
        valueAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = toolbarLayout.getLayoutParams();
            layoutParams.height = value;
            toolbarLayout.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();

        // Removing the tool's view here means nothing of the tool stays on screen once the toolbar
        // is back.
        toolsContainer.setVisibility(View.GONE);
        toolsContainer.removeAllViews();
        toolPanel = null;

        // Saving is blocked only while a tool is open; this enables it again.
        saveButton.setEnabled(true);

        toolbarShown = true;
        // Runs after toolbarShown is set to true, because updateVolumeButton hides the button
        // whenever the toolbar is not shown.
        updateVolumeButton(currentClip);
    }

    /**
     * 更新声音按钮状态
     */
    public final void updateVolumeButton(Clip clip) {
        // With the toolbar hidden the button is always hidden; otherwise it shows only for a video
        // clip with audio. A null clip hides the button.
        if (!toolbarShown) {
            hideVolumeButton();
            return;
        }
        if (clip != null && clip.isVideo() && clip.hasAudio) {
            if (volumeButton.getVisibility() != View.VISIBLE) {
                volumeButton.setVisibility(View.VISIBLE);
            }
        } else {
            hideVolumeButton();
        }
    }

    /**
     * 隐藏音量按钮
     */
    public final void hideVolumeButton() {
        // The view switches to GONE only when it is currently visible, so repeated calls leave it
        // untouched.
        if (volumeButton.getVisibility() == View.VISIBLE) {
            volumeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The caller must have set toolPanel already and must pass that tool's view, which replaces
     * anything in toolsContainer at full size. The toolbar shrinks from toolbarHeight to 1 pixel
     * over 100 ms while the status bar switches to a fixed dark colour. Saving stays disabled
     * until showToolbar runs.
     */
    public final void showToolPanel(View view) {
        Window window = getWindow();
        if (window != null)
            window.setStatusBarColor(Color.parseColor("#343434"));

        ValueAnimator valueAnimator = ValueAnimator.ofInt(toolbarHeight, 1);
        valueAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = toolbarLayout.getLayoutParams();
            layoutParams.height = value;
            toolbarLayout.setLayoutParams(layoutParams);
        });
        // MergeAnimationListener is attached to this collapse only; the expand in showToolbar has
        // no listener.
        valueAnimator.addListener(new MergeAnimationListener(this));

        valueAnimator.setDuration(100);
        valueAnimator.start();

        // The flag is cleared before the button is hidden, so any later updateVolumeButton call
        // keeps the button hidden while the tool is open.
        toolbarShown = false;
        hideVolumeButton();
        toolsContainer.removeAllViews();
        toolsContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        toolsContainer.setVisibility(View.VISIBLE);

        saveButton.setEnabled(false);
    }

    /**
     * Forwards only successful results that carry data, and only to the open tool; a result that
     * arrives with no tool open is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (toolPanel != null) {
            toolPanel.onActivityResult(requestCode, data);
        }
    }

    /**
     * Back is handled in priority order inside a do-while(false), whose breaks skip the later
     * checks. An open tool is reset first; otherwise a visible export progress cancels the export;
     * otherwise an edited timeline asks whether to save. Only when none of these applies does the
     * default back run.
     */
    @Override
    public void onBackPressed() {
        boolean consume = false;
        do {
            if (toolsContainer != null && toolsContainer.getVisibility() == View.VISIBLE) {
                if (toolPanel != null)
                    toolPanel.reset();
                consume = true;
                break;
            }

            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                if (exportTask != null)
                    exportTask.cancel();
                consume = true;
                break;
            }

            // Modified means the snapshot exists and Timeline.equals says it differs. If loading
            // never finished, originalTimeline is null and back closes the screen without asking.
            boolean modified = originalTimeline != null && !originalTimeline.equals(timeline);
            if (modified) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitleVisible(false);
                dialog.setCloseButtonVisible(false);
                View contentView = LayoutInflater.from(MergeVideoAndImageActivity.this).inflate(R.layout.vids_emoji_dialog_layout, null);
                TextView messageView = (TextView) CommonUtils.setVisibilityAndFind(contentView, R.id.emoji_title,
                        View.GONE, R.id.emoji_message);
                messageView.setText(R.string.vids_cut_save_query);
                dialog.setCustomView(contentView);
                // Save goes through saveVideo, so the resolution dialog still appears; give-up
                // finishes the screen at once and reports a cancel click.
                dialog.setPositiveButton(R.string.vids_common_save, (d, which) -> {
                    d.dismiss();
                    saveVideo();
                    MergeEventTracker.reportBackDialogConfirm("function_main_view");
                });
                dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (d, which) -> {
                    d.dismiss();
                    finish();
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "merge_video_image_backdialog");
                    bundle.putString("btn", "cancel");
                    app.media.bytes.MediaUtils.reportEvent("click", bundle);
                });
                CommonUtils.showDialog(dialog, true, "function_main_view");

                consume = true;
                break;
            }
        } while (false);
        if (consume)
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vids_back) {
            onBackPressed();
        } else if (v.getId() == R.id.vids_save) {
            saveVideo();
        } else if (v == volumeButton) {
            // The player releases its render before the volume dialog is built for the current
            // clip, and the click is then reported.
            player.releaseRender();
            showVolumeDialog();

            Bundle bundle = new Bundle();
            bundle.putString("page", "merge_video_image");
            bundle.putString("btn", "merge_volume");
            app.media.bytes.MediaUtils.reportEvent("click", bundle);
        }
    }


    /**
     * Leaves at once when there is no intent or no picked items. Otherwise it wires the toolbar,
     * the player callbacks, both strips, the progress view and the volume button. It then loads
     * clips off the main thread and builds the adapters only when that load returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vids_merge_video_and_image_activity);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        ArrayList<MediaItem> pickedItems = intent.getParcelableArrayListExtra("extra_paths");
        if (pickedItems == null || pickedItems.isEmpty()) {
            finish();
            return;
        }

        rootView = findViewById(R.id.merge_root_view);
        toolbarLayout = findViewById(R.id.merge_toolbar_layout);

        TextView titleView = findViewById(R.id.vids_title);
        titleView.setText(R.string.vids_video_edit);
        findViewById(R.id.vids_back).setOnClickListener(this);
        saveButton = findViewById(R.id.vids_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.vids_common_save);
        saveButton.setOnClickListener(this);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.vids_main_tool_bar_height);
        /// 视频预览播放器
        player  =  findViewById(R.id.merge_media_player_layout);
        // MergeItemSelectListener receives the player's prepared event.
        player.setPreparedListener(new MergeItemSelectListener(this));

        // outputName chooses the outcome. The main-view tag finishes the screen. Any other value
        // marks a render as pending and stops the open tool, so the next size change of
        // displayArea seeks back to currentClip.
        backDialogHandler = new PendingMergeAction(this, () -> {
            if (TextUtils.equals(backDialogHandler.outputName, "function_main_view")) {
                finish();
                pendingRender = false;
            } else {
                pendingRender = true;
                if (toolPanel != null) {
                    toolPanel.stop();
                }
            }
        });
        MergeMediaController controller = new MergeMediaController(this);
        // With a tool open, full screen hides that tool. With none open, the handler is tagged as
        // the main view and prepared with the whole timeline and zero modes before it runs.
        controller.setOnFullScreenClickListener(v -> {
            if (toolPanel != null) {
                toolPanel.hide();
            } else {
                backDialogHandler.outputName = "function_main_view";
                backDialogHandler.preparePending(timeline, 0, 0, null);
                backDialogHandler.runPending();
            }
        });
        // Playback progress is passed to the open tool as its page index and is ignored when no
        // tool is open.
        controller.setOnProgressListener((currentProgress, fromUser) -> {
            if (toolPanel != null) {
                toolPanel.setPageIndex(currentProgress);
            }
        });
        player.setPlayerController(controller, 16);
        // Clips are matched by clipId and selected with invalidate false, since the player already
        // shows that item; only the strip highlight, the function list and the volume button
        // update.
        player.setSelectItemListener(mergeItem -> {
            for (Clip item : timeline.clips) {
                if (item.clipId == mergeItem.clipId) {
                    selectClip(item, false, true);
                    break;
                }
            }
        });
        // The toast appears only when a video item fails; the failing item is handed to the open
        // tool in either case.
        player.setErrorListener(mergeItem -> {
            if (mergeItem.isVideo()) {
                app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext, android.R.string.VideoView_error_text_unknown);
            }
            if (toolPanel != null) {
                toolPanel.setItem(mergeItem);
            }
                });
        player.setCompletedListener(() -> {
            if (toolPanel != null) {
                toolPanel.release();
            }
        });

        /// 横向视频片段编辑
        clipRecycler = findViewById(R.id.merge_recycle_view);
        clipRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        /// 函数编辑列表
        functionRecycler = findViewById(R.id.merge_function_recycle_view);
        // SpeedLinearLayoutManager lays out the function strip; the smoothScrollBy and
        // smoothScrollToPosition calls below go through it.
        functionRecycler.setLayoutManager(new SpeedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        progressView = findViewById(R.id.merge_editor_progress_view);
        progressView.setOnCancelClickListener(view -> {
            if (exportTask != null)
                exportTask.cancel();
        });

        // For example 540 on a 1080-pixel screen; onFunctionClick treats this as the centre line.
        halfScreenWidth = app.media.bytes.MediaUtils.getScreenWidth(this) / 2;

        toolsContainer = findViewById(R.id.merge_tools_container);
        extraContainer = findViewById(R.id.merge_extra_container);
        loadingView = findViewById(R.id.merge_loading_view);

        initVolumeButton();
        displayArea = findViewById(R.id.merge_display_area);
        // Only size is compared, not position. A change in width or height while pendingRender is
        // set seeks the player to currentClip once and clears the flag; a move that keeps the same
        // size does nothing.
        displayArea.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            boolean size = (right - left) != (oldRight - oldLeft) || (bottom - top) != oldBottom - oldTop;
            Clip clip = currentClip;
            if (clip != null && size && pendingRender) {
                pendingRender = false;
                player.seekToItem(clip.clipId, "DisplayAreaRender");
            }
        });

        initVolumeButton();

        // timeline starts empty and is filled inside the map step, so any handler that reads
        // timeline.clips before loading ends sees no clips.
        timeline = new Timeline();
        ArrayList<Clip> clips = new ArrayList<>(pickedItems.size());
        loadingView.setVisibility(View.VISIBLE);
        Disposable util = Observable.just(pickedItems)
                .map((Function<ArrayList<MediaItem>, Boolean>) mediaItems -> {
                    boolean hasInvalidClip = false;
                    // Each item goes through createClip, which reads media metadata on this
                    // computation thread. Clips that fail isValidClip are dropped and only
                    // flagged; for example, three picked items with one zero-sized give two clips
                    // and the broken-file toast.
                    for (Iterator<MediaItem> iterator = mediaItems.iterator(); iterator.hasNext(); ) {
                        Clip clip = createClip(iterator.next());
                        if (isValidClip(clip)) {
                            clips.add(clip);
                        } else {
                            hasInvalidClip = true;
                        }
                    }
                    timeline.clips = clips;
                    timeline.refreshFocus();
            // The snapshot is taken after focus is refreshed, so any later change to timeline
            // makes onBackPressed ask before leaving.
            originalTimeline = timeline.copy();
                    return hasInvalidClip;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasInvalidClip -> {
                    if (hasInvalidClip) {
                        app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext,
                                R.string.vids_merge_at_least_one_file_broken);
                    }

                    loadingView.setVisibility(View.GONE);
                    // The clip adapter and its drag-sort helper are created only once; the adapter
                    // receives timeline.clips as its list.
                    if (clipAdapter == null) {
                clipAdapter = new MergeVideoAdapter(this, timeline.clips);
                        clipAdapter.showAddItem = true;
                        clipAdapter.listener = new MergeFileListListener(this);
                clipRecycler.setAdapter(clipAdapter);

                        // 为片段列表绑定拖拽排序
                        new ItemTouchHelper(new MergeItemTouchCallback(clipAdapter)).attachToRecyclerView(clipRecycler);
                    }
                    clipAdapter.notifyDataSetChanged();
                    // The function adapter exists only after loading, so updateFunctionList
                    // returns early until this point.
                    functionAdapter = new FunctionAdapter(this);
            functionRecycler.setAdapter(functionAdapter);
                    updateFunctionList();

            // Both player modes are reset to 0 before MergeLayoutListener runs on the next global
            // layout.
            player.setRenderMode(0);
            player.setTimelineMode(0);
            player.getViewTreeObserver().addOnGlobalLayoutListener(new MergeLayoutListener(this));

                    // When every picked item was rejected, the empty dialog offers to pick again
                    // or to close.
                    if (timeline.clips.isEmpty()) {
                        showEmptyDialog();
                    }
                }, throwable -> {
                    // Any exception in the load, such as an IOException from createClip, shows the
                    // broken-file toast and closes the screen.
                    throwable.printStackTrace();
                    app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext,
                            R.string.vids_merge_at_least_one_file_broken);
                    finish();
                });
        disposables.add(util);


        // The monitor listens to layout passes of the decor view, and onDestroy removes that same
        // layoutListener. lastHeight is reset to 0 and the current orientation is stored before
        // listening starts.
        if (keyboardMonitor == null) {
            keyboardMonitor = new KeyboardMonitor(getWindow().getDecorView());
            keyboardMonitor.listener = new MergeKeyboardListener(this);
        }
        KeyboardMonitor monitor = keyboardMonitor;
        monitor.lastHeight = 0;
        monitor.rootView.getViewTreeObserver().addOnGlobalLayoutListener(monitor.layoutListener);
        monitor.orientation = monitor.rootView.getResources().getConfiguration().orientation;

        Bundle bundle = new Bundle();
        bundle.putString("page", "merge_video_image");
        app.media.bytes.MediaUtils.reportEvent("show", bundle);

        // The reverse cache is cleared on entry here and again in onDestroy.
        ReverseTask.clearCache();
    }

    /**
     * Builds a clip from a picked item with a fresh id, the path as source, a type taken from the
     * MIME type, and the picker's size. Images get 2000 ms and videos the picker's duration.
     * Metadata from MediaMetadataRetriever then overrides the size, fills a zero duration and sets
     * hasAudio. Finally the whole range from 0 to duration is selected.
     */
    public final Clip createClip(MediaItem item) throws IOException {
        Clip clip = new Clip();
        clip.clipId = Timeline.nextId();
        clip.source = item.path;

        String type = item.mimeType;
        // Matching looks for substrings of the lower-cased MIME type: image/jpeg gives image and
        // video/mp4 gives video. Anything else, or an empty type, gives an empty type that
        // isValidClip rejects.
        if (!TextUtils.isEmpty(type) && type.toLowerCase().contains("image")) {
            type = "image";
        } else if (!TextUtils.isEmpty(type) && type.toLowerCase().contains("video")) {
            type = "video";
        } else {
            type = "";
        }
        clip.type = type;
        clip.width = item.width;
        clip.height = item.height;
        // Images get a fixed 2000 ms; saveVideo later treats any other image duration as a custom
        // image duration.
        clip.duration = (item.isImage() ? 2000L : item.duration);
        clip.locked = false;

        String path = clip.source;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Map<String, String> values = new HashMap<>();
        // Every metadata value is read before any is stored. A failure at any step before the
        // puts, including parseInt on a missing rotation, leaves values empty, and the clip keeps
        // the picker's size, its duration and the default hasAudio.
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            final String METADATA_KEY_VIDEO_ROTATION = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            final int rotation = Integer.parseInt(METADATA_KEY_VIDEO_ROTATION);
            // A rotation of 90 or 270 swaps the stored sides; for example, a 1920x1080 stream
            // tagged 90 is recorded as width 1080 and height 1920.
            if (rotation == 90 || rotation == 270) {
                values.put("width", height);
                values.put("height", width);
            } else {
                values.put("width", width);
                values.put("height", height);
            }
            values.put("durationStr", durationStr);
            values.put("hasAudio", hasAudioStr);
        } catch (RuntimeException e) {
            // passing
        } finally {
            // release runs in finally, so the retriever is freed whether or not reading threw.
            try {
                retriever.release();
            } catch (RuntimeException e) {
                // passing
            }
        }

        if (!values.isEmpty()) {
            String width = values.get("width");
            String height = values.get("height");
            // The metadata size replaces the picker size only when both width and height are
            // present.
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                clip.width = Integer.parseInt(width);
                clip.height = Integer.parseInt(height);
            }

            String durationStr = values.get("durationStr");
            // The metadata duration is used only when the picker gave 0; images already hold 2000
            // and keep it.
            if (clip.duration == 0 && !TextUtils.isEmpty(durationStr)) {
                clip.duration = Integer.parseInt(durationStr);
            }

            String hasAudioStr = values.get("hasAudio");
            // Any non-null value for the has-audio key counts as audio. A missing key means no
            // audio, which keeps the volume button hidden for that clip.
            clip.hasAudio = (hasAudioStr != null);
        }
        clip.setRange(0, clip.duration);

        return clip;
    }

    /**
     * A clip is kept only when its width and height are non-zero and its type is exactly image or
     * video, the two values other than empty that createClip can set.
     */
    public final boolean isValidClip(Clip clip) {
        if (clip.height == 0 || clip.width == 0) return false;
        if (!TextUtils.equals("image", clip.type) && !TextUtils.equals("video", clip.type)) {
            return false;
        }

        return true;
    }

    /**
     * Items that are neither video nor image add to count but to neither of the typed totals.
     */
    public final void reportPickEvent(ArrayList<MediaItem> pickedItems) {
        int videoCount = 0;
        int imageCount = 0;
        for (MediaItem it : pickedItems) {
            if (it.isVideo()) {
                ++videoCount;
            } else if (it.isImage()) {
                ++imageCount;
            }
        }

        int count = pickedItems.size();
        Bundle bundle = CommonUtils.bundleOf("page", "merge_pick_page", "btn", "merge");
        bundle.putInt("count", count);
        bundle.putInt("video_count", videoCount);
        bundle.putInt("image_count", imageCount);
        bundle.putString("source", "add");
        app.media.bytes.MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Asks the user to pick again or to leave. Restart opens a multi-select picker that needs at
     * least one item and uses the clip adapter's storage check as its selection filter; the
     * timeline and the strip are cleared right after the picker starts. Declining or pressing back
     * finishes the screen.
     */
    public final void showEmptyDialog() {
        View contentView = LayoutInflater.from(MergeVideoAndImageActivity.this).inflate(R.layout.vids_emoji_dialog_layout, null);
        TextView messageView = (TextView) CommonUtils.setVisibilityAndFind(contentView, R.id.emoji_title,
                View.GONE, R.id.emoji_message);
        messageView.setText(R.string.vids_deleted_all_prompt);

        CustomDialog.Builder dialog = new CustomDialog.Builder(MergeVideoAndImageActivity.this);
        dialog.titleText = null;
        dialog.customView = contentView;
        dialog.setPositiveButton(R.string.vids_restart, (d, which) -> {
                    d.dismiss();
            MediaPickerBuilder builder = new MediaPickerBuilder(MergeVideoAndImageActivity.this);
            builder.dataType = 2;
            builder.setFunction(2);
            builder.setMultiSelect(true);
            builder.minCount = 1;
                    builder.selectionFilter = (selectedItems, newItem, objectDialog) ->
                            clipAdapter.checkStorageSpace(selectedItems, newItem, objectDialog);
            // A null or empty pick finishes the screen; otherwise the picked items load off the
            // main thread as they do in onCreate.
            builder.listener = mediaItems -> {
                        if (mediaItems != null && !mediaItems.isEmpty()) {
                            loadingView.setVisibility(View.VISIBLE);
                            // A separate Timeline receives the new clips during the background
                            // step, so the live timeline is not touched off the main thread.
                            Timeline tempTimeline = new Timeline();
                    Disposable util = Observable.just(mediaItems)
                                    .map((Function<ArrayList, Boolean>) selected -> {
                                        boolean hasInvalidClip = false;
                                        for (MediaItem item : mediaItems) {
                                    Clip clip = createClip(item);
                                    if (isValidClip(clip)) {
                                                tempTimeline.clips.add(timeline.clips.size(), clip);
                                    } else {
                                                hasInvalidClip = true;
                                    }
                                }
                                // New clips are sorted by Clip's natural order; the main thread then
                                // copies them into the timeline through copyFrom.
                                Collections.sort(tempTimeline.clips);
                                        return hasInvalidClip;
                            })
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(hasInvalidClip -> {
                                        timeline.copyFrom(tempTimeline);
                                        if (hasInvalidClip) {
                                            app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext,
                                                    R.string.vids_merge_at_least_one_file_broken);
                                }

                                        loadingView.setVisibility(View.GONE);
                                        // If every pick was rejected, the dialog shows again.
                                        // Otherwise the strip, the focus and the player are
                                        // refreshed and the first clip is selected with a full
                                        // player reselect.
                                        if (timeline.clips.isEmpty()) {
                                    showEmptyDialog();
                                } else {
                                            clipAdapter.notifyDataSetChanged();
                                            timeline.refreshFocus();
                                    player.setDataSource(timeline);
                                    selectClip(timeline.clips.get(0), true, true);
                                }
                            }, throwable -> {
                                // A load failure hides the spinner, shows the broken-file toast
                                // and opens this dialog again rather than closing the screen.
                                throwable.printStackTrace();
                                loadingView.setVisibility(View.GONE);
                                app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext,
                                        R.string.vids_merge_at_least_one_file_broken);
                                showEmptyDialog();
                            });
                    disposables.add(util);

                    // The pick is reported once the load is scheduled, before the load finishes.
                    reportPickEvent(mediaItems);
                    return;
                }

                finish();
            };
            builder.start();

                    // These lines run right after start, before the picker returns anything.
                    timeline.clips.clear();
                    clipAdapter.notifyDataSetChanged();
                });
        dialog.setNegativeButton(R.string.vids_no_thanks, (d, which) -> {
                    d.dismiss();
                    finish();
                });
        // Back is consumed while the dialog shows: the dialog is dismissed, the screen finishes,
        // and true is returned so the key goes no further.
        dialog.keyListener = (dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog1.dismiss();
                        finish();
            return true;
        }
        return false;
                };
        dialog.createAndShow();
    }

    /**
     * Reads the source and scale of currentClip, so it relies on a selected clip; the volume
     * button is shown only after updateVolumeButton has seen a video clip with audio. loadSource
     * runs on the computation thread and showDialog runs on the main thread once loading
     * completes. Errors are only printed.
     */
    public void showVolumeDialog() {
        VolumeDialog volumeDialog = new VolumeDialog(this,
                currentClip.source, currentClip.scale, new MergeAudioListener(this));
        disposables.add(Observable.just(volumeDialog.path).doOnNext((Consumer<String>) volumeDialog::loadSource)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(volumeDialog::showDialog,
                        Throwable::printStackTrace));
    }

    /**
     * Sets currentClip and refreshes the function list and volume button for it. invalidate makes
     * the player release its render and select the item by clipId; repaint moves the strip
     * highlight. Passing true for both gives the full selection used after clips are loaded or
     * removed.
     */
    public final void selectClip(Clip item, boolean invalidate, boolean repaint) {
        currentClip = item;
        updateFunctionList();
        updateVolumeButton(item);
        if (invalidate) {
            player.releaseRender();
            player.selectItem(item.clipId);
        }
        if (repaint) {
            clipAdapter.setSelectedId(currentClip.clipId);
        }
    }

    /**
     * Resets the player zoom and copies the intro and outro bitmaps into their clips. It then
     * copies the clip list and, if that list is empty, shows a failure toast and stops. Otherwise
     * it shows the resolution dialog, and choosing a resolution starts the export and reports
     * usage.
     */
    public final void saveVideo() {
        // 停止画面播放
        player.resetZoom();

        if (exportedClips == null) {
            exportedClips = new ArrayList<>();
        }
        // 同步片段数据
        for (Clip clip : timeline.clips) {
            // Intro and outro clips that have a volume object receive the bitmap rendered by the
            // player's intro/outro view.
            if (clip.isIntro() && clip.volume != null) {
                clip.volume.bitmap = player.getIntroOutroView().getIntroBitmap();
            } else if (clip.isOutro() && clip.volume != null) {
                clip.volume.bitmap = player.getIntroOutroView().getOutroBitmap();
            }
        }

        exportedClips.clear();
        exportedClips.addAll(timeline.clips);

        boolean hasClip = (exportedClips != null && exportedClips.size() > 0);
        // An empty timeline cannot be exported; the toast is shown in place of the resolution
        // dialog.
        if (!hasClip) {
            app.media.bytes.MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_common_video_fail);
            return;
        }

        ResolutionDialog dialog = new ResolutionDialog(this);
        dialog.setListener((resolutionDialog, data) -> {
            // The chosen resolution is written into timeline.markers before the export task
            // is built from that timeline.
            timeline.markers.resolution = data;

            // Any earlier task is cancelled before a new one is built from the same timeline.
            // Saving stays disabled until onExportSuccess enables it again.
            if (exportTask != null) {
                exportTask.cancel();
            }
            exportTask = new ExportTask(timeline, this);
            exportTask.listener = exportListener;
            exportTask.execute();
            saveButton.setEnabled(false);

            String split = "_";
            StringBuilder features = new StringBuilder();
            // Counts and feature tags are gathered in one pass over the clips, and the
            // timeline-level checks sit inside that loop too. Each tag is appended at most once,
            // guarded by its add flag, and ends with an underscore.
            int splitVideoClipCount = 0, splitPicClipCount = 0, splitMusicCount = 0, splitPictureCount = 0, splitSubtitleCount = 0, splitSpeedCount = 0, splitSegmentCount = 0, splitMosaicCount = 0;
            boolean addTrim = false, addCrop = false, addBgm = false, addSubtitle = false, addInoutro = false, addSpeed = false, addPicture = false, addBackground = false, addRotate = false, addImageDuration = false, addInoutroDuration = false, addSplit = false, addMosaic = false, addCanvas = false, addFrameEffect = false, addFilter = false;
            // The music, picture and subtitle counts come from timeline.texts, timeline.stickers
            // and timeline.overlays respectively.
            splitMusicCount = timeline.texts.size();
            splitPictureCount = timeline.stickers.size();
            splitSubtitleCount = timeline.overlays.size();
            for (Clip clip : timeline.clips) {
                if (clip.isVideo()) {
                    splitVideoClipCount++;
                } else if (clip.isImage()) {
                    splitPicClipCount++;
                }

                // The speed count adds up keyframes across clips, the segment count counts visible
                // clips, and the mosaic count adds up each clip's effects.
                splitSpeedCount += clip.keyframes.size();
                if (clip.visible) {
                    splitSegmentCount++;
                }
                splitMosaicCount += clip.getEffects().size();

                // 裁剪
                if (!addTrim && clip.range.start != 0) {
                    // Trim is tagged as soon as one clip's range no longer starts at 0.
                    addTrim = true;
                    features.append("trim" + split);
                }
                // Crop is tagged by a non-null filter. Likewise rotate is tagged by a non-null
                // audioTrack (where case 1006 stores RotationInfo), background by a transition,
                // frame by an overlay and filter by a speed object.
                if (!addCrop && clip.filter != null) {
                    addCrop = true;
                    features.append("crop" + split);
                }
                // 添加音乐
                if (!addBgm && !timeline.texts.isEmpty()) {
                    addBgm = true;
                    features.append("bgm" + split);
                }
                // 添加字幕
                if (!addSubtitle && !timeline.overlays.isEmpty()) {
                    addSubtitle = true;
                    features.append("subtitle" + split);
                }
                // 开头、结尾
                if (!addInoutro && clip.isEdgeClip()) {
                    addInoutro = true;
                    features.append("inoutro" + split);
                }
                // 变速
                if (!addSpeed && !clip.keyframes.isEmpty()) {
                    addSpeed = true;
                    features.append("speed" + split);
                }
                // 添加图片
                if (!addPicture && !timeline.stickers.isEmpty()) {
                    addPicture = true;
                    features.append("picture" + split);
                }
                // 背景
                if (!addBackground && clip.transition != null) {
                    addBackground = true;
                    features.append("background" + split);
                }
                // 旋转
                if (!addRotate && clip.audioTrack != null) {
                    addRotate = true;
                    features.append("rotate" + split);
                }
                // 单个图片时长
                if (!addImageDuration && clip.isImage() && clip.duration != 2000L) {
                    // The defaults checked are 2000 ms for images, as set in createClip, and 3000
                    // ms for intro and outro clips.
                    addImageDuration = true;
                    features.append("imageduration" + split);
                }
                // 开头与结尾时长
                if (!addInoutroDuration && clip.isEdgeClip() && clip.duration != 3000L) {
                    addInoutroDuration = true;
                    features.append("introoutroduration" + split);
                }
                // 分割
                if (!addSplit && splitSegmentCount > 0) {
                    // Split is tagged from the first visible clip onward, since splitSegmentCount
                    // counts visible clips.
                    addSplit = true;
                    features.append("split" + split);
                }
                // 马赛克
                if (!addMosaic && splitMosaicCount > 0) {
                    addMosaic = true;
                    features.append("mosaic" + split);
                }
                // 添加画布
                if (!addCanvas && timeline.focus.clip == null && timeline.focus.position != -1L) {
                    // Canvas is tagged when the timeline focus has no clip but holds a position
                    // other than -1.
                    addCanvas = true;
                    features.append("canvas" + split);
                }
                // 添加边框
                if (!addFrameEffect && clip.overlay != null) {
                    addFrameEffect = true;
                    features.append("frame" + split);
                }
                // 添加滤镜
                if (!addFilter && clip.speed != null) {
                    addFilter = true;
                    features.append("filter" + split);
                }

            }
            // The trailing underscore is dropped, so trim_crop_ becomes trim_crop; with no
            // features the string stays empty.
            if (features.length() > 0 && features.charAt(features.length() - 1) == '_') {
                features.setLength(features.length() - 1);
            }

            MergeEventTracker.reportMergeSave(splitVideoClipCount, splitPicClipCount, features.toString(),
                    splitMusicCount, splitPictureCount, splitSubtitleCount, splitSpeedCount, splitSegmentCount, splitMosaicCount, "merge");

            dialog.dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Releases the player render and pauses the open tool; onResume resumes both.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.player != null) {
            this.player.releaseRender();
        }
        if (toolPanel != null)
            toolPanel.pause();
            }

    @Override
    public void onResume() {
        super.onResume();

        if (this.player != null) {
            this.player.resume();
        }

        if (toolPanel != null)
            toolPanel.resume();
    }

    /**
     * Creates the volume ImageView in code, hidden, with this activity as its click listener, and
     * pins it to the player's top-left corner. The margin is 13.33 dp rounded to pixels; for
     * example, 13.33 × 3.0 + 0.5 = 40.49 gives 40 px on a density-3 screen.
     */
    public final void initVolumeButton() {
        volumeButton = new ImageView(this);
        volumeButton.setId(R.id.merge_video_volume_btn);

        Resources resources = getResources();
        int oneTwoPadding = (int) (13.33F * resources.getDisplayMetrics().density + 0.5F);
        ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(oneTwoPadding, oneTwoPadding, 0, 0);
        volumeButton.setLayoutParams(layoutParams);
        volumeButton.setImageResource(R.drawable.vids_volume_btn_selector);

        volumeButton.setVisibility(View.GONE);
        volumeButton.setOnClickListener(this);

        player.addView(volumeButton);
        // The player's constraints are cloned after the view is added. The button's left and top
        // are then connected to the parent's left and top (ConstraintSet LEFT, TOP and PARENT_ID)
        // and applied back.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(player);
        constraintSet.connect(volumeButton.getId(), 1, 0, 1);
        constraintSet.connect(volumeButton.getId(), 3, 0, 3);
        constraintSet.applyTo(player);
    }

    /**
     * Switches the function strip to the tools for the selected clip's kind, and does nothing
     * until both a clip and the adapter exist. Video and image are checked first, so an edge clip
     * reaches the intro branch only if it is neither, and that branch also scrolls to the start. A
     * clip that matches none of these keeps the previous mediaType.
     */
    public final void updateFunctionList() {
        Clip clip = currentClip;
        if (clip == null) {
            return;
        }
        if (functionAdapter == null) {
            return;
        }
        int count = 0;
        if (clip.isVideo()) {
            functionAdapter.mediaType = "video";
            functionAdapter.notifyDataSetChanged();
        } else if (currentClip.isImage()) {
            functionAdapter.mediaType = "image";
            functionAdapter.notifyDataSetChanged();
        } else if (currentClip.isEdgeClip()) {
            functionAdapter.mediaType = "intro";
            functionAdapter.notifyDataSetChanged();
            functionRecycler.scrollToPosition(0);
        }
        List<Map<String, Object>> functions = functionAdapter.getCurrentList();
        if (functions != null) {
            count = functions.size();
        }
        // While the stored preference is true, which is its default, the strip jumps to its last
        // item and one second later scrolls smoothly back to 0 and writes false. Later calls then
        // skip this sweep.
        boolean shouldShowGuide = CaptionPrefs.getInstance(this).getPreferences().getBoolean("k_shw_dt_tb_gd_nmtn", true);
        if (shouldShowGuide) {
            functionRecycler.scrollToPosition(count - 1);
            ThreadUtils.postDelayed(() -> {
                // The delayed task checks that the strip still exists before it scrolls.
                if (functionRecycler == null) {
                    return;
                }
                functionRecycler.smoothScrollToPosition(0);
                CaptionPrefs.getInstance(getApplicationContext()).putBoolean2("k_shw_dt_tb_gd_nmtn", false);
            }, 1000L);
        }
    }

    /**
     * These static methods let listener classes reach this activity's fields and steps; each one
     * only forwards to the member used in its body.
     */
    public static Clip createClip(MergeVideoAndImageActivity activity, MediaItem mediaItem) throws IOException {
        return activity.createClip(mediaItem);
    }

    public static MergePlayerView currentTool(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.toolPanel;
    }

    public static String setOutputPath(MergeVideoAndImageActivity mergeVideoAndImageActivity, String path) {
        mergeVideoAndImageActivity.outputPath = path;
        return path;
    }

    /**
     * Launches the screen with the picked items under extra_paths, the key onCreate reads; an
     * empty list makes the new screen finish at once.
     */
    public static void start(Context context, ArrayList<MediaItem> paths) {
        Intent starter = new Intent(context, MergeVideoAndImageActivity.class);
        starter.putParcelableArrayListExtra("extra_paths", paths);
        context.startActivity(starter);
    }

    public static void selectClip(MergeVideoAndImageActivity activity, Clip clip, boolean invalidate, boolean repaint) {
        activity.selectClip(clip, invalidate, repaint);
    }

    public static void recordImportedItems(MergeVideoAndImageActivity activity, ArrayList mediaItems) {
        activity.reportPickEvent(mediaItems);
    }

    public static boolean isValidClip(MergeVideoAndImageActivity activity, Clip clip) {
        return activity.isValidClip(clip);
    }

    /**
     * Stores the value that is later passed to tools through setActive.
     */
    public static boolean setSelectionActive(MergeVideoAndImageActivity activity, boolean value) {
        activity.flag = value;
        return value;
    }

    public static Timeline getTimeline(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.timeline;
    }

    /**
     * Moving a clip schedules a player reload of the whole timeline 200 ms later.
     */
    public static void onClipMoved(MergeVideoAndImageActivity activity, Clip clip) {
        activity.refreshPlayer(clip);
    }

    public static void layoutExtraContainerOf(MergeVideoAndImageActivity activity, boolean clipCover) {
        activity.layoutExtraContainer(clipCover);
    }

    public static Clip getCurrentClip(MergeVideoAndImageActivity activity) {
        return activity.currentClip;
    }

    /**
     * With clearPre true, the extra container's height becomes 0 (match constraint) and its top is
     * tied to the display area's bottom, so its height comes from its constraints below the
     * preview. With false, the top constraint is removed and the height wraps its content. The
     * music and mosaic tools call this with true when they open.
     */
    public final void layoutExtraContainer(boolean clearPre) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        if (clearPre) {
            constraintSet.constrainHeight(extraContainer.getId(), 0);
            constraintSet.connect(extraContainer.getId(), 3, R.id.merge_display_area, 4);
        } else {
            constraintSet.clear(extraContainer.getId(), 3);
            constraintSet.constrainHeight(extraContainer.getId(), -2);
        }
        constraintSet.applyTo(rootView);
    }

    public static void resumePlayer(MergeVideoAndImageActivity activity) {
        MergeMediaPlayer player = activity.player;
        if (player != null) {
            player.resume();
        }
    }

    /**
     * Closes the editor, shows the success toast, opens the result screen on outputPath and
     * announces the new video, then reports clip counts and total seconds. Video length comes from
     * ClipUtils.getDuration and image length from clip.duration. For example, one 5500 ms video
     * and two 2000 ms images sum to 9500 ms, which integer division reports as 9; clips of other
     * types add to neither.
     */
    public static void onExportSuccess(MergeVideoAndImageActivity activity) {
        activity.finish();
        app.media.bytes.MediaUtils.showLongToast(activity.getApplicationContext(), R.string.vids_cut_toast_success);
        VideoEditResultActivity.launch(activity, activity.outputPath);
        VideoUtils.notifyVideoCreated(activity, activity.outputPath);
        if (activity.exportedClips != null) {
            int video = 0, image = 0;
            int duration = 0;
            for (Clip clip : activity.exportedClips) {
                if (clip.isVideo()) {
                    video++;
                    duration += ClipUtils.getDuration(0, clip);
                } else if (clip.isImage()) {
                    image++;
                    duration += clip.duration;
                }
            }
            MergeEventTracker.reportMergeSuccess(video + image, video, image, duration / 1000, "main");
        }
        activity.saveButton.setEnabled(true);
    }

    public static void reloadPlayerOf(MergeVideoAndImageActivity activity, boolean temporary) {
        activity.reloadPlayer(temporary);
}

    public static ViewGroup getRangeContainer(MergeVideoAndImageActivity activity) {
            return activity.extraContainer;
    }

    public static MergeMediaPlayer getPlayer(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.player;
    }

    public static boolean setSaveFlag(MergeVideoAndImageActivity activity, boolean value) {
        return value;
    }

    /**
     * The toolbar is restored before the reload, because showToolbar drops toolPanel and the
     * player then takes the timeline with its modes reset.
     */
    public static void closeToolView(MergeVideoAndImageActivity activity, boolean temporary) {
        activity.showToolbar();
        activity.reloadPlayer(temporary);
    }

    /**
     * Most tool exits end here with false, so the player reloads without seeking back to the old
     * progress.
     */
    public final void restoreAndReload(boolean temporary) {
        showToolbar();
        reloadPlayer(temporary);
    }

    public static void restoreToolbarOf(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        mergeVideoAndImageActivity.showToolbar();
    }

    public static View getAnimatedView(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.toolbarLayout;
    }

    public static VideoEditProgressView getProgressView(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.progressView;
    }

    public static boolean getUnusedFlag(MergeVideoAndImageActivity activity) {
        return activity.unusedFlag;
    }

    public static TextView getMergeButton(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.saveButton;
    }

    /**
     * Writes the level into the scale of every clip, the value showVolumeDialog later reads as the
     * current level, then applies it to the preview.
     */
    public static void applyVolume(MergeVideoAndImageActivity activity, float volume) {
        for (Clip clip : activity.timeline.clips) {
            clip.scale = volume;
        }
        activity.player.setVideoVolume(volume);
    }

    public static void closeToolPanel(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
}

    public static ConstraintLayout getRootView(MergeVideoAndImageActivity activity) {
        return activity.rootView;
    }

    /**
     * Does nothing when the input service or a focused view is missing; the focused view supplies
     * the window token.
     */
    public static void hideSoftInput(MergeVideoAndImageActivity activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static View mergeProject(MergeVideoAndImageActivity mergeVideoAndImageActivity) {
        return mergeVideoAndImageActivity.loadingView;
    }

    public static CompositeDisposable initialProject(MergeVideoAndImageActivity activity) {
        return activity.disposables;
    }

    // 删除片段后自动选中相邻片段
    public static void removeClip(MergeVideoAndImageActivity activity, boolean focusKeyFrame, Clip clip) {
        // The index to select is found before removal. It is the removed clip's own position,
        // which the next clip takes over, or one less when the removed clip was last. For example,
        // removing position 2 of three selects the new position 1, and removing position 0 selects
        // what was position 1. Without focusKeyFrame nothing is selected afterwards.
        int index = -1;
        if (focusKeyFrame) {
            for (int i = 0; i < activity.timeline.clips.size(); i++) {
                if (clip.clipId == activity.timeline.clips.get(i).clipId) {
                    index = i;
                    if (index == activity.timeline.clips.size() - 1) {
                        index -= 1;
                    }
                    break;
                }
            }
        }

        // Removal goes through List.remove by object, while the index search above matched by
        // clipId.
        activity.timeline.clips.remove(clip);

        // Only clips that are not intro or outro count, so a timeline left with just edge clips
        // opens the empty dialog without refreshing the player.
        int realClipCount = 0;
        for (Clip item : activity.timeline.clips) {
            if (!item.isEdgeClip()) {
                realClipCount += 1;
            }
        }
        if (realClipCount <= 0) {
            activity.showEmptyDialog();
        } else {
            Timeline timeline = activity.timeline;
            // Focus is refreshed only when its position equals the id of the removed clip.
            if (timeline.focus.position == clip.clipId) {
            timeline.refreshFocus();
        }
        // Offsets are recomputed and the timeline normalised before the adapter and the player
        // read it.
        ClipUtils.updateOffsets(activity.timeline);
        ClipUtils.normalize(activity.timeline);
        activity.clipAdapter.notifyDataSetChanged();

        // The player takes the edited timeline before the neighbour is selected with a full
        // reselect.
        activity.player.setDataSource(activity.timeline);
        if (index >= 0) {
            activity.selectClip(activity.timeline.clips.get(index), true, true);
        }
        }
    }

    public static MergeVideoAdapter getClipAdapter(MergeVideoAndImageActivity activity) {
        return activity.clipAdapter;
    }

    // The accessors below give the tool panels and their callbacks the fields of this screen
    // under the names they call: the player view, the editor timeline and the extra container.
    public static MergeMediaPlayer getMergeRender(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static MergeMediaPlayer getMergePlayer(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static MergeMediaPlayer getPlayerView(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static MergeMediaPlayer getIntroOutroView(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static MergeMediaPlayer getPreviewController(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static MergeMediaPlayer getEditorView(MergeVideoAndImageActivity activity) {
        return activity.player;
    }

    public static Timeline getEditor(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static Timeline getProject(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static Timeline getMergeController(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static Timeline getTimelineManager(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static Timeline getEditController(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static Timeline getProjectHolder(MergeVideoAndImageActivity activity) {
        return activity.timeline;
    }

    public static ViewGroup getPanelContainer(MergeVideoAndImageActivity activity) {
        return activity.extraContainer;
    }

    public static ViewGroup getCustomViewContainer(MergeVideoAndImageActivity activity) {
        return activity.extraContainer;
    }

    public static ViewGroup getPlayerContainer(MergeVideoAndImageActivity activity) {
        return activity.extraContainer;
    }

    public static Clip getSelectedClip(MergeVideoAndImageActivity activity) {
        return activity.currentClip;
    }

    /**
     * The tools leave through these: the toolbar comes back and the player reloads the editor
     * timeline, as closeToolPanel does.
     */
    public static void closeFunctionPanel(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void exitMerge(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void finishEditing(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void finishEditor(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void onCropToolClosed(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void onFunctionExit(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    public static void refreshIntroOutro(MergeVideoAndImageActivity activity) {
        activity.restoreAndReload(false);
    }

    /**
     * The split tool hides the panel at once and detaches itself 300 ms later.
     */
    public static void hideFunctionPanel(MergeVideoAndImageActivity activity) {
        activity.toolsContainer.setVisibility(View.GONE);
    }

    /**
     * Only true restores the toolbar and reloads the player; false leaves the screen as it is, and
     * setMenuVisible below behaves the same way.
     */
    public static void setControlsVisible(MergeVideoAndImageActivity activity, boolean visible) {
        if (visible) {
            activity.restoreAndReload(false);
        }
    }

    public static void setMenuVisible(MergeVideoAndImageActivity activity, boolean visible) {
        if (visible) {
            activity.restoreAndReload(false);
        }
    }

    public static void setFunctionPanelVisible(MergeVideoAndImageActivity activity, boolean visible) {
        activity.functionRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean setEditMode(MergeVideoAndImageActivity activity, boolean value) {
        return value;
    }

    public static boolean setToolViewShowing(MergeVideoAndImageActivity activity, boolean value) {
        return value;
    }

    public static boolean setIntroOutroEditing(MergeVideoAndImageActivity activity, boolean value) {
        return value;
    }

    public static boolean setFinished(MergeVideoAndImageActivity activity, boolean value) {
        return value;
    }

    /**
     * The music tool's live original-sound level: heard in the preview only, stored on the clips
     * by applyVolume when the tool confirms.
     */
    public static void applySeekRatio(MergeVideoAndImageActivity activity, float ratio) {
        activity.player.setVideoVolume(ratio);
    }

    /**
     * An export that failed or was cancelled leaves no task behind.
     */
    public static void resetMergeState(MergeVideoAndImageActivity activity) {
        activity.exportTask = null;
    }

    public static boolean isInterstitialAdShown(MergeVideoAndImageActivity activity) {
        return InterstitialAd.isShowing();
    }

    /**
     * After the export the interstitial ad is asked for; when it closes (the stand-in shows none)
     * the result screen opens.
     */
    public static void showInterstitialAd(MergeVideoAndImageActivity activity) {
        InterstitialAd.show(activity, () -> onExportSuccess(activity));
    }

    /**
     * Feeds the current timeline to the player after 200 ms through ThreadUtils; each call within
     * that time schedules its own reload.
     */
    public final void refreshPlayer(Clip clip) {
        ThreadUtils.postDelayed(() -> player.setDataSource(timeline), 200L);
    }

    /**
     * Prepares backDialogHandler with the timeline and the player's current translation and render
     * modes, which must be read before both are reset to 0 here. Progress is also read before
     * setDataSource; with clipCover true the player seeks back to it, and otherwise no seek is
     * made. The strip is refreshed last.
     */
    public final void reloadPlayer(boolean clipCover) {
        backDialogHandler.preparePending(timeline, player.getTranlationMode(), player.getRenderMode(), null);
        int progress = (int) player.getProgress();
        player.setRenderMode(0);
        player.setTimelineMode(0);
        player.setDataSource(timeline);
        if (clipCover) {
            player.seekTo(progress);
        }
        clipAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels any export, disposes every subscription held in disposables, and removes the
     * keyboard layout listener added in onCreate. It also empties and drops the shared
     * FontRegistry typeface map and clears the reverse cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.player != null) {
            this.player.resetZoom();
        }
        if (exportTask != null) {
            exportTask.cancel();
        }

        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        if (keyboardMonitor != null) {
            keyboardMonitor.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardMonitor.layoutListener);
        }

        FontRegistry fontRegistry = FontRegistry.getInstance();
        Map<String, String> fonts = fontRegistry.typefaceMap;
        if (fonts != null) {
            fonts.clear();
            fontRegistry.typefaceMap = null;
        }

        ReverseTask.clearCache();
    }

    /**
     * First scrolls the tapped item toward the screen centre, then acts on the id. Each panel case
     * builds its tool with a callback listener, binds it to player, timeline, currentClip and
     * backDialogHandler, stores it in toolPanel and shows its view. The report is sent even when
     * no clip is selected and nothing opens.
     */
    @Override
    public void onFunctionClick(int id, int position, View view) {
        if (view != null) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // For example, on a 1080-pixel screen halfScreenWidth is 540; an item with right edge
            // 900 and width 200 has its centre at 800, so the strip scrolls by 260 when it can
            // scroll that way.
            int viewItemCenter = rect.right - view.getWidth() / 2;
            int viewDistanceToCenter = viewItemCenter - halfScreenWidth;
            boolean scrollRecycler = functionRecycler.canScrollHorizontally(viewDistanceToCenter);
            if (scrollRecycler) {
                functionRecycler.smoothScrollBy(viewDistanceToCenter, 0);
            }
        }
        // name stays empty unless the reverse case finds a stored path; the mosaic report sends it
        // when no clip is selected.
        String name = "";
        switch (id) {
            case 1000:
                Logger.debug("MergeVideoAndImage", "trim");
                if (currentClip != null) {
                    TrimToolView trimToolView = new TrimToolView(this);
                    trimToolView.setCallback(new MergeTemplateListener(this));
                    trimToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = trimToolView;
                    showToolPanel(this.toolPanel.getView());
                }
                MergeEventTracker.reportMergeButton("function_trim");
                break;
            case 1002:
                Logger.debug("MergeVideoAndImage", "ID_ADD_MUSIC");
                if (currentClip != null) {
                    final BgmToolView backgroundToolView = new BgmToolView(this);
                    backgroundToolView.setCallback(new MergeSeekListener(this, backgroundToolView));
                    backgroundToolView.setActive(flag);
                    backgroundToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = backgroundToolView;
                    showToolPanel(backgroundToolView.getView());
                    // Music and mosaic also reshape the extra container under the preview for
                    // their own views.
                    layoutExtraContainer(true);
                }
                MergeEventTracker.reportMergeButton("function_bgm");
                break;
            case 1003:
                Logger.debug("MergeVideoAndImage", "ID_ADD_CAPTION");
                if (currentClip != null) {
                    SubtitleToolView subtitleToolView = new SubtitleToolView(this);
                    // The subtitle tool draws on the player's caption wall, and the picture tool
                    // below gets the picture wall in the same way.
                    subtitleToolView.setCaptionWall(player.getCaptionWall());
                    subtitleToolView.setCallback(new MergeViewSwitcher(this, subtitleToolView));
                    subtitleToolView.setActive(flag);
                    subtitleToolView.initialize(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = subtitleToolView;
                    showToolPanel(subtitleToolView.getView());
                }
                MergeEventTracker.reportMergeButton("function_subtitle");
                break;
            case 1004:
                Logger.debug("MergeVideoAndImage", "ID_CANVAS_AND_BACKGROUND");
                if (currentClip != null) {
                    CanvasBackgroundView canvasBackgroundView = new CanvasBackgroundView(this);
                    canvasBackgroundView.setCallback(new MergeEditListener(this));
                    canvasBackgroundView.bindData(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = canvasBackgroundView;
                    showToolPanel(canvasBackgroundView.getView());
                }
                MergeEventTracker.reportMergeButton("function_canvas_background");
                break;
            case 1005:
                Logger.debug("MergeVideoAndImage", "ID_CROP");
                if (currentClip != null) {
                    CropToolView cropToolView = new CropToolView(this);
                    cropToolView.setCropImageView(player.getCropImageView());
                    cropToolView.setCallback(new MergeSegmentListener(this));
                    cropToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = cropToolView;
                    showToolPanel(this.toolPanel.getView());
                }
                MergeEventTracker.reportMergeButton("function_crop");
                break;
            case 1006:
                Logger.debug("MergeVideoAndImage", "ID_ROTATE");
                if (currentClip != null) {
                    // Rotation applies at once, without a panel. The clip's RotationInfo, kept in
                    // audioTrack and created on first use, advances by 90 degrees; for example,
                    // 270 becomes 0.
                    final Clip clip = this.currentClip;
                    final RotationInfo rotation = clip.audioTrack == null ? new RotationInfo() : clip.audioTrack;
                    clip.audioTrack = rotation;
                    final int oldRot = rotation.rotation;
                    int newRot = (oldRot + 90) % 360;
                    final ClipFilter cropInfo = clip.filter;
                    if (cropInfo != null) {
                        RectF rotatedCrop = cropInfo.cropRect;
                        // newRot is always oldRot plus 90 modulo 360, so rotDiff works out to 90;
                        // going from 270 to 0, the raw -270 becomes 90 after 360 is added.
                        int rotDiff = newRot - oldRot;
                        if (rotDiff < 0) rotDiff += 360;
                        rotDiff %= 360;
                        // The rectangle is copied and then turned as fractions of the frame (the 1
                        // - terms). For 90 degrees, left 0.1, top 0.2, width 0.3 and height 0.4
                        // become left 1 - 0.2 - 0.4 = 0.4, top 0.1, right 0.8 and bottom 0.4, so
                        // width and height swap.
                        if (rotatedCrop != null && rotDiff != 0) {
                            rotatedCrop = new RectF(rotatedCrop);
                            float left = rotatedCrop.left;
                            float top = rotatedCrop.top;
                            float width = rotatedCrop.width();
                            float height = rotatedCrop.height();
                            if (rotDiff == 90) {
                                rotatedCrop.left = 1 - top - height;
                                rotatedCrop.top = left;
                                rotatedCrop.right = rotatedCrop.left + height;
                                rotatedCrop.bottom = rotatedCrop.top + width;
                            } else if (rotDiff == 180) {
                                rotatedCrop.left = 1 - left - width;
                                rotatedCrop.top = 1 - top - height;
                                rotatedCrop.right = rotatedCrop.left + width;
                                rotatedCrop.bottom = rotatedCrop.top + height;
                            } else if (rotDiff == 270) {
                                rotatedCrop.left = top;
                                rotatedCrop.top = 1 - left - width;
                                rotatedCrop.right = rotatedCrop.left + height;
                                rotatedCrop.bottom = rotatedCrop.top + width;
                            }
                        }
                        cropInfo.cropRect = rotatedCrop;
                    }
                    rotation.rotation = newRot;
                    // The changed clip is pushed to the timeline and its focus, the timeline is
                    // normalised, and the player is reloaded and sought to one past the old
                    // progress.
                    timeline.updateClip(clip);
                    timeline.focus.syncClip(clip);
                    ClipUtils.normalize(timeline);
                    int progress = (int) player.getProgress() + 1;
                    player.setDataSource(timeline);
                    player.seekTo(progress);
                    clipAdapter.notifyDataSetChanged();
                }
                MergeEventTracker.reportMergeButton("function_rotate");
                break;
            case 1007:
                Logger.debug("MergeVideoAndImage", "ID_SPEED");
                if (currentClip != null) {
                    SpeedToolView speedToolView = new SpeedToolView(this);
                    speedToolView.setCallback(new MergeStateListener(this));
                    speedToolView.setup(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = speedToolView;
                    showToolPanel(speedToolView.getView());
                }
                MergeEventTracker.reportMergeButton("function_speed");
                break;
            case 1008:
                Logger.debug("MergeVideoAndImage", "ID_INTRO_OUTRO");
                if (currentClip != null) {
                    IntroOutroTool introToolsView = new IntroOutroTool(this);
                    introToolsView.setCallback(new MergeIntroOutroListener(this));
                    // The player's intro/outro template is switched to editable before the tool
                    // binds.
                    player.setIntroOutroMode(IntroOutroTemplateContainer.DisplayMode.EDITABLE);
                    introToolsView.bindEditor(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = introToolsView;
                    showToolPanel(introToolsView.getView());
                }
                MergeEventTracker.reportMergeButton("function_inoutro");
                break;
            case 1009:
                Logger.debug("MergeVideoAndImage", "ID_ADD_PICTURE");
                if (currentClip != null) {
                    PictureToolView pictureToolView = new PictureToolView(this);
                    pictureToolView.setPictureWall(player.getPictureWall());
                    pictureToolView.setCallback(new MergeProgressListener(this));
                    pictureToolView.setActive(flag);
                    pictureToolView.setup(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = pictureToolView;
                    showToolPanel(pictureToolView.getView());
                }
                MergeEventTracker.reportMergeButton("function_picture");
                break;
            case 1010:
                Logger.debug("MergeVideoAndImage", "ID_IMAGE_DURATION");
                if (currentClip != null) {
                    ImageToolsView imageView = new ImageToolsView(this);
                    imageView.setCallback(new MergeImageDurationListener(this));
                    imageView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = imageView;
                    showToolPanel(this.toolPanel.getView());
                }
                // The report depends on the clip kind; a video clip sends none.
                if (currentClip != null) {
                    if (currentClip.isImage()) {
                        MergeEventTracker.reportMergeButton("function_image_duration");
                    } else if (currentClip.isEdgeClip()) {
                        MergeEventTracker.reportMergeButton("function_inoutro_duration");
                    }
                }
                break;
            case 1011:
                Logger.debug("MergeVideoAndImage", "ID_SPLIT");
                if (currentClip != null) {
                    SplitToolView splitToolView = new SplitToolView(this);
                    splitToolView.setCallback(new MergeBackListener(this));
                    splitToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = splitToolView;
                    showToolPanel(this.toolPanel.getView());
                }
                MergeEventTracker.reportMergeButton("function_split");
                break;
            case 1012:
                Logger.debug("MergeVideoAndImage", "ID_MOSAIC");
                if (currentClip != null) {
                    MosaicPanel mosaicToolView = new MosaicPanel(this);
                    mosaicToolView.setCallback(new MergeViewSwitchListener(this, mosaicToolView));
                    mosaicToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = mosaicToolView;
                    showToolPanel(this.toolPanel.getView());
                    layoutExtraContainer(true);
                }
                MergeEventTracker.reportMergeButton("function_mosaic", currentClip != null ? currentClip.type : name);
                break;
            case 1013:
                Logger.debug("MergeVideoAndImage", "ID_FRAME");
                // Unlike the other panel cases, frame opens even with no clip selected, passing
                // currentClip as it is, and it starts with onRetryClicked.
                FrameToolView frameView = new FrameToolView(this);
                frameView.setCallback(new MergeFunctionListener(this));
                frameView.setManager(this);
                frameView.setData(player, timeline, currentClip, backDialogHandler);
                frameView.onRetryClicked();
                this.toolPanel = frameView;
                showToolPanel(this.toolPanel.getView());

                MergeEventTracker.reportMergeButton("function_frame");
                break;
            case 1014:
                Logger.debug("MergeVideoAndImage", "ID_FILTER");
                Logger.debug("MergeVideoAndImage", "onVideoFilterClick");
                if (currentClip != null) {
                    FilterToolView filterToolView = new FilterToolView(this);
                    filterToolView.setCallback(new MergeFrameListener(this));
                    filterToolView.bind(player, timeline, currentClip, backDialogHandler);
                    this.toolPanel = filterToolView;
                    showToolPanel(this.toolPanel.getView());
                }
                MergeEventTracker.reportMergeButton("function_filter");
                break;
            case 1015:
                Logger.debug("MergeVideoAndImage", "ID_REVERSE");
                Logger.debug("MergeVideoAndImage", "onVideoReverseClick");
                if (currentClip != null) {
                    // Reverse opens no panel. The player releases its render and the ReverseTask
                    // shows its dialog while a file is resolved.
                    player.releaseRender();
                    ReverseTask task = new ReverseTask(this);
                    task.callback = new MergeReverseListener(this);
                    task.item = currentClip;
                    task.dialog.show();
                    String path = task.item.source;
                    File file = new File(path);
                    // The base name is the file name up to its last dot, so clip.mp4 gives clip. A
                    // missing file or a name without a dot gives an empty name, and the task fails
                    // at once.
                    String fileName;
                    if (file.exists()) {
                        String fullName = file.getName();
                        int dotIndex = fullName.lastIndexOf(".");
                        if (dotIndex >= 0 && dotIndex <= fullName.length()) {
                            fileName = fullName.substring(0, dotIndex);
                        } else {
                            fileName = "";
                        }
                    } else {
                        fileName = "";
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        ReverseTask.onFailed(task);
                    } else {
                        Logger.debug("ReverseToolsView", CommonUtils.builder("mMergeItem.path:").append(task.item.source).toString());
                        Logger.debug("ReverseToolsView", "fileName:" + fileName);
                        // 已倒放的文件查找其原文件，否则查找已生成的倒放文件
                        if (fileName.contains("_reverse")) {
                            for (Map.Entry<String, String> entry : ReverseTask.reversedPathsByKey.entrySet()) {
                                if (TextUtils.equals(task.item.source, entry.getValue())) {
                                    name = entry.getKey();
                                    break;
                                }
                            }
                        } else {
                            name = ReverseTask.reversedPathsByKey.get(task.item.source);
                        }
                        // A known counterpart path finishes the task at once. Otherwise reversal
                        // is posted through ThreadUtils into the .Reverse folder as the base name
                        // plus _reverse.recorder, for example clip_reverse.recorder.
                        if (!CommonUtils.logAndIsEmpty("checkPath:", name, "ReverseToolsView", name)) {
                            ReverseTask.onReverseDone(task, name, -1L);
                        } else {
                            String savePath = VideoUtils.getVideoDir("/.Reverse") + File.separator + fileName + "_reverse.recorder";
                            Logger.debug("ReverseToolsView", "savePath:" + savePath);
                            task.decoder = new VideoReverser();
                            ThreadUtils.post(() -> task.startReverse(savePath));
                        }
                    }
                }
                MergeEventTracker.reportMergeButton("function_reverse");
                break;
            default:
                break;
        }
}

}
