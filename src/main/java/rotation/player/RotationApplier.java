/*
 * On each seek, finds the clip with the given id and sets the player's rotation from that clip's
 * audioTrack rotation. It falls back to 0 when rendering is disabled, the clip is not found or the
 * clip has no audioTrack.
 */
package rotation.player;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class RotationApplier extends BaseRender {

    public RotationApplier(MergeMediaPlayer player) {
        super(player);
    }

    @Override
    public void onSeek(Timeline timeline, long clipId) {
        // An empty or null timeline returns early, leaving the player's current rotation
        // unchanged.
        if (timeline == null || timeline.clips.isEmpty()) {
            return;
        }
        Clip currentClip = null;
        for (Clip clip : timeline.clips) {
            if (clip.clipId == clipId) {
                currentClip = clip;
                break;
            }
        }
        if (!enabled || currentClip == null || currentClip.audioTrack == null) {
            player.setRotate(0);
            return;
        }
        player.setRotate(currentClip.audioTrack.rotation);
    }
}
