/*
 * Forwards MediaPlayer info events to the video view's user info listener and returns true whether
 * or not one is set, marking each event as handled.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final VMVideoView videoView;

    public VideoInfoListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (VMVideoView.getUserInfoListener(videoView) != null) {
            VMVideoView.getUserInfoListener(videoView).onInfo(mp, what, extra);
        }
        return true;
    }
}
