package app.player.listeners;

import android.media.MediaPlayer;
import android.os.Build;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

/**
 * Completes the prepared transition. It restores the pending seek, speed and volume, sizes the
 * surface, and starts playback when the target state asks for it.
 */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VMVideoView videoView;
    public VideoPreparedListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // state 2: prepared
        VMVideoView.setCurrentState(videoView,2);

        // The user listener runs before the stored seek, speed and volume are applied. It gets the
        // view's stored player rather than mp.
        if (VMVideoView.getUserPreparedListener(videoView) != null) {
            VMVideoView.getUserPreparedListener(videoView).onPrepared(VMVideoView.getMediaPlayer(videoView));
        }
        if (VMVideoView.getMediaController(videoView) != null) {
            VMVideoView.getMediaController(videoView).setEnabled(true);
        }
        VMVideoView.setVideoWidth(videoView,mp.getVideoWidth());
        VMVideoView.setVideoHeight(videoView,mp.getVideoHeight());

        int seekToPosition = VMVideoView.getSeekWhenPrepared(videoView);
        if (seekToPosition != 0) {
            videoView.seekTo(seekToPosition);
        }
        // Speed is only restored on API 23 (M) and above; -1 marks that no speed was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            float speed = VMVideoView.getSpeed(videoView);
            if(speed != -1){
                videoView.setPlaySpeed(speed);
            }
        }

        float left = VMVideoView.getLeftVolume(videoView);
        float right = VMVideoView.getRightVolume(videoView);
        // -1 in either channel means no volume was set, so both channels must be present.
        if (left != -1 && right != -1) {
            videoView.setVolume(left, right);
        }

        if (VMVideoView.getVideoWidth(videoView) != 0 && VMVideoView.getVideoHeight(videoView) != 0) {
            videoView.getHolder().setFixedSize(VMVideoView.getVideoWidth(videoView), VMVideoView.getVideoHeight(videoView));
            // When the surface already matches, no surface-changed callback follows, so playback
            // must start here.
            if (VMVideoView.getSurfaceWidth(videoView) == VMVideoView.getVideoWidth(videoView) &&
                    VMVideoView.getSurfaceHeight(videoView) == VMVideoView.getVideoHeight(videoView)) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.

                // target state 3: playing
                if (VMVideoView.getTargetState(videoView) == 3) {
                    videoView.start();
                    if (VMVideoView.getMediaController(videoView) != null) {
                        VMVideoView.getMediaController(videoView).show();
                    }
                } else if (!videoView.isPlaying() &&
                        (seekToPosition != 0 || videoView.getCurrentPosition() > 0)) {
                    if (VMVideoView.getMediaController(videoView) != null) {
                        // Show the media controls when we're paused into a video and make 'em stick.
                        VMVideoView.getMediaController(videoView).show(0);
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (VMVideoView.getTargetState(videoView) == 3) {
                videoView.start();
            }
        }
    }
}
