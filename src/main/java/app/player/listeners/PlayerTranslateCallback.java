/*
 * Picks between an English and a local link for the share dialog by delegating to
 * LinkUtil.pickLink, passing this callback along.
 */
package app.player.listeners;

import app.share.LinkUtil;
import app.share.ShareDialog;

import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

public class PlayerTranslateCallback implements ShareDialog.ShareResolver {
    public final PlayerActivity activity;

    public PlayerTranslateCallback(PlayerActivity owner) {
        this.activity = owner;
    }

    @Override
    public String resolve(String english, String local) {
        return LinkUtil.pickLink(this, english, local);
    }
}
