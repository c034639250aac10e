/*
 * On a playback error, releases the BgmPlayer, which leaves it idle with no player, before passing
 * the error to its listener, which may prepare it again.
 */
package player.bgm;

import app.audio.player.AudioVolumePlayer;

public class PlayerErrorListener implements AudioVolumePlayer.ErrorListener{

    public final BgmPlayer player;

    public PlayerErrorListener(BgmPlayer player) {
        this.player = player;
    }

    @Override
    public void onError(AudioVolumePlayer player, Exception ex) {
        this.player.release();
        if (this.player.onErrorListener != null) {
            this.player.onErrorListener.onError(this.player, ex);
        }
    }
}
