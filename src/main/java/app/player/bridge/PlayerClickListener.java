/*
 * Forwards clicks to the player's play-button listener only while a fade animator exists and is
 * not running, so clicks during the fade are dropped.
 */
package app.player.bridge;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class PlayerClickListener implements View.OnClickListener {
    public final ExoGLVideoPlayer player;

    public PlayerClickListener(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // A null fadeAnimator drops the click as well.
        if (player.fadeAnimator != null && !player.fadeAnimator.isRunning()) {
            if (player.playBtnClickListener != null) {
                player.playBtnClickListener.onClick(v);
            }
        }
    }
}
