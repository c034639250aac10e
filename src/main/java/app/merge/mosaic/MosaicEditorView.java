/*
 * Builds a two-tab mosaic editing panel: tab 0 shows start and end time pickers with a live
 * duration label, and tab 1 shows three texture icons, one of them selected at a time. Picker
 * changes, texture taps and the close and confirm buttons all forward to static MosaicPanel
 * helpers on the owner reached through the callback, setting pending-save and adjusting flags
 * there. Confirm applies the time range, reports an analytics click with flags read from that
 * shared state, and then clears the flags. Callers fill the pickers with setTimeRange and sync the
 * icons with selectTexture.
 */
package app.merge.mosaic;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.filter.blur.mosaic.MosaicStyle;
import app.mosaic.edit.MosaicItem;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.VMTabLayout;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;

/**
 * Editor panel for one mosaic piece, with a duration tab and a texture tab. Every handler casts
 * callback to MosaicPanelListener, so setCallback must get one before any click or texture tap.
 */
public class MosaicEditorView extends ConstraintLayout implements View.OnClickListener {

  /**
   * Kept for resource lookups when updateDurationText picks the label color.
   */
  public Context context;

  public View closeIcon;
  public View confirmIcon;
  public VMTabLayout tabLayout;
  public ConstraintLayout textureContainer;
  public ViewGroup durationContainer;

  public TimePickerView startTimePicker;
  public TimePickerView endTimePicker;
  public TextView durationText;

  public ImageView blurIcon;
  public ImageView squareIcon;
  public ImageView hexagonIcon;

  /**
   * Only a MosaicPanelListener works here, since every handler reads its owner field. It stays
   * null until setCallback; picker changes tolerate null, but clicks and texture taps do not.
   */
  public Callback callback;

  public MosaicEditorView(Context context) {
    super(context, null, 0);
    this.context = context;
    inflate(context, R.layout.vids_video_edit_mosaic_editor_view, this);
    closeIcon = findViewById(R.id.vids_mosaic_editor_tool_bar_close_icon);
    confirmIcon = findViewById(R.id.vids_mosaic_editor_tool_bar_confirm_icon);

    tabLayout = findViewById(R.id.vids_mosaic_editor_tool_bar_tab_layout);
    textureContainer = findViewById(R.id.vids_mosaic_editor_mosaic_texture);
    durationContainer = findViewById(R.id.vids_mosaic_editor_duration);
    startTimePicker = findViewById(R.id.mosaic_editor_start_time_picker);
    endTimePicker = findViewById(R.id.mosaic_editor_end_time_picker);
    durationText = findViewById(R.id.mosaic_editor_duration);
    blurIcon = findViewById(R.id.mosaic_edit_texture_blur);
    squareIcon = findViewById(R.id.mosaic_edit_texture_square);
    hexagonIcon = findViewById(R.id.mosaic_edit_texture_hexagon);
    closeIcon.setOnClickListener(this);
    confirmIcon.setOnClickListener(this);
    blurIcon.setOnClickListener(this);
    squareIcon.setOnClickListener(this);
    hexagonIcon.setOnClickListener(this);
    // The two tabs are added in a fixed order: index 0 is duration and index 1 is texture.
    for (int i = 0; i < 2; i++) {
      TabLayout.Tab tab = tabLayout.newTab();
      tab.setText(i == 0 ? R.string.vids_common_duration : R.string.vids_common_texture);
      tabLayout.addTab(tab);
    }

    tabLayout.addOnTabSelectedListener(new TabSwitchListener(this));

    // The owner is marked as having unsaved changes only when a callback is set; the duration
    // label refreshes either way.
    startTimePicker.setOnTimeChangedListener(() -> {
      if (callback != null) {
        startTimePicker.getTime();
        MosaicPanel.setPendingSave(((MosaicPanelListener) callback).owner, true);
      }
      updateDurationText();
    });

    endTimePicker.setOnTimeChangedListener(() -> {
      if (callback != null) {
        endTimePicker.getTime();
        MosaicPanel.setPendingSave(((MosaicPanelListener) callback).owner, true);
      }
      updateDurationText();
    });
  }

