/*
 * Shows the player's controls on each info event from the MediaPlayer, logging what and extra,
 * then forwards the event to the player's info listener.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoPlayer;

public class PlayerInfoListener implements MediaPlayer.OnInfoListener {
    public final VMVideoPlayer player;

    public PlayerInfoListener(VMVideoPlayer owner) {
        this.player = owner;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.debug("LocalVideoPlayer", "onInfo: what=" + what + " extra=" + extra);
        player.showDefault();
        // Call the user listener's method.
        if (VMVideoPlayer.getInfoListener(player) != null){
            VMVideoPlayer.getInfoListener(player).onInfo(mp, what, extra);
        }
        // False is returned regardless of the forwarded listener's result.
        return false;
    }
}
