/*
 * Replacement for ExoPlayer 1.5.5's event handler inside ExoPlayerImpl (the app's modified fork,
 * which no registry serves): hands the internal player's replies to ExoPlayerImpl.handleMessage on
 * the thread that made the player.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlayerHandler extends Handler {

    public final ExoPlayerImpl player;

    public PlayerHandler(ExoPlayerImpl player) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        player.handleMessage(msg);
    }
}
