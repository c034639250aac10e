package app.localvideo.list;

import app.clip.sort.VideoScanListener;

/**
 * The videos tab's scan listener: the scan fills the fragment's list through it; without storage
 * permission the tab shows the no-permission view and waits for the grant broadcast.
 */
public class VideoScanner implements VideoScanListener {
    public final LocalVideosFragment fragment;

    public VideoScanner(LocalVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void scanFailed() {
        if (!fragment.isAdded()) {
            return;
        }
        LocalVideosFragment.applyState(fragment, LocalVideosFragment.LoadState.NO_PERMISSION);
        LocalVideosFragment.setReady(fragment, true);
    }
}
