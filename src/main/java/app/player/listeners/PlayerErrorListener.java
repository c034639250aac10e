/*
 * Reacts to a playback error by fading out the player's controls and then passing the error, with
 * its video path, to the player's error listener.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoPlayer;
import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class PlayerErrorListener implements VMVideoView.PlaybackErrorListener {
    public final VMVideoPlayer player;

    public PlayerErrorListener(VMVideoPlayer owner) {
        this.player = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra, String videoPath) {
        Logger.debug("LocalVideoPlayer", "onError");
        player.hideIfVisible();
        // Call the user listener's method.
        if (VMVideoPlayer.getErrorListener(player) != null){
            // The user listener's return value is ignored; this method reports the error as
            // handled whatever that listener returns.
            VMVideoPlayer.getErrorListener(player).onError(mp, what, extra, videoPath);
        }
        // Returning true marks the error as handled.
        return true;
    }
}
