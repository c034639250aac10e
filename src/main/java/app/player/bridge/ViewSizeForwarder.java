/*
 * Passes size changes of the GL video view, unchanged, to the video player's own size listener.
 * Nothing happens when that listener is null, and no size is stored here.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;
import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class ViewSizeForwarder implements VMExoGLVideoView.VideoViewSizeChangedListener {
    public final ExoGLVideoPlayer player;

    public ViewSizeForwarder(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (player.videoViewSizeChangedListener != null) {
            player.videoViewSizeChangedListener.onSizeChanged(width, height);
        }
    }
}
