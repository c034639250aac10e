/*
 * Logs that the fragment's trailing not-found row was shown when scrolling stops with that row
 * visible and autoLoadPending false. This listener never sets the flag, so each such stop logs
 * again until the fragment sets it.
 */
package media.picker;

import android.support.v7.widget.RecyclerView;

import app.media.files.MediaFiles;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final LocalMusicFragment fragment;

    public LoadMoreScrollListener(LocalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!LocalMusicFragment.isAutoLoadPending(fragment) && newState == RecyclerView.SCROLL_STATE_IDLE
                && LocalMusicFragment.checkLastItemVisible(fragment)) {
            MediaFiles.logNotFoundShow();
        }
    }

}
