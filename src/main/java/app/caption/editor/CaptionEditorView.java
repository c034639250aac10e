/*
 * Presents a caption editing panel: the constructor inflates the layout, binds the toolbar icons
 * and both time pickers, and sends all icon clicks to onClick. The toolbar tabs exclude each
 * other: updateToolIcons swaps the icon drawables, and the color and duration containers are shown
 * or hidden to match. showKeyboardTool is the default state, restored on attach and whenever a
 * positive bottom padding is applied. Time picker changes and setTimeRange both end in
 * updateDurationText, which shows end minus start. Close and confirm hand saving, reverting and
 * keyboard handling to static SubtitleToolView helpers, through the owner of the listener held in
 * mCallback.
 */
package app.caption.editor;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.export.MergeViewSwitcher;
import app.editor.timeline.CaptionColorPicker;
import app.editor.timeline.ClipUtils;
import app.editor.timeline.SubtitleToolController;
import app.timeline.track.Segment;
import decor.overlay.StaticTextItem;
import video.edit.prefs.CaptionPrefs;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;

/**
 * Caption editor panel whose toolbar switches between the keyboard, colour/typeface and duration
 * tools. Clicks and time changes cast mCallback to SubtitleRefreshListener, so setCallback must be given
 * one first.
 */
public class CaptionEditorView extends ConstraintLayout implements View.OnClickListener {

  public Context mContext;
  public View mCloseIcon;
  public ImageView mKeyboardIcon;
  public ImageView mColorIcon;
  public ImageView mDurationIcon;
  public View mConfirmIcon;
  public FrameLayout mColorContainer;
  public ViewGroup mDurationContainer;
  public TimePickerView mStartTimePicker;
  public TimePickerView mEndTimePicker;
  public TextView mDurationText;
  public ConstraintLayout mEditToolBar;
  public ConstraintLayout mEditContainer;
  public EditText mSubtitleEditText;
  /**
   * Set through setCallback. While it is null, the time listeners skip marking the time as
   * adjusted but still refresh the duration label.
   */
  public Callback mCallback;

  public CaptionEditorView(Context context) {
    super(context, null, 0);
    mContext = context;
    inflate(mContext, R.layout.vids_video_edit_caption_editor_view, this);
    mCloseIcon = findViewById(R.id.vids_caption_editor_tool_bar_close_icon);
    mKeyboardIcon = findViewById(R.id.vids_caption_editor_tool_bar_keyboard_icon);
    mColorIcon = findViewById(R.id.vids_caption_editor_tool_bar_color_typeface_icon);
    mDurationIcon = findViewById(R.id.vids_caption_editor_tool_bar_color_duration_icon);
    mConfirmIcon = findViewById(R.id.vids_caption_editor_tool_bar_color_confirm_icon);
    mColorContainer = findViewById(R.id.vids_caption_editor_color_typeface);
    mDurationContainer = findViewById(R.id.vids_caption_editor_duration);
    mStartTimePicker = findViewById(R.id.caption_editor_start_time_picker);
    mEndTimePicker = findViewById(R.id.caption_editor_end_time_picker);
    mDurationText = findViewById(R.id.caption_editor_duration);
    mEditToolBar = findViewById(R.id.vids_caption_editor_tool_bar);
    mEditContainer = findViewById(R.id.vids_caption_editor_container);

    mSubtitleEditText = findViewById(R.id.vids_caption_editor_et);

    mCloseIcon.setOnClickListener(this);
    mKeyboardIcon.setOnClickListener(this);
    mColorIcon.setOnClickListener(this);
    mDurationIcon.setOnClickListener(this);
    mConfirmIcon.setOnClickListener(this);
    // Each picker change flags the owner's time as adjusted when a callback is present, then
    // recomputes the label, so the label follows both pickers as they move.
    mStartTimePicker.setOnTimeChangedListener(() -> {
      if (mCallback != null) {
        mStartTimePicker.getTime();
        SubtitleToolView.setTimeAdjusted(((SubtitleRefreshListener) mCallback).owner, true);
      }
      updateDurationText();
    });
    mEndTimePicker.setOnTimeChangedListener(() -> {
      if (mCallback != null) {
        mEndTimePicker.getTime();
        SubtitleToolView.setTimeAdjusted(((SubtitleRefreshListener) mCallback).owner, true);
      }
      updateDurationText();
    });
  }

