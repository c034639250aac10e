package app.timeline.track;

import android.support.v7.widget.RecyclerView;

/**
 * Wraps an external scroll listener; while the listener is notified of a scroll, the track view ignores scroll requests.
 */
public class SuppressingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The track view whose scroll requests are suppressed; it is not necessarily the view that
     * reports the scroll.
     */
    public final TrackRecyclerView trackView;

    public final RecyclerView.OnScrollListener delegate;

    public SuppressingScrollListener(TrackRecyclerView recyclerView, RecyclerView.OnScrollListener delegate) {
        this.trackView = recyclerView;
        this.delegate = delegate;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // State changes pass straight through, without any suppression.
        delegate.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll requests that the delegate makes on the track view during this call are dropped,
        // so a linked view cannot scroll this one back in a loop.
        TrackRecyclerView.setIgnoreScroll(trackView, true);
        delegate.onScrolled(recyclerView, dx, dy);
        TrackRecyclerView.setIgnoreScroll(trackView, false);
    }
}
