/*
 * Pauses the view and shows its controls when playback completes, then forwards the completion to
 * the view's own completion listener if one is set.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

/**
 * 播放完成时的回调
 */
public class CompletionListener implements MediaPlayerCore.CompletionCallback {

    public final VMExoGLVideoView view;

    public CompletionListener(final VMExoGLVideoView vmExoGLVideoView) {
        this.view = vmExoGLVideoView;
    }

    @Override
    public void onCompletion(final MediaPlayerCore mediaPlayerCore) {
        // The view is paused and the controls are shown before the external listener runs.
        this.view.pause();
        VMExoGLVideoView.showControls(this.view);
        if (VMExoGLVideoView.getCompletionListener(this.view) != null) {
            VMExoGLVideoView.getCompletionListener(this.view).onCompletion(mediaPlayerCore);
        }
    }

}
