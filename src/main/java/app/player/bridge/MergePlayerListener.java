/*
 * Passes player state changes on to the merge view's render listener. When the view is waiting to
 * be shown and the state is 4, it first clears the pending flag and makes the view visible.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class MergePlayerListener implements MediaPlayerCore.StateCallback {

    public final MergeExoGLVideoView view;

    public MergePlayerListener(final MergeExoGLVideoView mergeExoGLVideoView) {
        this.view = mergeExoGLVideoView;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int deltaTimeSec) {
        if (playbackState == 4 && this.view.isPendingShow()) {
            this.view.setPendingShow(false);
            // 0 is View.VISIBLE, so an already visible view is left untouched.
            if (this.view.getVisibility() != 0) {
                this.view.setVisibility(0);
            }
        }
        if (this.view.getRenderListener() != null) {
            this.view.getRenderListener().onStateChanged(playWhenReady, playbackState, deltaTimeSec);
        }
    }
}
