/*
 * Render layer that sets the merge player's background from the clip being sought to. When the
 * layer is disabled, it clears the background on init and on every seek.
 */
package app.merge.background.player;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class BgPlayerLayer extends BaseRender {

    public BgPlayerLayer(final MergeMediaPlayer player) {
        super(player);
    }

    @Override
    public void onInit(final Timeline timeline) {
        if (!enabled)player.setBackgroundBitmap(null);
    }

    @Override
    public void onSeek(final Timeline timeline, final long itemId) {
        if (!enabled) {
            player.setBackgroundBitmap(null);
            return;
        }

        Clip crpInfo = null;
        // Scans every clip without stopping, so if ids repeat, the last match is used.
        for (Clip item : timeline.clips) {
            if (item.clipId == itemId) {
                crpInfo = item;
            }
        }

        if (crpInfo != null && crpInfo.transition != null) {
            // Type 1 asks the player to refresh its blur wall instead of drawing the stored
            // bitmap; the blur is applied for every type.
            if (crpInfo.transition.type == 1) {
                player.refreshBlurWall();
            } else {
                player.setBackgroundBitmap(crpInfo.transition.bitmap);
            }
            player.setBackgroundBlur(crpInfo.transition.blur);
        } else {
            player.setBackgroundBitmap(null);
        }
    }
}
