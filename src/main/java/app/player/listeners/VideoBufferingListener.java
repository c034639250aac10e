/*
 * Stores each buffering percentage the MediaPlayer reports on the video view, where it replaces
 * the previous value.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    public final VMVideoView videoView;

    public VideoBufferingListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        VMVideoView.setBufferPercent(videoView,percent);
    }
}
