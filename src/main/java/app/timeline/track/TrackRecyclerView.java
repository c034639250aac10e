package app.timeline.track;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Map;

/**
 * Recycler view whose scroll listeners are wrapped, so that scrolls they trigger on this view are ignored.
 */
public class TrackRecyclerView extends RecyclerView {

    // Set while a wrapped scroll listener is notified; scroll requests made meanwhile are ignored.
    public boolean ignoreScroll = false;

    /**
     * Maps each caller's listener to its wrapper, so removal can find the wrapper that was
     * actually registered. Adding the same listener twice overwrites the mapping, and the first
     * wrapper stays registered.
     */
    public Map<RecyclerView.OnScrollListener, RecyclerView.OnScrollListener> wrappedListeners =
            new HashMap<>();

    public TrackRecyclerView(Context context) {
        super(context, null, 0);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Only the wrapper is registered with RecyclerView.
        RecyclerView.OnScrollListener wrapper = new SuppressingScrollListener(this, listener);
        wrappedListeners.put(listener, wrapper);
        super.addOnScrollListener(wrapper);
    }

    @Override
    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        // For an unknown listener the wrapper is null, and removing null leaves the list
        // unchanged.
        RecyclerView.OnScrollListener wrapper = wrappedListeners.get(listener);
        wrappedListeners.remove(listener);
        super.removeOnScrollListener(wrapper);
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        // Requests that arrive while a wrapped listener runs are dropped, not deferred.
        if (ignoreScroll)
            return;
        smoothScrollBy(dx, dy, (Interpolator) null);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Same rule as smoothScrollBy.
        if (ignoreScroll)
            return;
        // RecyclerView zeroes an axis the layout manager cannot scroll and ignores a frozen layout.
        super.scrollBy(x, y);
    }

    /**
     * Static setter that returns the value it just stored.
     */
    public static boolean setIgnoreScroll(TrackRecyclerView trackRecyclerView, boolean ignoreScroll1) {
        trackRecyclerView.ignoreScroll = ignoreScroll1;
        return ignoreScroll1;
    }
}
