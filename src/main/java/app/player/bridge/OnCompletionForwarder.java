/*
 * When playback reaches the end, pauses the view and, unless it shows an image, calls the view's
 * completion listener with true and the player.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class OnCompletionForwarder implements MediaPlayerCore.CompletionCallback {
    public final MergeExoGLVideoView view;

    public OnCompletionForwarder(MergeExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayerCore mp) {
        // The pause runs before the image-mode check, so it applies in both modes.
        view.pause();
        if (view.isImageMode()) {
            return;
        }
        // 播放资源完毕
        if (view.getCompletionListener() != null) {
            view.getCompletionListener().onCompletion(true, mp);
        }
    }
}
