/*
 * Forwards errors from the underlying player to the owning BgmPlayer's errorListener as it stands
 * when the error arrives; errors are dropped while none is set.
 */
package bgmplayer;

import player.bgm.BgmPlayer.OnErrorListener;

public class PlayerErrorRelay implements OnErrorListener {

    public final BgmPlayer player;
    public PlayerErrorRelay(BgmPlayer player) {
        this.player = player;
    }

    @Override
    public void onError(player.bgm.BgmPlayer mediaPlayer, Exception e) {
        OnErrorListener errorListener = player.errorListener;
        if (errorListener != null) {
            errorListener.onError(mediaPlayer, e);
        }
    }
}
