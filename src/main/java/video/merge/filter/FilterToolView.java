/*
 * Filter-editing panel for a merge project: bind copies the timeline and the chosen clip, previews
 * only the clip copy, and fills a list adapter whose taps write the chosen filter into that copy's
 * speed settings and into the player. Closing asks for confirmation when the speed settings differ
 * from the original. Confirming applies the copy either to every non-edge clip (checkbox ticked,
 * the default) or only to its own clip, then pushes the result into the activity's editor through
 * the callback. bind must run before hide, saveAndExit, confirmExit or reportConfirm, since they
 * read the state it sets.
 */
package video.merge.filter;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.editor.export.MergeFrameListener;
import app.editor.export.MergeEventTracker;
import app.editor.export.PendingMergeAction;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.dialog.CustomDialog;
import app.media.filter.FilterType;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;

public class FilterToolView extends ConstraintLayout implements MergePlayerView, View.OnClickListener {

  public Context context;
  public RecyclerView filterList;
  public View closeView, confirmView;
  @Nullable public Callback callback;
  /**
   * Ticked by default; when ticked, the chosen filter goes to every non-edge clip instead of only
   * the edited one.
   */
  public CheckBox checkBox;

  /**
   * Copy taken at bind; saveAndExit writes filter settings into its clips and then copies the
   * whole timeline into the editor.
   */
  public Timeline segmentGroup;
  /**
   * workingSettings is the copy the adapter edits; originalSettings is the caller's clip, read
   * only by hasChanges.
   */
  public Clip workingSettings, originalSettings;
  public MergeMediaPlayer player;
  public PendingMergeAction tracker;
  public FilterAdapter adapter;

  public FilterToolView(Context context) {
    super(context, null, 0);
    this.context = context;
    View.inflate(this.context, R.layout.vids_merge_filter_tool_layout, this);
    closeView = findViewById(R.id.merge_filter_close);
    closeView.setOnClickListener(this);
    confirmView = findViewById(R.id.merge_filter_confirm);
    confirmView.setOnClickListener(this);
    checkBox = findViewById(R.id.merge_filter_checkbox);
    checkBox.setChecked(true);

    filterList = findViewById(R.id.merge_filter_recycle_view);
    // Filters scroll horizontally in a single row.
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    filterList.setLayoutManager(layoutManager);
  }

