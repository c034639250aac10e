/*
 * Runs the caption editing screen of the video merge editor: a timeline of thumbnails with a
 * multi-track bar of caption pieces, an add button, and a separate caption editor panel for text,
 * colour, font and time range. initialize() must follow setCaptionWall() and works on a copy of
 * the timeline, so edits stay apart from the project until saved. The track bar is where caption
 * timing lives, while the caption controller holds the on-screen text items; syncCaptions() joins
 * the two into overlay records by segment id. Saving compares these records with the original
 * overlays and copies the edited timeline into the activity's timeline manager only when they
 * differ.
 */
package app.caption.editor;

import app.media.bytes.MediaUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.GuideBubbleWindow;
import app.util.Logger;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeViewSwitcher;
import app.editor.export.PendingMergeAction;
import app.editor.timeline.SubtitleToolController;
import app.editor.timeline.ClipUtils;
import app.editor.project.Timeline;
import app.editor.project.Clip;
import app.editor.preview.ThumbnailTimelineView;
import app.timeline.track.Segment;
import app.timeline.track.Piece;
import app.timeline.track.PieceSliderView;
import app.merge.caption.model.CaptionInfo;
import subtitle.tool.style.FontItem;
import decor.overlay.DecorEditor;
import decor.overlay.StaticTextItem;
import video.edit.prefs.CaptionPrefs;
import app.media.text.CommonUtils;
import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View for the caption tool page; it is the click listener for the close, confirm and add buttons,
 * and it registers lambdas and listener objects on the track bar, the caption controller and the
 * editor panel, passing itself to those objects.
 */
public class SubtitleToolView extends ThumbnailTimelineView implements View.OnClickListener {

    public Context context;
    /**
     * Analytics value for the colour chosen during one add or edit session; "none" means no colour
     * was picked, and resetState() puts it back to "none".
     */
    public String colorValue = "none";
    public String fontName = "none";
    public boolean allowAdjust = true;
    public boolean allowSave = true;
    public EditText subtitleEditText;
    public CaptionEditorView editToolView;
    public ImageView addButton;
    public View closeButton;
    public View confirmButton;
    public ImageView pointerView;
    public View pointerLine;
    public TextView startTimeView;
    public TextView endTimeView;
    public MultiTrackBar trackBar;
    /**
     * Segment id of the caption being added or edited; stays -1 until a caption is opened or
     * created, and the focus listener accepts only ids above zero.
     */
    public long selectedId = -1L;
    public int pageIndex;
    public SubtitleToolController captionWall;
    public Callback callback;
    public MergeMediaPlayer player;
    public PendingMergeAction dialogHandler;
    public boolean editMode;
    /**
     * True while the open caption was just created by the add button, so cancelling removes it;
     * false when an existing caption was opened, so cancelling restores its saved text, colour and
     * font.
     */
    public boolean addMode = true;
    /**
     * Timeline passed to initialize(); it is only read, as the baseline that hasChanges() compares
     * against.
     */
    public Timeline originalData;
    /**
     * Working copy of the timeline; its overlay list is rebuilt from the track bar by
     * syncCaptions() and copied to the project only on save.
     */
    public Timeline captionData;
    /**
     * Sum of all clip durations in milliseconds; bounds seeking, the track bar and the end of a
     * caption's time range.
     */
    public long totalDuration;
    public boolean keyboardUsed;
    public boolean timeAdjusted;
    /**
     * Text, colour and font captured when a caption is opened, used by restoreCaption() to undo
     * edits made in the editor panel.
     */
    public String savedText;
    public int savedColor;
    public FontItem savedTypeface;