  /**
   * Both pickers get the same range.first and range.second bounds and are preset to the segment's
   * own start and end.
   */
  public void setTimeRange(Segment editSegment, Pair<Long, Long> range) {
    // Round down to a multiple of 100 ms
    long start = editSegment.start / 100 * 100;
    // Integer division drops the remainder, e.g. a segment ending at 12345 becomes 12300, so both
    // pickers start on a 100 ms step.
    long end = editSegment.end / 100 * 100;
    mStartTimePicker.setTimeRange(range.first, range.second, start);
    mEndTimePicker.setTimeRange(range.first, range.second, end);
    updateDurationText();
  }

  /**
   * Every branch except the constructor-set listeners casts mCallback to SubtitleRefreshListener. A null
   * callback fails here rather than being skipped.
   */
  @Override
  public void onClick(View v) {
    // Close discards the edit: it hides the keyboard, reverts the caption, and returns to the
    // player when the owner has a callback, which is cast to MergeViewSwitcher.
    if (v == mCloseIcon) {
      SubtitleRefreshListener controller = (SubtitleRefreshListener) mCallback;
      SubtitleToolView.hideKeyboard(controller.owner);
      SubtitleToolView.revertCaption(controller.owner);
      if (SubtitleToolView.getCallback(controller.owner) != null) {
        ((MergeViewSwitcher) SubtitleToolView.getCallback(controller.owner)).showPlayer();
      }
    } else if (v == mConfirmIcon) {
      SubtitleRefreshListener controller = (SubtitleRefreshListener) mCallback;
      // The rest of confirm runs only when applyTimeRange returns true. On false the panel stays
      // open and nothing is saved or removed.
      if (SubtitleToolView.applyTimeRange(controller.owner)) {
        SubtitleToolView.hideKeyboard(controller.owner);
        // An empty text field deletes the selected subtitle instead of saving it, so confirming
        // blank input removes the caption.
        if (!SubtitleToolView.isInputEmpty(controller.owner)) {
          SubtitleToolView.reportSaveClick(controller.owner);
        } else {
          SubtitleToolView.getCaptionWall(controller.owner)
              .removeSubtitle(SubtitleToolView.getSelectedId(controller.owner));
        }
        SubtitleToolController mode = SubtitleToolView.getCaptionWall(controller.owner);
        // Switches the caption wall to focus mode 1 only when it is in another mode and a subtitle
        // is selected, passing false as the second argument.
        if (mode.focusMode != 1 && mode.selectedSubtitle != null) {
          mode.setFocusMode(1, false);
        }
        // Reselects the same id after the save or removal, then turns focus handling on the wall
        // back on.
        SubtitleToolView.getCaptionWall(controller.owner)
            .selectById(SubtitleToolView.getSelectedId(controller.owner),
                false);
        SubtitleToolView.getCaptionWall(controller.owner).setFocusEnabled(true);
        if (SubtitleToolView.getCallback(controller.owner) != null) {
          ((MergeViewSwitcher) SubtitleToolView.getCallback(controller.owner)).showPlayer();
        }
        // Only when the first-shown caption preference is set, onRefresh runs 150 ms later through
        // the root view's post, after the player has been shown.
        if (CaptionPrefs.getInstance(SubtitleToolView.getToolContext(controller.owner))
            .isCaptionFirstShown()) {
          controller.owner.getRootView().postDelayed(() -> controller.onRefresh(), 150);
        }
      }
    } else if (v == mKeyboardIcon) {
      showKeyboardTool();
      SubtitleToolView.openKeyboard(((SubtitleRefreshListener) mCallback).owner);
    } else if (v == mColorIcon) {
      // The color tab sets the bottom padding to 0, which does not trigger showKeyboardTool, and
      // hides the keyboard.
      updateToolIcons(false, true, false);
      setEditToolPaddingBottom(0);
      SubtitleToolView.hideKeyboard(((SubtitleRefreshListener) mCallback).owner);
      SubtitleRefreshListener controller = (SubtitleRefreshListener) mCallback;
      SubtitleToolView.hideKeyboard(controller.owner);
      SubtitleToolController mode = SubtitleToolView.getCaptionWall(controller.owner);
      StaticTextItem selected = mode.selectedSubtitle;
      // With a selected subtitle, the font picker is made visible and preset to that subtitle's
      // text color and font name. With none, only the container is shown.
      if (selected != null) {
        CaptionColorPicker picker = mode.fontPicker;
        int color = selected.getTextColor();
        String typeface = mode.selectedSubtitle.font.name;
        picker.rootView.setVisibility(VISIBLE);
        picker.colorView.setColor(color);
        picker.fontView.setSelectedTypeface(typeface);
      }
      mColorContainer.setVisibility(VISIBLE);
      // INVISIBLE keeps the hidden container's layout space while switching between the color and
      // duration tabs, whereas showKeyboardTool uses GONE for both.
      mDurationContainer.setVisibility(INVISIBLE);
      ClipUtils.reportAction("color");
    } else if (v == mDurationIcon) {
      updateToolIcons(false, false, true);
      setEditToolPaddingBottom(0);
      SubtitleToolView.hideKeyboard(((SubtitleRefreshListener) mCallback).owner);
      mColorContainer.setVisibility(INVISIBLE);
      mDurationContainer.setVisibility(VISIBLE);
      ClipUtils.reportAction("timeadjust");
    }
  }

