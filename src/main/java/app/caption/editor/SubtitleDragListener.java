/*
 * Reports analytics when a subtitle segment on the track starts being dragged: one drag tracker
 * call plus a click event tagged with the subtitle edit page and drag button. Drag end does
 * nothing.
 */
package app.caption.editor;

import app.media.bytes.MediaUtils;

import android.os.Bundle;

import app.editor.export.MergeEventTracker;
import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

public class SubtitleDragListener
        implements MultiTrackController.SegmentDragListener {

    public SubtitleDragListener(SubtitleToolView view) {
    }

    @Override
    public void onSegmentDragStart(Segment segment) {
        MergeEventTracker.reportDragItem("function_subtitle");
        {
            // A new bundle is built on every drag, so each event carries its own page and button
            // keys.
            Bundle params = new Bundle();
            params.putString("page", "video_edit_subtitle");
            params.putString("btn", "subtitle_item_drag");
            MediaUtils.reportEvent("click", params);
        }
    }

    @Override
    public void onSegmentDragEnd() {}

}
