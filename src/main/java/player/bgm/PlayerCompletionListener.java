/*
 * Handles the end of playback for a BgmPlayer by marking it complete, then either restarting it in
 * loop mode or reporting completion to its listener.
 */
package player.bgm;

import app.audio.player.AudioVolumePlayer;

public class PlayerCompletionListener implements AudioVolumePlayer.CompletionListener {
    public final BgmPlayer player;

    public PlayerCompletionListener(BgmPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(AudioVolumePlayer mp) {
        // Set first so start sees COMPLETE, and because loop is on in that branch, start still
        // plays.
        player.state = BgmPlayer.STATE_COMPLETE;
        if (player.loop) {
            player.start();
        } else {
            // 播放完成
            if (player.onCompleteListener != null) {
                player.onCompleteListener.onComplete(player);
            }
        }
    }
}