    /**
     * Inflates the layout, wires the track bar listeners and builds the editor panel; the view
     * only works after setCaptionWall() and initialize(), because the listeners read captionWall,
     * player and totalDuration.
     */
    public SubtitleToolView(Context context) {
        super(context, null, 0);
        this.context = context;
        View.inflate(context, R.layout.vids_merge_subtitle_tool_layout, this);
        closeButton = findViewById(R.id.merge_subtitle_close);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.merge_subtitle_confirm);
        confirmButton.setOnClickListener(this);
        trackBar = (MultiTrackBar) findViewById(R.id.merge_subtitle_multi_track_bar);
        // Puts the inherited thumbnail timeline view inside the track bar at full width with the
        // snippet background height, so thumbnails and caption pieces scroll together.
        trackBar.addPictureWall(timelineView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        // Seeks the player only for moves the bar itself started and only within the video length;
        // it always updates the time label and passes the ids of the pieces reported with the move
        // to the caption controller.
        trackBar.setMultiTrackMoveListener((time, pieces, isFromSelf) -> {
            if (isFromSelf && time <= totalDuration && player != null) {
                player.seekTo((int) time);
            }
            startTimeView.setText(RangeSeekBarContainer.formatTime(time, totalDuration));
            List<Long> subtitleIds = new ArrayList<>();
            for (Object item : pieces) {
                subtitleIds.add(((Piece) item).segmentId);
            }
            captionWall.setSubtitleIds(subtitleIds);
        });
        trackBar.setMoveListener(new SubtitleRangeSeekListener(this));
        // Selecting a piece focuses its on-screen text item; a tap that neither ends selected nor
        // comes from a drag also selects the caption in the controller.
        trackBar.setSelectListener((piece, isSelected, isDragging) -> {
            if (captionWall != null) {
                Piece selected = (Piece) piece;
                captionWall.selectAndFocus((StaticTextItem) captionWall.handleView.findItem(selected.segmentId), true);
                if (!isSelected && !isDragging) {
                    captionWall.selectSubtitle((StaticTextItem) captionWall.handleView.findItem(selected.segmentId), true);
                }
            }
            MergeEventTracker.reportMultiTrackItemClick("function_subtitle");
            ClipUtils.reportAction("subtitle_track");
        });
        trackBar.setDragListener(new SubtitleDragListener(this));
        // Colours the pointer line and time label and enables or disables the add controls
        // according to whether the current time has room for a new caption; the null check covers
        // calls made before addButton is assigned further down.
        trackBar.setSpaceCheckListener(hasSpace -> {
            if (addButton != null) {
                pointerLine.setBackgroundColor(hasSpace ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
                startTimeView.setTextColor(hasSpace ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
                pointerView.setEnabled(hasSpace);
                addButton.setEnabled(hasSpace);
            }
        });
        // These views are looked up after the listeners are set, which works because the lambdas
        // read the fields only when they run.
        pointerView = (ImageView) findViewById(R.id.merge_subtitle_pointer);
        pointerLine = findViewById(R.id.merge_subtitle_pointer_line);
        startTimeView = (TextView) findViewById(R.id.merge_subtitle_time);
        endTimeView = (TextView) findViewById(R.id.merge_subtitle_right_time);
        addButton = (ImageView) findViewById(R.id.merge_subtitle_add_btn);
        addButton.setOnClickListener(this);
        // The editor panel is built in code rather than inflated here; it is shown through the
        // callback when a caption is added or opened.
        editToolView = new CaptionEditorView(context);
        editToolView.setCallback(new SubtitleRefreshListener(this));
        subtitleEditText = editToolView.getSubtitleEditText();
        // A text watcher on the editor field passes typed text to the listener object built with
        // this view.
        subtitleEditText.addTextChangedListener(new SubtitleTextWatcher(this));
    }

    public void setCaptionWall(SubtitleToolController captionWall) {
        this.captionWall = captionWall;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        trackBar.scrollToTime(pageIndex, false);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
    }

    /**
     * Clears focus from the editor panel's text field when the editor is released.
     */
    public void releaseEditor() {
        if (editToolView != null) {
            editToolView.clearSubtitleFocus();
        }
    }

    /**
     * Asks the editor panel's text field to take focus again.
     */
    public void pauseEditing() {
        if (editToolView != null) {
            editToolView.requestSubtitleFocus();
        }
    }

    public void setEditToolBarPaddingBottom(int bottomPadding) {
        if (editToolView != null) {
            editToolView.setEditToolPaddingBottom(bottomPadding);
        }
    }

    @Override
    public void start() {
        MergeEventTracker.reportSubtitleConfirm();
    }

    /**
     * Leaving the tool saves any changes, the same as pressing confirm.
     */
    @Override
    public void stop() {
        saveAndExit();
    }

    /**
     * Rebuilds the overlays from the track bar, then hands the working timeline to the
     * pending-action handler under the "function_subtitle" name and runs it.
     */
    @Override
    public void hide() {
        syncCaptions();
        dialogHandler.outputName = "function_subtitle";
        dialogHandler.preparePending(captionData, 0, 0, this);
        dialogHandler.runPending();
    }

    /**
     * If the editor panel is on screen, back cancels the current caption edit and returns to the
     * player; otherwise it acts like the close button and may ask whether to save.
     */
    @Override
    public void reset() {
        if (editToolView.isAttachedToWindow()) {
            restoreCaption();
            captionWall.fontPicker.detachFrom(editToolView.getColorTypefaceContainer());
            ((MergeViewSwitcher) callback).showPlayer();
        } else {
            confirmExit();
        }
    }

    /**
     * Sets up the tool for one session; it throws if setCaptionWall() was not called, because the
     * focus and font listeners and the font picker are hung on the controller here.
     */
    public void initialize(MergeMediaPlayer mediaPlayer, Timeline timeline, Clip clip, PendingMergeAction backDialogHandler) {
        if (captionWall == null) {
            throw new IllegalArgumentException("You need setCaptionWall() first");
        }
        player = mediaPlayer;
        originalData = timeline;
        captionData = timeline.copy();
        // The seek position is read before setPlayer() so the bar can scroll to where playback
        // was, ten milliseconds on.
        long seekPosition = player.getProgress() + 10L;
        setPlayer(mediaPlayer, 0, 6, captionData);
        dialogHandler = backDialogHandler;
        dialogHandler.preparePending(captionData, 0, 0, this);
        // Adds up ClipUtils.getDuration for every clip; with clips of 4000 and 6000 ms the bar's
        // maximum and end label become 10000 ms.
        totalDuration = 0L;
        for (Clip item : timeline.clips) {
            totalDuration += ClipUtils.getDuration(0, item);
        }
        // Pixels per millisecond, taken so one thumbnail frame spans two seconds; a frame 120 px
        // wide gives 120 / 2000 = 0.06, so a 10000 ms video is 600 px long.
        double pixelPerMille = (double) getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width) / (double) 2000;
        loadThumbnails(captionData, 0, pixelPerMille);
        trackBar.setRatio(pixelPerMille);
        trackBar.setMaxDuration(totalDuration);
        endTimeView.setText(RangeSeekBarContainer.formatTime(totalDuration, totalDuration));
        captionWall.setFocusEnabled(true);
        captionWall.callback = new SubtitleHandleListener(this);
        // Focus callback from the caption controller; only action 2 is handled, which loads the
        // chosen caption's text into the editor panel, sets its time range and opens the panel
        // with the keyboard.
        captionWall.focusListener = (subtitles, subtitleId) -> {
            // action 2: an existing caption was opened for editing
            if (subtitles == 2) {
                if (player != null) {
                    player.pauseRender();
                }
                selectedId = subtitleId;
                if (selectedId > 0) {
                    resetState();
                    subtitleEditText.setText(captionWall.getSelectedText());
                    Editable text = subtitleEditText.getText();
                    if (text != null) {
                        // Puts the cursor after the last character so typing continues the
                        // existing text.
                        subtitleEditText.setSelection(text.length());
                    }
                    captionWall.setFocusEnabled(true);
                    captionWall.setHandleVisible(true);
                    // The free gap around the piece and the piece itself let the editor panel
                    // limit how far the caption's times can move.
                    Pair<Long, Long> timeRange = trackBar.findGap(subtitleId);
                    Segment piece = trackBar.findSegmentById(subtitleId);
                    editToolView.setTimeRange(piece, timeRange);
                    addMode = false;
                    // Captures the caption as it is now so back can restore it; this must follow
                    // the text load and come before the panel opens.
                    captureCaptionState();
                    if (callback != null) {
                        ((MergeViewSwitcher) callback).showCustomView(editToolView);
                    }
                    // On devices that MediaUtils.isNexus5() reports, the keyboard is toggled
                    // instead of shown directly.
                    if (MediaUtils.isNexus5()) {
                        toggleKeyboard();
                    } else {
                        showKeyboard();
                    }
                } else {
                    Logger.debug("SubtitleToolView", "the caption your edit is not exist!!");
                }
            }
        };
        captionWall.fontListener = new SubtitleFontListener(this);
        captionWall.fontPicker.attachTo(editToolView.getColorTypefaceContainer());
        // One piece per existing overlay, on its stored track, with its id, text and time range.
        for (CaptionInfo subtitle : captionData.overlays) {
            trackBar.addPiece(subtitle.trackIndex, subtitle.id, subtitle.text, subtitle.startTime, subtitle.endTime);
        }
        // Posted so the scroll and selection update run after the bar has been laid out.
        trackBar.post(() -> {
            trackBar.scrollToTime(seekPosition, false);
            trackBar.updateSelection(false);
        });
        addButton.getViewTreeObserver().addOnGlobalLayoutListener(new SubtitleLayoutListener(this));
    }

    /**
     * Whitespace counts as empty, so "  " is treated like no text.
     */
    public static boolean isInputEmpty(SubtitleToolView view) {
        Editable editable = view.subtitleEditText.getText();
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onScrolled(int viewPosition, int halfTimeViewWidth) {
        trackBar.scrollHorizontalBy(viewPosition);
    }

    /**
     * Close may ask before discarding changes, confirm saves at once, and add creates a two-second
     * caption at the current time and opens it for editing.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            confirmExit();
        } else if (v == confirmButton) {
            MergeEventTracker.reportSubtitleConfirm();
            saveAndExit();
        } else if (v == addButton) {
            Logger.debug("SubtitleToolView", "onAddBtnClick:");
            // Adding is refused while editMode is set.
            if (editMode) {
                Logger.debug("SubtitleToolView", "your can not add caption on edit mode!!");
                return;
            }
            resetState();
            if (player != null) {
                player.pauseRender();
            }
            // Asks for a piece 2000 ms long at the current time; an id of 0 means it could not be
            // placed, so the duration limit message is shown and nothing else happens.
            long captionId = trackBar.addPieceAtCurrentTime(2000);
            if (captionId == 0) {
                MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitle_duration_limit_prompt);
            } else {
                Pair<Long, Long> timeRange = trackBar.findGap(captionId);
                Segment piece = trackBar.findSegmentById(captionId);
                editToolView.setTimeRange(piece, timeRange);
                addMode = true;
                captionWall.setFocusEnabled(true);
                selectedId = captionId;
                DecorEditor handleView = captionWall.handleView;
                StaticTextItem current = (StaticTextItem) handleView.selected;
                StaticTextItem subtitle;
                // With no selected item the new caption is centred, white and in the picker's
                // default font; otherwise it copies the selected item's style and the font picker
                // switches to that item's font.
                if (current == null) {
                    subtitle = new StaticTextItem(handleView.getViewWidth() / 2, captionWall.handleView.getViewHeight() / 2);
                    subtitle.startTime = captionId;
                    subtitle.text = "";
                    subtitle.updateLayout();
                    subtitle.textPaint.setColor(Color.WHITE);
                    subtitle.setFont(captionWall.fontPicker.fontView.getDefaultTypefaceWrapper());
                } else {
                    subtitle = new StaticTextItem(current);
                    subtitle.startTime = captionId;
                    subtitle.text = "";
                    subtitle.updateLayout();
                    subtitle.visible = true;
                    FontItem font = current.font;
                    if (font != null) {
                        captionWall.fontPicker.fontView.setSelectedTypeface(font.name);
                    }
                }
                DecorEditor editor = captionWall.handleView;
                // The new text item is added to the editor's list and drawn before it is selected,
                // so the handle appears on it right away.
                editor.items.add(subtitle);
                editor.view.invalidate();
                captionWall.handleView.setSelected(subtitle);
                captionWall.selectedSubtitle = subtitle;
                captionWall.setHandleVisible(true);
                captionWall.selectById(captionId, false);
                // The field starts empty, and the captured state is of this empty caption;
                // cancelling in add mode removes the piece instead.
                subtitleEditText.setText("");
                captureCaptionState();
                if (callback != null) {
                    ((MergeViewSwitcher) callback).showCustomView(editToolView);
                }
                if (MediaUtils.isNexus5()) {
                    toggleKeyboard();
                } else {
                    showKeyboard();
                }
            }
            CommonUtils.reportEvent("page", "video_edit_subtitle", "btn", "add_subtitle", "click");
        }
    }

    /**
     * Clears the per-session analytics flags before each add or edit, so reportSaveClick()
     * describes only the current session.
     */
    public final void resetState() {
        keyboardUsed = false;
        timeAdjusted = false;
        colorValue = "none";
        fontName = "none";
        allowSave = true;
        allowAdjust = true;
    }

    /**
     * Rebuilds the overlays first, since hasChanges() compares overlay lists; with no change the
     * project timeline is left alone.
     */
    public final void saveAndExit() {
        syncCaptions();
        if (hasChanges()) {
            if (callback != null) {
                MergeVideoAndImageActivity.getTimelineManager(((MergeViewSwitcher) callback).activity).copyFrom(captionData);
            }
        }
        exitEditor();
    }

    /**
     * Compares the overlay lists with ClipUtils.isEqual, so syncCaptions() must run first for
     * the result to reflect current edits.
     */
    public final boolean hasChanges() {
        return !ClipUtils.isEqual(originalData.overlays, captionData.overlays);
    }

    /**
     * Replaces the working overlays with one record per track piece, in start-time order, so the
     * track bar is the source of caption times and tracks.
     */
    public final void syncCaptions() {
        captionData.overlays.clear();
        captionData.overlays.addAll(getSubtitleInfos());
    }

    /**
     * Detaches the font picker from the editor panel, turns off caption focus on the preview,
     * returns to the player and shows the activity menu again.
     */
    public final void exitEditor() {
        captionWall.fontPicker.detachFrom(editToolView.getColorTypefaceContainer());
        captionWall.setFocusEnabled(false);
        if (callback != null) {
            MergeViewSwitcher viewSwitcher = (MergeViewSwitcher) callback;
            viewSwitcher.showPlayer();
            MergeVideoAndImageActivity.setMenuVisible(viewSwitcher.activity, true);
        }
    }

    /**
     * Undoes the open editor session: in add mode the new caption is removed by id; in edit mode
     * the saved text, colour and font are written back and the track piece's label is reset.
     */
    public final void restoreCaption() {
        if (addMode) {
            captionWall.removeSubtitle(selectedId);
        } else {
            StaticTextItem textItem = captionWall.selectedSubtitle;
            if (textItem != null && savedText != null) {
                textItem.text = savedText;
                textItem.updateLayout();
                captionWall.handleView.view.invalidate();
            }
            StaticTextItem colorItem = captionWall.selectedSubtitle;
            if (colorItem != null) {
                colorItem.textPaint.setColor(savedColor);
                captionWall.handleView.view.invalidate();
            }
            StaticTextItem fontItem = captionWall.selectedSubtitle;
            if (fontItem != null) {
                fontItem.setFont(savedTypeface);
            }
            captionWall.handleView.view.invalidate();
            captionWall.selectAndFocus((StaticTextItem) captionWall.handleView.findItem(selectedId), false);
            trackBar.setSegmentText(selectedId, savedText);
        }
    }

    /**
     * Saves the selected caption's text, colour and font; with nothing selected the colour is -1,
     * which is the value of Color.WHITE.
     */
    public final void captureCaptionState() {
        StaticTextItem textItem = captionWall.selectedSubtitle;
        savedText = textItem != null ? textItem.text : null;
        StaticTextItem colorItem = captionWall.selectedSubtitle;
        savedColor = colorItem != null ? colorItem.getTextColor() : -1;
        StaticTextItem fontItem = captionWall.selectedSubtitle;
        savedTypeface = fontItem != null ? fontItem.font : null;
    }

    /**
     * Asks save or give up only when the overlays differ from the original; save goes through
     * saveAndExit() and give up leaves without copying the working timeline.
     */
    public final void confirmExit() {
        syncCaptions();
        if (hasChanges()) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(dialogView, R.id.emoji_title, GONE, R.id.emoji_message)).setText(R.string.vids_cut_save_query);
            dialog.setCustomView(dialogView);
            dialog.setPositiveButton(R.string.vids_common_save, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                saveAndExit();
                MergeEventTracker.reportBackDialogConfirm("function_subtitle");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                exitEditor();
            });
            CommonUtils.showDialog(dialog, true, "function_subtitle");
        } else {
            exitEditor();
        }
    }

    /**
     * Focuses the field before asking the input method to show, since showSoftInput acts on the
     * view given.
     */
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && subtitleEditText != null) {
            subtitleEditText.requestFocus();
            imm.showSoftInput(subtitleEditText, 0);
        }
        ClipUtils.reportAction("keyboard");
    }

    /**
     * Focuses the field and toggles the soft input instead of requesting it.
     */
    public final void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && subtitleEditText != null) {
            subtitleEditText.requestFocus();
            imm.toggleSoftInput(0, 0);
        }
        ClipUtils.reportAction("keyboard");
    }

    /**
     * Builds the overlay records by asking the controller to fill text and style for each piece's
     * segment id, then takes start, end and track from the piece itself.
     */
    private List<CaptionInfo> getSubtitleInfos() {
        List<CaptionInfo> subtitles = new ArrayList<>();
        for (Segment piece : trackBar.getAllPieces()) {
            CaptionInfo caption = new CaptionInfo();
            captionWall.fillSubtitleInfo(((Piece) piece).segmentId, caption);
            caption.startTime = piece.start;
            caption.endTime = piece.end;
            caption.trackIndex = piece.layer;
            subtitles.add(caption);
        }
        // The difference is clamped to -1..1 before the int cast; start 5000 against 3000 gives
        // 2000, clamped to 1, so the first sorts after the second.
        Collections.sort(subtitles, (left, right) -> (int) Math.max(Math.min(left.startTime - right.startTime, 1L), -1L));
        return subtitles;
    }

    /**
     * Shows the one-time guide bubble over the add button.
     */
    public static void showAddGuide(SubtitleToolView view) {
        // A missing preference counts as true, so the bubble shows until the flag is written as
        // false, which happens before the window appears.
        if (view.addButton != null
                && CaptionPrefs.getInstance(view.context).getPreferences().getBoolean("k_dd_cptn_frst_shwn", true)) {
            CaptionPrefs.getInstance(view.context).putBoolean2("k_dd_cptn_frst_shwn", false);
            GuideBubbleWindow window = new GuideBubbleWindow((Activity) view.context);
            String message = view.context.getString(R.string.vids_tab_to_add_subtitle);
            ImageView anchor = view.addButton;
            GuideBubbleWindow.BubbleItem bubble = new GuideBubbleWindow.BubbleItem();
            if (anchor != null) {
                bubble.a = anchor;
            }
            if (message != null) {
                bubble.b = message;
            }
            bubble.c = Gravity.TOP;
            window.bubbles.add(bubble);
            window.show();
        }
    }

    /**
     * Shows the one-time guide bubble over the selected caption piece.
     */
    public static void showPieceGuide(SubtitleToolView view) {
        MultiTrackBar trackBar = view.trackBar;
        if (trackBar != null) {
            // Shows nothing when the selected caption has no piece view in the bar.
            PieceSliderView currentView = trackBar.findPieceViewAt(view.selectedId);
            if (currentView != null && CaptionPrefs.getInstance(view.context).isCaptionFirstShown()) {
                // Writes a different preference key from the one the check above reads through
                // isCaptionFirstShown().
                CaptionPrefs.getInstance(view.context).putBoolean2("k_dd_cptn_frst_shwn_cptn_tm", false);
                GuideBubbleWindow window = new GuideBubbleWindow((Activity) view.context);
                String message = view.context.getString(R.string.vids_long_press_to_adjust_position);
                GuideBubbleWindow.BubbleItem bubble = new GuideBubbleWindow.BubbleItem();
                bubble.a = currentView;
                if (message != null) {
                    bubble.b = message;
                }
                bubble.c = Gravity.TOP;
                window.bubbles.add(bubble);
                window.show();
            }
        }
    }

    /**
     * Hides the soft keyboard using the editor field's window token; it does nothing if the field
     * or input method is missing.
     */
    public static void hideKeyboard(SubtitleToolView view) {
        InputMethodManager imm = (InputMethodManager) view.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            EditText editText = view.subtitleEditText;
            if (editText != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Applies the start and end time chosen in the editor to the selected piece;
     * a caption must last at least one second.
     */
    public static boolean applyTimeRange(SubtitleToolView view) {
        long startTime = view.editToolView.getStartTime();
        long endTime = view.editToolView.getEndTime();
        int messageId;
        // An end at or before the start shows the time warning and leaves the piece as it is.
        if (startTime >= endTime) {
            messageId = R.string.vids_subtitles_time_warn;
        } else {
            // Start 3000 with end 3800 is under a second and shows the duration message; end 4000
            // passes, is put through ClipUtils.clampTime against totalDuration and is applied to
            // the selected piece.
            if (1000L + startTime <= endTime) {
                long clampedEnd = ClipUtils.clampTime(endTime, view.totalDuration);
                view.trackBar.updateSegmentRange(view.selectedId, startTime, clampedEnd);
                return true;
            }
            messageId = R.string.vids_subtitle_duration_limit_prompt;
        }
        MediaUtils.showLongToast(VidsMakerApplication.appContext, messageId);
        return false;
    }

    /**
     * Sends one "save" click event with add or edit, whether the keyboard was used, the chosen
     * colour and font names or "none", and whether time was adjusted.
     */
    public static void reportSaveClick(SubtitleToolView view) {
        String type = view.addMode ? "add" : "edit";
        int keyboard = view.keyboardUsed ? 1 : 0;
        String color = view.colorValue;
        String font = view.fontName;
        int timeAdjust = view.timeAdjusted ? 1 : 0;
        Bundle bundle = CommonUtils.bundleOf("page", "video_edit_subtitle_editor", "btn", "save");
        bundle.putString("type", type);
        bundle.putInt("keyboard", keyboard);
        bundle.putString("color", color);
        bundle.putString("fontName", font);
        bundle.putInt("timeAdjust", timeAdjust);
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Static accessors and setters expose this view's fields to the listener objects it builds;
     * each setter returns the value it stored.
     */
    public static long getTotalDuration(SubtitleToolView view) {
        return view.totalDuration;
    }

    public static String setColorValue(SubtitleToolView view, String value) {
        view.colorValue = value;
        return value;
    }

    public static boolean setTimeAdjusted(SubtitleToolView view, boolean value) {
        view.timeAdjusted = value;
        return value;
    }

    public static TextView getStartTimeView(SubtitleToolView view) {
        return view.startTimeView;
    }

    public static String setFontName(SubtitleToolView view, String value) {
        view.fontName = value;
        return value;
    }

    public static boolean setAllowAdjust(SubtitleToolView view, boolean value) {
        view.allowAdjust = value;
        return value;
    }

    public static MultiTrackBar getTrackBar(SubtitleToolView view) {
        return view.trackBar;
    }

    public static boolean setKeyboardUsed(SubtitleToolView view, boolean value) {
        view.keyboardUsed = value;
        return value;
    }

    public static Context getToolContext(SubtitleToolView view) {
        return view.context;
    }

    public static boolean setAllowSave(SubtitleToolView view, boolean value) {
        view.allowSave = value;
        return value;
    }

    public static void openKeyboard(SubtitleToolView view) {
        view.showKeyboard();
    }

    public static EditText getSubtitleEditText(SubtitleToolView view) {
        return view.subtitleEditText;
    }

    public static boolean isAllowAdjust(SubtitleToolView view) {
        return view.allowAdjust;
    }

    public static boolean isAllowSave(SubtitleToolView view) {
        return view.allowSave;
    }

    public static int getPageIndex(SubtitleToolView view) {
        return view.pageIndex;
    }

    public static ImageView getAddButton(SubtitleToolView view) {
        return view.addButton;
    }

    /**
     * Runs restoreCaption() for code that holds only a reference to this view.
     */
    public static void revertCaption(SubtitleToolView view) {
        view.restoreCaption();
    }

    public static Callback getCallback(SubtitleToolView view) {
        return view.callback;
    }

    public static long getSelectedId(SubtitleToolView view) {
        return view.selectedId;
    }

    public static SubtitleToolController getCaptionWall(SubtitleToolView view) {
        return view.captionWall;
    }

    /**
     * Screen switching used by this tool; the class casts the callback to MergeViewSwitcher to
     * call showPlayer, showCustomView and reach its activity, so a callback that is not a
     * MergeViewSwitcher fails at those casts.
     */
    public interface Callback {
        void showPlayer();

        void showCustomView(View view);
    }
}
