package app.merge.crop.render;

import android.graphics.RectF;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

/**
 * Shows the selected clip cropped: on every seek to a clip its crop rectangle (clip.filter, in
 * fractions of the frame) goes to the player, and a clip without one, or a disabled render, shows
 * the whole frame.
 */
public class CropRender extends BaseRender {

    public CropRender(MergeMediaPlayer player) {
        super(player);
    }

    @Override
    public void onSeek(Timeline timeline, long clipId) {
        if (timeline == null || timeline.clips.isEmpty()) {
            return;
        }
        Clip currentClip = timeline.findClip(clipId);
        RectF crop = null;
        if (enabled && currentClip != null && currentClip.filter != null) {
            crop = currentClip.filter.cropRect;
        }
        player.setVideoCrop(crop);
    }
}
