/*
 * Forwards each RecyclerView scroll delta from the thumbnail strip to the owning
 * ThumbnailTimelineView's onScrolled, which subclasses may override.
 */
package app.editor.preview;

import android.support.v7.widget.RecyclerView;

public class TimelineScrollListener extends RecyclerView.OnScrollListener {
    public final ThumbnailTimelineView owner;

    public TimelineScrollListener(ThumbnailTimelineView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.owner.onScrolled(dx, dy);
    }
}