  /**
   * INVISIBLE rather than GONE keeps the hidden container's space in the layout, so switching tabs
   * does not change the panel's size.
   */
  public static void showDurationPanel(MosaicEditorView mosaicEditorView) {
    mosaicEditorView.textureContainer.setVisibility(INVISIBLE);
    mosaicEditorView.durationContainer.setVisibility(VISIBLE);
  }

  public static void showTexturePanel(MosaicEditorView mosaicEditorView) {
    mosaicEditorView.textureContainer.setVisibility(VISIBLE);
    mosaicEditorView.durationContainer.setVisibility(INVISIBLE);
  }

  @Override public void onClick(View v) {
    // Close runs the owner's style-apply step and resumes editing before logging, with no
    // time-range check.
    if (v == closeIcon) {
      MosaicPanel.runApplyStyle(((MosaicPanelListener) callback).owner);
      MosaicPanel.resumeEditingOf(((MosaicPanelListener) callback).owner);
      Bundle bundle = new Bundle();
      bundle.putString("page", "merge_function_mosaic_toolbar_page");
      bundle.putString("btn", "close");
      MediaUtils.reportEvent("click", bundle);
    } else if (v == confirmIcon) {
      // When applyTimeRange returns false, nothing else happens, not even resuming editing.
      if (MosaicPanel.applyTimeRange(((MosaicPanelListener) callback).owner)) {
        MosaicItem mosaicItem =
            MosaicPanel.getMosaicWall(((MosaicPanelListener) callback).owner)
                .getItem(MosaicPanel.getSelectedPieceId(
                    ((MosaicPanelListener) callback).owner));
        if (mosaicItem != null) {
          // editMode is 0 when isNewPiece is true and 1 otherwise; the other three flags are 1 for
          // true.
          int newPiece =
              MosaicPanel.isNewPiece(((MosaicPanelListener) callback).owner) ? 0 : 1;
          int modifyContent =
              MosaicPanel.getMosaicWall(((MosaicPanelListener) callback).owner)
                  .moved ? 1 : 0;
          int modifyDuration =
              MosaicPanel.isDirty(((MosaicPanelListener) callback).owner) ? 1 : 0;
          // This is read before setAdjusting(false) below, so it is 1 when a texture was tapped
          // since the last reset, because onTextureClicked sets that flag.
          int modifyTexture =
              MosaicPanel.isAdjusting(((MosaicPanelListener) callback).owner) ? 1 : 0;
          String value = mosaicItem.style.name();
          Bundle bundle = new Bundle();
          bundle.putString("page", "merge_function_mosaic_toolbar_page");
          bundle.putString("btn", "confirm");
          bundle.putInt("editMode", newPiece);
          bundle.putInt("modifyContent", modifyContent);
          bundle.putInt("modifyDuration", modifyDuration);
          bundle.putInt("modifyTexture", modifyTexture);
          bundle.putString("value", value);
          MediaUtils.reportEvent("click", bundle);
          MosaicPanel.confirmSelectedPiece(((MosaicPanelListener) callback).owner);
          MosaicPanel.getTrackBar(((MosaicPanelListener) callback).owner)
              .setSegmentSelected(MosaicPanel.getSelectedPieceId(
                  ((MosaicPanelListener) callback).owner), false);
          MosaicPanel.getTrackBar(((MosaicPanelListener) callback).owner).updateSelection(true);
        }

        // These resets run whenever the range applies, even if no item matches the selected piece
        // id.
        MosaicPanel.resumeEditingOf(((MosaicPanelListener) callback).owner);
        MosaicPanel.setPendingSave(((MosaicPanelListener) callback).owner, false);
        MosaicPanel.setAdjusting(((MosaicPanelListener) callback).owner, false);
      }
    } else if (v == blurIcon || v == squareIcon || v == hexagonIcon) {
      onTextureClicked(v);
    }
  }

