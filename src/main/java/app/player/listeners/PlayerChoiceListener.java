/*
 * Holds the player activity as a delete callback for VideoDeleteHandler; it declares no methods of
 * its own.
 */
package app.player.listeners;

import app.videocreator.result.VideoDeleteHandler;

import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

public class PlayerChoiceListener implements VideoDeleteHandler.DeleteCallback {
    public final PlayerActivity activity;

    public PlayerChoiceListener(PlayerActivity owner) {
        this.activity = owner;
    }
}