  public void bind(@NonNull MergeMediaPlayer player, @NonNull Timeline timeline, @Nullable Clip clip,
      @NonNull PendingMergeAction tracker) {
    // A null clip leaves the panel unbound, with the player, copies, tracker and list all unset.
    if (clip == null) {
      return;
    }
    this.player = player;
    this.segmentGroup = timeline.copy();
    this.originalSettings = clip;
    this.workingSettings = clip.copy();
    // This preview timeline holds just the working clip, with the original focus copied over, so
    // the player shows only the clip being edited and reflects each filter tap.
    Timeline empty = new Timeline();
    empty.clips = Collections.singletonList(workingSettings);
    empty.focus.copyFrom(segmentGroup.focus);
    setPlayer(player, 0, 10, empty);
    this.tracker = tracker;

    ArrayList<FilterItem> items = new ArrayList<>();

    // One entry is built per enum constant in ordinal order, so ordinal 0 lands at position 0 and
    // becomes the adapter's header row, labelled with the common "none" string.
    FilterType[] filterTypes = FilterType.values();
    for (FilterType filterType : filterTypes) {
      FilterItem item = new FilterItem();
      item.filter = filterType;
      // Filters with ordinals 1 to 4 get no entry in the list.
      switch (filterType.ordinal()) {
        case 0:
          item.iconRes = R.drawable.vids_video_filter_air;
          item.nameRes = R.string.vids_common_none;
          break;
        case 5:
          item.iconRes = R.drawable.vids_video_filter_sweets;
          item.nameRes = R.string.vids_video_filter_sweets;
          break;
        case 6:
          item.iconRes = R.drawable.vids_video_filter_inkwell;
          item.nameRes = R.string.vids_video_filter_inkwell;
          break;
        case 7:
          item.iconRes = R.drawable.vids_video_filter_sketch;
          item.nameRes = R.string.vids_video_filter_sketch;
          break;
        case 8:
          item.iconRes = R.drawable.vids_video_filter_crayon;
          item.nameRes = R.string.vids_video_filter_crayon;
          break;
        case 9:
          item.iconRes = R.drawable.vids_video_filter_bright;
          item.nameRes = R.string.vids_video_filter_bright;
          break;
        case 10:
          item.iconRes = R.drawable.vids_video_filter_air;
          item.nameRes = R.string.vids_video_filter_air;
          break;
        case 11:
          item.iconRes = R.drawable.vids_video_filter_cool;
          item.nameRes = R.string.vids_video_filter_cool;
          break;
        case 12:
          item.iconRes = R.drawable.vids_video_filter_calm;
          item.nameRes = R.string.vids_video_filter_calm;
          break;
        case 13:
          item.iconRes = R.drawable.vids_video_filter_pure;
          item.nameRes = R.string.vids_video_filter_pure;
          break;
        case 14:
          item.iconRes = R.drawable.vids_video_filter_distance;
          item.nameRes = R.string.vids_video_filter_distance;
          break;
        case 15:
          item.iconRes = R.drawable.vids_video_filter_sunset;
          item.nameRes = R.string.vids_video_filter_sunset;
          break;
        case 16:
          item.iconRes = R.drawable.vids_video_filter_diary;
          item.nameRes = R.string.vids_video_filter_diary;
          break;
        case 17:
          item.iconRes = R.drawable.vids_video_filter_romance;
          item.nameRes = R.string.vids_video_filter_romance;
          break;
        case 18:
          item.iconRes = R.drawable.vids_video_filter_whitening;
          item.nameRes = R.string.vids_video_filter_whitening;
          break;
        case 19:
          item.iconRes = R.drawable.vids_video_filter_sunrise;
          item.nameRes = R.string.vids_video_filter_sunrise;
          break;
        case 20:
          item.iconRes = R.drawable.vids_video_filter_past;
          item.nameRes = R.string.vids_video_filter_past;
          break;
        case 21:
          item.iconRes = R.drawable.vids_video_filter_myth;
          item.nameRes = R.string.vids_video_filter_myth;
          break;
        case 22:
          item.iconRes = R.drawable.vids_video_filter_emotion;
          item.nameRes = R.string.vids_video_filter_emotion;
          break;
        case 23:
          item.iconRes = R.drawable.vids_video_filter_tender;
          item.nameRes = R.string.vids_video_filter_tender;
          break;
        case 24:
          item.iconRes = R.drawable.vids_video_filter_evergreen;
          item.nameRes = R.string.vids_video_filter_evergreen;
          break;
        case 25:
          item.iconRes = R.drawable.vids_video_filter_sunny;
          item.nameRes = R.string.vids_video_filter_sunny;
          break;
        case 26:
          item.iconRes = R.drawable.vids_video_filter_warm;
          item.nameRes = R.string.vids_video_filter_warm;
          break;
        case 27:
          item.iconRes = R.drawable.vids_video_filter_classic;
          item.nameRes = R.string.vids_video_filter_classic;
          break;
        case 28:
          item.iconRes = R.drawable.vids_video_filter_cute;
          item.nameRes = R.string.vids_video_filter_cute;
          break;
        case 29:
          item.iconRes = R.drawable.vids_video_filter_vibrant;
          item.nameRes = R.string.vids_video_filter_vibrant;
          break;
        case 30:
          item.iconRes = R.drawable.vids_video_filter_photograph;
          item.nameRes = R.string.vids_video_filter_photograph;
          break;
        case 31:
          item.iconRes = R.drawable.vids_video_filter_pretty;
          item.nameRes = R.string.vids_video_filter_pretty;
          break;
        default:
          // Null marks an ordinal that gets no entry, so the check below drops it.
          item = null;
          break;
      }
      if (item != null) {
        items.add(item);
      }
    }
    // The adapter is built only once; a later bind keeps the first item list and only renews the
    // listener and the selection below.
    if (adapter == null) {
      adapter = new FilterAdapter(items);
      filterList.setAdapter(adapter);
    }
    // Renewed on every bind so the click handlers reach this view's current working clip and
    // player.
    adapter.listener = new FilterPanelListener(this);

    // A clip with no speed settings starts on FilterType.NONE; otherwise its stored filter is
    // preselected and also pushed to the player, so the preview and the marker agree.
    adapter.setSelectedFilter(workingSettings.speed != null ? workingSettings.speed.filterType : FilterType.NONE);
    player.setMagicFilter(adapter.getSelectedFilter());
    adapter.notifyDataSetChanged();
  }

  public void setCallback(@Nullable Callback callback) {
    this.callback = callback;
  }

  @Override public void hide() {
    // The outcome is built on a fresh copy, so segmentGroup itself is untouched here; the apply
    // rule matches saveAndExit.
    Timeline result = segmentGroup.copy();
    if (checkBox.isChecked()) {
      for (Clip clip : result.clips) {
        if (!clip.isEdgeClip()) {
          // Each non-edge clip receives the same ClipSpeed object as the working clip, not a
          // separate copy.
          clip.speed = workingSettings.speed;
        }
      }
    } else {
      // Unticked, only the working clip is handed to updateClip.
      result.updateClip(workingSettings);
    }
    tracker.outputName = "function_split";
    // The tracker is prepared with the result and this view, then run at once.
    tracker.preparePending(result, 0, 10, this);
    tracker.runPending();
  }

  @Override public void onClick(View v) {
    // Close asks before discarding changes; confirm saves first and then sends the click event.
    if (v == closeView) {
      confirmExit();
    } else if (v == confirmView) {
      saveAndExit();
      reportConfirm();
    }
  }

