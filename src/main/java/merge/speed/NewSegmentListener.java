/*
 * Turns a confirmed speed dialog into a new segment. It adds a piece to the track bar, sets its
 * range and appends a SpeedSegment with the same id to the clip's keyframes. It then labels and
 * selects the piece and switches the add button to the edit icon. The start and end passed to the
 * constructor are the range the dialog opened with and feed only the report.
 */
package merge.speed;

import app.editor.timeline.ClipUtils;
import app.editor.export.MergeEventTracker;
import speed.model.SpeedSegment;

import com.lanvolia.videoeditor.videocreator.R;

public class NewSegmentListener implements SpeedDialog.SpeedDialogListener {
    public final SpeedToolView owner;
    public final long startTime;
    public final long endTime;

    public NewSegmentListener(SpeedToolView owner, long startTime, long endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onConfirm(float speed, long startTime, long endTime) {
        // The returned id is shared by the track piece and the model segment, so later edits and
        // deletes can reach both.
        long id = SpeedToolView.getTrackBar(owner).addPieceAtCurrentTime(Integer.MAX_VALUE);
        SpeedToolView.getTrackBar(owner).updateSegmentRange(id, startTime, endTime);

        SpeedSegment speedSegment = new SpeedSegment();
        speedSegment.id = id;
        // The track keeps the dialog times as given, while the model stores them mapped through
        // timelineToSource; the int cast assumes they fit in an int.
        speedSegment.startTime = ClipUtils.timelineToSource(1, SpeedToolView.getClip(owner), (int) startTime);
        speedSegment.endTime = ClipUtils.timelineToSource(1, SpeedToolView.getClip(owner), (int) endTime);
        speedSegment.speed = speed;
        SpeedToolView.getClip(owner).keyframes.add(speedSegment);

        SpeedToolView.getTrackBar(owner).setSegmentText(id, String.format("%.2fx", speed));
        SpeedToolView.getAddOrEditButton(owner).setImageResource(R.drawable.vids_merge_edit_icon);
        // Selecting the new id lets a later dismiss remove this segment through
        // removeSelectedSegment.
        SpeedToolView.setSelectedId(owner, id);

        // false marks an add; the third argument compares against 1, the speed the seek bar starts
        // at.
        MergeEventTracker.reportAddSpeedConfirm(
                false,
                this.startTime != startTime || this.endTime != endTime,
                ClipUtils.isEqual(speed, 1) ? String.valueOf(speed) : "null"
        );
    }

    @Override
    public void onDismiss() {
        SpeedToolView.removeSelectedSegment(owner);
        MergeEventTracker.reportSpeedDeleteClick();
    }

    @Override
    public void onCancel() { }
}
