/*
 * Once the MediaPlayer is prepared, sets the player's progress control maximum to the media
 * duration, shows the controls, then forwards the event to the player's prepared listener.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoPlayer;

public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VMVideoPlayer player;

    public PlayerPreparedListener(VMVideoPlayer owner) {
        this.player = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("LocalVideoPlayer", "onPrepared");
        // With no controller, only the showing and forwarding happen.
        if (VMVideoPlayer.getController(player) != null){
            VMVideoPlayer.getController(player).setMax(mp.getDuration());
        }
        player.showDefault();
        // Call the user listener's method.
        if (VMVideoPlayer.getPreparedListener(player) != null){
            VMVideoPlayer.getPreparedListener(player).onPrepared(mp);
        }
    }
}
