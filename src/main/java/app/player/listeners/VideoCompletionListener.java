/*
 * On completion, sets the video view's current and target state to 5, hides its media controller
 * and notifies its user completion listener.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VMVideoView videoView;

    public VideoCompletionListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // state 5: playback completed
        VMVideoView.setCurrentState(videoView,5);
        // Setting the target too keeps surface changes from restarting playback, since
        // VideoSurfaceCallback starts only when the target is 3.
        VMVideoView.setTargetState(videoView,5);
        if (VMVideoView.getMediaController(videoView) != null) {
            VMVideoView.getMediaController(videoView).hide();
        }
        if (VMVideoView.getUserCompletionListener(videoView) != null) {
            VMVideoView.getUserCompletionListener(videoView).onCompletion(VMVideoView.getMediaPlayer(videoView));
        }
    }
}
