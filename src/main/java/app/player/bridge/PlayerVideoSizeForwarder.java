/*
 * Relays video size changes from a MediaPlayerCore to the ExoGLVideoPlayer's
 * videoSizeChangedListener, passing every argument unchanged; nothing happens while that listener
 * is null.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class PlayerVideoSizeForwarder implements MediaPlayerCore.VideoSizeCallback {
    public final ExoGLVideoPlayer player;

    public PlayerVideoSizeForwarder(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayerCore mp, int width, int height, int sarNum, float sarDen) {
        if (player.videoSizeChangedListener != null) {
            player.videoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }
}
