/*
 * Keeps bar.centerX in step with scrolling by adding each dx (540 plus dx 30 gives 570) and
 * mirrors the same scroll onto the picture wall. The selection update gets false only when
 * autoScrolling is set, and that flag is cleared after each callback.
 */
package app.timeline.track;

import android.support.v7.widget.RecyclerView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;

public class TrackScrollListener extends RecyclerView.OnScrollListener {

    public final MultiTrackBar bar;

    public TrackScrollListener(MultiTrackBar bar) {
        this.bar = bar;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        bar.centerX = bar.centerX + dx;
        if (bar.pictureWall != null) {
            bar.pictureWall.scrollBy(dx, dy);
        }
        bar.updateSelection(!bar.autoScrolling);
        bar.autoScrolling = false;
    }
}