  public void setTimeRange(Segment trimRange, Pair<Long, Long> timeRange) {
    // Both trim ends are truncated to a multiple of 100 ms before the pickers get them, e.g. 12345
    // becomes 12300; both pickers share the bounds from timeRange.
    long startTime = (trimRange.start / 100) * 100;
    long endTime = (trimRange.end / 100) * 100;
    startTimePicker.setTimeRange(timeRange.first, timeRange.second, startTime);
    endTimePicker.setTimeRange(timeRange.first, timeRange.second, endTime);
    updateDurationText();
  }

  /**
   * Only the three texture icons reach this from onClick, so the default branch sets BLUR without
   * touching the icon selection.
   */
  public final void onTextureClicked(View v) {
    MosaicStyle style;
    switch (v.getId()) {
      case R.id.mosaic_edit_texture_blur:
        style = MosaicStyle.BLUR;
        selectBlur();
        break;
      case R.id.mosaic_edit_texture_square:
        style = MosaicStyle.RECT;
        selectSquare();
        break;
      case R.id.mosaic_edit_texture_hexagon:
        style = MosaicStyle.HEXAGON;
        selectHexagon();
        break;
      default:
        style = MosaicStyle.BLUR;
        break;
    }

    // Applies the style to the selected piece, relabels its track segment with the owner's mapping
    // of that style, and flags the owner as adjusting, which confirm later reports as
    // modifyTexture.
    MosaicPanel.getMosaicWall(((MosaicPanelListener) callback).owner)
        .setItemStyle(MosaicPanel.getSelectedPieceId(
            ((MosaicPanelListener) callback).owner), style);
    MosaicPanel.getTrackBar(((MosaicPanelListener) callback).owner)
        .setSegmentText(MosaicPanel.getSelectedPieceId(
                ((MosaicPanelListener) callback).owner),
            MosaicPanel.mapStyle(((MosaicPanelListener) callback).owner, style));
    MosaicPanel.setAdjusting(((MosaicPanelListener) callback).owner, true);
  }

 private long getEditorDurationMs() {
    // The result is zero or negative when the end picker is not after the start picker.
    return endTimePicker.getTime() - startTimePicker.getTime();
  }

  public void selectTexture(MosaicStyle currentStyle) {
    // A null style leaves the icon selection unchanged; any style outside the three cases falls
    // back to blur.
    if (currentStyle == null) return;

    switch(currentStyle) {
      case BLUR:
        selectBlur();
        break;
      case RECT:
        selectSquare();
        break;
      case HEXAGON:
        selectHexagon();
        break;
      default:
        selectBlur();
        break;
    }
  }

  public long getEndTime() {
    return endTimePicker.getTime();
  }

  public long getStartTime() {
    return startTimePicker.getTime();
  }

  public final void updateDurationText() {
    long durationMilliSecond = getEditorDurationMs();

    // Float division turns milliseconds into seconds: 2500 gives 2500.0/100/10 = 2.5, shown as
    // "2.5s", and 3000 shows "3.0s".
    durationText.setText(durationMilliSecond * 1F / 100 / 10 + "s");

    // Only a positive duration gets the accent color; zero or negative uses the main text color.
    if (durationMilliSecond > 0L) {
      durationText.setTextColor(context.getResources().getColor(R.color.vids_colorAccent));
    } else {
      durationText.setTextColor(context.getResources().getColor(R.color.vids_main_text_color));
    }
  }

  public final void selectBlur() {
    // If the icon is already selected, nothing changes; otherwise exactly one of the three icons
    // ends up selected. selectSquare and selectHexagon follow the same rule.
    if (blurIcon.isSelected()) {
      return;
    }
    squareIcon.setSelected(false);
    blurIcon.setSelected(true);
    hexagonIcon.setSelected(false);
  }

  public final void selectSquare() {
    if (squareIcon.isSelected()) {
      return;
    }
    squareIcon.setSelected(true);
    blurIcon.setSelected(false);
    hexagonIcon.setSelected(false);
  }

  public final void selectHexagon() {
    if (hexagonIcon.isSelected()) {
      return;
    }
    squareIcon.setSelected(false);
    blurIcon.setSelected(false);
    hexagonIcon.setSelected(true);
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public interface Callback {
  }
}