  @Override public void setActive(boolean active) {
    PlayerHelper.setActive(this, active);
  }

  @Override public void setItem(Clip item) {
    PlayerHelper.setItem(this, item);
  }

  @Override public void setPageIndex(int previewPageIndex) {
    PlayerHelper.seekTo(this, previewPageIndex);
  }

  @Override public void onActivityResult(int requestCode, Intent data) {
    PlayerHelper.handleActivityResult(this, requestCode, data);
  }

  @Override public View getView() {
    return this;
  }

  @Override public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
    PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
  }

  @Override public void release() {
    PlayerHelper.clearPlayer(this);
  }

  /**
   * reset behaves like the close button.
   */
  @Override public void reset() {
    confirmExit();
  }

  /**
   * start only sends the confirm event.
   */
  @Override public void start() {
    reportConfirm();
  }

  /**
   * stop saves and exits like the confirm button, but sends no event.
   */
  @Override public void stop() {
    saveAndExit();
  }

  /**
   * pause is routed to PlayerHelper.onStop.
   */
  @Override public void pause() {
    PlayerHelper.onStop(this);
  }

  @Override public void resume() {
    PlayerHelper.onResume(this);
  }

  /**
   * These static accessors let the adapter's click handlers reach the working clip and the player.
   */
  public static Clip getWorkingSettings(FilterToolView view) {
    return view.workingSettings;
  }

  public static MergeMediaPlayer getPlayer(FilterToolView view) {
    return view.player;
  }

  public final boolean hasChanges() {
    // Only the speed settings are compared, so picking a filter, or clearing it with the header
    // row, counts as a change.
    return !ClipUtils.isEqual(originalSettings.speed, workingSettings.speed);
  }

  public final void confirmExit() {
    // With changes, a dialog offers save (saveAndExit plus a back-dialog event) or give up
    // (finishEditing, which drops the working copy); without changes the panel just closes.
    if (hasChanges()) {
      CustomDialog dialog = new CustomDialog(context);
      dialog.setTitleVisible(false);
      dialog.setCloseButtonVisible(false);
      // Inflated without a parent because the dialog hosts it through setCustomView.
      View confirmView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
      ((TextView) CommonUtils.setVisibilityAndFind(confirmView, R.id.emoji_title, View.GONE, R.id.emoji_message))
          .setText(R.string.vids_cut_save_query);

      dialog.setCustomView(confirmView);
      dialog.setPositiveButton(R.string.vids_common_save, (dialog1, which) -> {
        dialog1.dismiss();
        saveAndExit();
        MergeEventTracker.reportBackDialogConfirm("function_filter");
      });
      dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialog12, which) -> {
        dialog12.dismiss();
        finishEditing();
      });
      CommonUtils.showDialog(dialog, true, "function_filter");
    } else {
      finishEditing();
    }
  }

  public final void saveAndExit() {
    // Example: with the box unticked and the filter unchanged, this goes straight to finishEditing
    // without touching the editor; a ticked box always writes, even with no change.
    if (checkBox.isChecked() || hasChanges()) {
      if (checkBox.isChecked()) {
        // Writes into segmentGroup itself, unlike hide, so a later save starts from these updated
        // clips.
        for (Clip clip : segmentGroup.clips) {
          if (!clip.isEdgeClip()) {
            clip.speed = workingSettings.speed;
          }
        }
      }
      // Without a callback nothing is applied, and finishEditing also does nothing. The callback
      // must be a MergeFrameListener.
      if (callback != null) {
        MergeFrameListener toolCallback = (MergeFrameListener) callback;
        if (checkBox.isChecked()) {
          // The whole timeline copy replaces the editor's state; when unticked, only the working
          // clip is handed to updateClip.
          MergeVideoAndImageActivity.getEditor(toolCallback.activity).copyFrom(segmentGroup);
        } else {
          MergeVideoAndImageActivity.getEditor(toolCallback.activity).updateClip(workingSettings);
        }
      }
      finishEditing();
    } else {
      finishEditing();
    }
  }

  public final void reportConfirm() {
    // The string "null" is sent when the clip has no speed settings.
    String filterName = workingSettings.speed != null ? workingSettings.speed.filterName : "null";
    // state is 1 when the apply-to-all box is ticked and 0 otherwise.
    int extendClickState = checkBox.isChecked() ? 1 : 0;
    Bundle param = CommonUtils.bundleOf("page", "merge_function_filter", "btn", "confirm");
    param.putInt("state", extendClickState);
    param.putString("value", filterName);
    param.putInt("type", 0);
    MediaUtils.reportEvent("click", param);
  }

  public final void finishEditing() {
    // The panel closes only when a callback is set, and that callback must be a
    // MergeFrameListener.
    if (callback != null) {
      MergeVideoAndImageActivity.closeToolPanel(((MergeFrameListener) callback).activity);
    }
  }

  /**
   * Has no methods; saveAndExit and finishEditing cast it to MergeFrameListener to reach the
   * activity.
   */
  public interface Callback {
  }
}