  /**
   * Negative when the end picker holds an earlier time than the start picker.
   */
  private long getEditorDurationMs() {
    return mEndTimePicker.getTime() - mStartTimePicker.getTime();
  }

  /**
   * Every call in this class passes exactly one true flag, so exactly one tab icon shows as
   * selected.
   */
  public final void updateToolIcons(boolean keyboard, boolean color, boolean duration) {
    mKeyboardIcon.setImageResource(
        keyboard ? R.drawable.vids_caption_editor_key_board_selected
            : R.drawable.vids_caption_editor_key_board_unselected);
    mColorIcon.setImageResource(
        color ? R.drawable.vids_caption_editor_color_tab_selected
            : R.drawable.vids_caption_editor_color_tab_unselected);
    mDurationIcon.setImageResource(
        duration ? R.drawable.vids_caption_editor_duration_selected
            : R.drawable.vids_caption_editor_duration_unselected);
  }

  public FrameLayout getColorTypefaceContainer() {
    return mColorContainer;
  }

  public long getEndTime() {
    return mEndTimePicker.getTime();
  }

  public long getStartTime() {
    return mStartTimePicker.getTime();
  }

  public EditText getSubtitleEditText() {
    return mSubtitleEditText;
  }

  public final void updateDurationText() {
    long duration = getEditorDurationMs();
    // Seconds, truncated to one decimal place
    float seconds = duration / 100 * 1.0f / 10;
    mDurationText.setText(seconds + "s");
    // Zero or negative durations use the main text color; positive ones use the accent color.
    mDurationText.setTextColor(
        duration <= 0 ? mContext.getResources().getColor(R.color.vids_main_text_color)
            : mContext.getResources().getColor(R.color.vids_colorAccent));
  }

  public final void showKeyboardTool() {
    updateToolIcons(true, false, false);
    mColorContainer.setVisibility(GONE);
    mDurationContainer.setVisibility(GONE);
  }

  public void clearSubtitleFocus() {
    if (mSubtitleEditText != null) {
      mSubtitleEditText.clearFocus();
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Each attach resets the panel to the keyboard tab with both tool containers gone.
    showKeyboardTool();
  }

  public void requestSubtitleFocus() {
    if (mSubtitleEditText != null) {
      mSubtitleEditText.requestFocus();
    }
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public void setEditToolPaddingBottom(int paddingBottom) {
    if (mEditToolBar != null) {
      // Left, top and right padding are read from mEditContainer rather than from the toolbar
      // itself; only the bottom value comes from the argument.
      mEditToolBar.setPadding(mEditContainer.getPaddingLeft(), mEditContainer.getPaddingTop(),
          mEditContainer.getPaddingRight(), paddingBottom);
    }
    // A positive padding switches back to the keyboard tab, while zero or a negative value leaves
    // the current tab as it is.
    if (paddingBottom > 0) {
      showKeyboardTool();
    }
  }

  /**
   * onRefresh is invoked only by the delayed post in the confirm branch of onClick.
   */
  public interface Callback {
    void onRefresh();
  }
}
