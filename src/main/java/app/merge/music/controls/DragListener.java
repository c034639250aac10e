/*
 * Handles edge drags of a music piece. While an edge moves, the cursor text shows the edge time
 * and the time is held in pendingStart or pendingEnd. On the next onSegmentDragStart, any held
 * values are written into the matching track in the owner's working list and reset to -1.
 */
package app.merge.music.controls;

import app.editor.export.MergeEventTracker;
import app.timeline.track.MultiTrackController;
import app.timeline.track.Piece;
import app.timeline.track.Segment;
import app.video.music.model.MusicTrack;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class DragListener implements MultiTrackController.SegmentChangeListener {

    public final BgmToolView owner;

    public DragListener(BgmToolView owner) {
        this.owner = owner;
    }

    /**
     * -1 means nothing held; any value from 0 up is applied once and then cleared.
     */
    public long pendingStart = -1;
    public long pendingEnd = -1;

    @Override
    public void onSegmentDragStart(Segment item) {
        // The cursor text is reset to the owner's position even when the item is null or unknown,
        // in which case held values stay pending.
        BgmToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(
                BgmToolView.getPosition(owner), BgmToolView.getTotalDuration(owner)));
        if (item == null) {
            return;
        }

        MusicTrack track = BgmToolView.findTrack(owner, ((Piece)item).segmentId);
        if (track == null) {
            return;
        }
        if (pendingStart > -1) {
            track.positionLeft = pendingStart;
            pendingStart = -1;
        }
        if (pendingEnd > -1) {
            track.positionRight = pendingEnd;
            pendingEnd = -1;
        }
        MergeEventTracker.reportSliderMove("function_bgm");
    }

    @Override
    public void onSegmentStartChanged(Segment item, long start) {
        BgmToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(start, BgmToolView.getTotalDuration(owner)));
        pendingStart = start;
    }

    @Override
    public void onSegmentEndChanged(Segment item, long end) {
        BgmToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(end, BgmToolView.getTotalDuration(owner)));
        pendingEnd = end;
    }
}
