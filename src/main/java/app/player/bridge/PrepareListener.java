/*
 * After the player is prepared, notifies the view's prepared listener and enables its media
 * controller. It then applies settings stored on the view: a nonzero seek position, a speed other
 * than 1.0, and the volume. Play-when-ready is set last from the view's started flag, so playback
 * begins only after these settings are applied.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class PrepareListener implements MediaPlayerCore.PreparedCallback {

    public final VMExoGLVideoView view;

    public PrepareListener(final VMExoGLVideoView vmExoGLVideoView) {
        this.view = vmExoGLVideoView;
    }

    @Override
    public void onPrepared(final MediaPlayerCore mediaPlayerCore) {
        if (VMExoGLVideoView.getPreparedListener(this.view) != null) {
            VMExoGLVideoView.getPreparedListener(this.view).onPrepared(mediaPlayerCore);
        }
        if (VMExoGLVideoView.getMediaController(this.view) != null) {
            VMExoGLVideoView.getMediaController(this.view).setEnabled(true);
        }
        final int seekPosition = VMExoGLVideoView.getSeekPosition(this.view);
        if (seekPosition != 0) {
            this.view.seekTo(seekPosition);
        }
        final float playbackSpeed = VMExoGLVideoView.getPlaybackSpeed(this.view);
        if (playbackSpeed != 1.0f) {
            this.view.setPlaybackSpeed(playbackSpeed);
        }
        this.view.setVolume(VMExoGLVideoView.getVolume(this.view));
        VMExoGLVideoView.getPlayer(this.view).setPlayWhenReady(VMExoGLVideoView.isStarted(this.view));
    }

}
