/*
 * When a music piece's drag starts, copies the piece's start and end into the matching track in
 * the owner's working list and reports the drag. A null item or an unknown id does nothing.
 */
package app.merge.music.controls;

import app.editor.export.MergeEventTracker;
import app.timeline.track.MultiTrackController;
import app.timeline.track.Piece;
import app.timeline.track.Segment;
import app.video.music.model.MusicTrack;

public class MoveListener implements MultiTrackController.SegmentDragListener {
    public final BgmToolView owner;

    public MoveListener(BgmToolView view) {
        this.owner = view;
    }

    @Override
    public void onSegmentDragStart(Segment item) {
        if (item == null) {
            return;
        }
        MusicTrack track = BgmToolView.findTrack(owner, ((Piece)item).segmentId);
        if (track == null) {
            return;
        }
        // Times are taken from the piece as they stand at the moment this callback fires.
        track.positionLeft = item.start;
        track.positionRight = item.end;

        MergeEventTracker.reportDragItem("function_bgm");
    }

    @Override
    public void onSegmentDragEnd() {

    }
}
