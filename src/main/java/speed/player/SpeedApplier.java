/*
 * Sets the player's video speed from the speed segments of the clip at the playback position, and
 * uses 1x when no segment covers it.
 */
package speed.player;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.merge.render.BaseRender;
import speed.model.SpeedSegment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class SpeedApplier extends BaseRender {

    public SpeedApplier(MergeMediaPlayer player) { super(player); }

    @Override
    public void onInit(Timeline timeline) {
        // When disabled, the player is reset to normal speed once at init; progress updates then
        // return early.
        if (!isEnabled()) {
            player.setVideoSpeed(1);
        }
    }

    @Override
    public void onProgressUpdate(Timeline timeline, long progress) {
        if (!enabled) {
            return;
        }
        long time = 0;
        float clipSpeed = -1F;
        for (Clip clip : timeline.clips) {
            long duration = ClipUtils.getDuration(0, clip);
            time += duration;
            // time is the end of this clip on the timeline, so clips ending at or before progress
            // are skipped. For example, with durations 3000 and 2000 and progress 4000, the first
            // clip is skipped and the second is used at offset 1000.
            if (!clip.isVideo() || clip.keyframes.isEmpty() || time <= progress) {
                continue;
            }
            long start = time - duration;
            long seekTime = ClipUtils.timelineToSource(0, clip, (int) (progress - start));
            for (SpeedSegment speedSegment : clip.keyframes) {
                // Both ends are inclusive and the first matching segment wins; if none matches,
                // clipSpeed stays -1 and the player falls back to 1x.
                if (seekTime >= speedSegment.startTime && seekTime <= speedSegment.endTime) {
                    clipSpeed = speedSegment.speed;
                    break;
                }
            }

            break;
        }
        player.setVideoSpeed(clipSpeed > 0 ? clipSpeed : 1);
    }
}
