/*
 * Sets the merge player's filter after a seek. When enabled, it looks for the timeline clip whose
 * clipId equals the seek value, keeps that clip in selectedClip, and passes the clip's filter type
 * to the player. When disabled, it clears the filter.
 */
package app.merge.filter.apply;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.media.filter.FilterType;
import app.merge.filter.info.ClipSpeed;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class MagicFilterSelector extends BaseRender {

    public MergeMediaPlayer mediaPlayer;

    public Clip selectedClip;

    public MagicFilterSelector(MergeMediaPlayer player) {
        super(player);
        mediaPlayer = player;
    }

    @Override
    public void onSeek(Timeline timeline, long seekToTime) {
        if (enabled) {
            for (Clip clip : timeline.clips) {
                if (clip.clipId == seekToTime) {
                    selectedClip = clip;
                    break;
                }
            }

            // selectedClip keeps its value between calls. If this seek matched nothing, the clip
            // from an earlier seek is used. If there never was one, the player's filter is left as
            // it was.
            if (selectedClip == null) return;

            ClipSpeed info = selectedClip.speed;
            FilterType filter = info != null ? info.filterType : FilterType.NONE;
            mediaPlayer.setMagicFilter(filter);
        } else {
            mediaPlayer.setMagicFilter(FilterType.NONE);
        }
    }
}
