/*
 * Marks the player as completed when the MediaPlayer finishes, then forwards the event unchanged
 * to the player's completion listener, if one is set.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoPlayer;

public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VMVideoPlayer player;

    public PlayerCompletionListener(VMVideoPlayer owner) {
        this.player = owner;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        Logger.debug("LocalVideoPlayer", "onCompletion");
        // play state 3: completed
        player.playState = 3;
        // Call the user listener's method.
        if (VMVideoPlayer.getCompletionListener(player) != null){
            VMVideoPlayer.getCompletionListener(player).onCompletion(mp);
        }
    }
}
