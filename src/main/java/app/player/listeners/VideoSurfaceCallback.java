/*
 * Ties the video view's playback to its surface lifecycle: creation stores the holder and opens
 * the video, a size change may start playback, and destruction clears the holder, hides the
 * controller and flags the surface as destroyed.
 */
package app.player.listeners;

import android.view.SurfaceHolder;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class VideoSurfaceCallback implements SurfaceHolder.Callback {
    public final VMVideoView videoView;

    public VideoSurfaceCallback(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int w, int h) {
        VMVideoView.setSurfaceWidth(videoView,w);
        VMVideoView.setSurfaceHeight(videoView,h);
        // target state 3: playing
        boolean isValidState = (VMVideoView.getTargetState(videoView) == 3);
        // Playback starts here only when the surface matches the video size; e.g. a 1280x720 video
        // starts on a 1280x720 surface, while a 1920x1080 surface waits for a later change.
        boolean hasValidSize = (VMVideoView.getVideoWidth(videoView) == w && VMVideoView.getVideoHeight(videoView) == h);
        if (VMVideoView.getMediaPlayer(videoView) != null && isValidState && hasValidSize) {
            // A pending seek is applied before start so playback resumes at the saved position.
            if (VMVideoView.getSeekWhenPrepared(videoView) != 0) {
                videoView.seekTo(VMVideoView.getSeekWhenPrepared(videoView));
            }
            videoView.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VMVideoView.setSurfaceHolder(videoView,holder);
        VMVideoView.openVideo(videoView);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        VMVideoView.setSurfaceHolder(videoView,null);
        if (VMVideoView.getMediaController(videoView) != null) {
            VMVideoView.getMediaController(videoView).hide();
        }
        VMVideoView.setSurfaceDestroyed(videoView,true);
    }
}
