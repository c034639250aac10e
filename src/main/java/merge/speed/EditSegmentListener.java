/*
 * Applies the speed dialog's result to an existing segment. Confirm writes the new range and speed
 * into the model segment and updates the track bar; dismiss deletes the selected segment. The
 * original start, end and speed are kept only for the report sent on confirm.
 */
package merge.speed;

import app.editor.timeline.ClipUtils;
import app.editor.export.MergeEventTracker;
import speed.model.SpeedSegment;

public class EditSegmentListener implements SpeedDialog.SpeedDialogListener {
    public final SpeedToolView owner;

    public final SpeedSegment segment;

    public final long id;

    public final long originalStart;
    public final long originalEnd;
    public final float originalSpeed;

    public EditSegmentListener(
            SpeedToolView owner,
            SpeedSegment segment,
            long id,
            long originalStart,
            long originalEnd,
            float originalSpeed
    ) {
        this.owner = owner;
        this.segment = segment;
        this.id = id;
        this.originalStart = originalStart;
        this.originalEnd = originalEnd;
        this.originalSpeed = originalSpeed;
    }

        @Override
        public void onConfirm(float speed, long startTime, long endTime) {
            // The model gets times mapped through timelineToSource, while the track bar below
            // keeps the dialog's timeline values; the int cast assumes the times fit in an int.
            segment.startTime = ClipUtils.timelineToSource(1, SpeedToolView.getClip(owner), (int) startTime);
            segment.endTime = ClipUtils.timelineToSource(1, SpeedToolView.getClip(owner), (int) endTime);
            segment.speed = speed;
            SpeedToolView.getTrackBar(owner).setSegmentText(id, String.format("%.2fx", speed));
            SpeedToolView.getTrackBar(owner).updateSegmentRange(id, startTime, endTime);
            SpeedToolView.getTrackBar(owner).setSegmentSelected(id, false);
            SpeedToolView.getTrackBar(owner).updateSelection(false);
            // true marks an edit rather than an add; the third argument sends the speed as text
            // when it equals the original speed, else the string "null".
            MergeEventTracker.reportAddSpeedConfirm(
                    true,
                    this.originalStart != startTime || this.originalEnd != endTime,
                    ClipUtils.isEqual(speed, originalSpeed) ? String.valueOf(speed) : "null"
            );
        }

        @Override
        public void onDismiss() {
            // Removal goes by the owner's current selection, not by this listener's id.
            SpeedToolView.removeSelectedSegment(owner);
            MergeEventTracker.reportSpeedDeleteClick();
        }

        @Override
        public void onCancel() { }

}
