/*
 * Keeps a video view's stored size in step with the MediaPlayer and, when both dimensions are
 * known, fixes the surface to that size and requests a new layout.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final VMVideoView videoView;

    public VideoSizeListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The dimensions are read from mp rather than from the width and height arguments.
        VMVideoView.setVideoWidth(videoView,mp.getVideoWidth());
        VMVideoView.setVideoHeight(videoView,mp.getVideoHeight());
        // A zero dimension means the size is not yet known, so the surface is left alone.
        if (VMVideoView.getVideoWidth(videoView) != 0 && VMVideoView.getVideoHeight(videoView) != 0) {
            videoView.getHolder().setFixedSize(VMVideoView.getVideoWidth(videoView), VMVideoView.getVideoHeight(videoView));
            videoView.requestLayout();
        }
    }
}
