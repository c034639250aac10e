/*
 * On each seek, finds the clip with the given id in the timeline and shows that clip's frame
 * overlay in the player's frame view. The overlay resource is chosen from the timeline's
 * orientation and loaded with Glide. The view is cleared when the renderer is disabled or the clip
 * has no overlay. When no clip has the id, the view is left unchanged.
 */
package app.merge.frame.render;

import android.widget.ImageView;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.merge.render.BaseRender;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class FrameRenderer extends BaseRender {
	public MergeMediaPlayer mediaPlayer;

	public FrameRenderer(MergeMediaPlayer player) {
		super(player);
		mediaPlayer = player;
	}

	@Override
	public void onSeek(Timeline timeline, long seekClipId) {
		ImageView frameView = mediaPlayer.getFrameContainer();

		if (!enabled) {
			// Resource id 0 clears the image, so no stale frame stays visible while rendering is
			// off.
			frameView.setImageResource(0);
			return;
		}
		Clip seekClip = null;
		for (Clip clip : timeline.clips) {
			if (clip.clipId == seekClipId) {
				seekClip = clip;
				break;
			}
		}
		// An unknown id returns without touching the view, so whatever frame was shown before
		// remains.
		if (seekClip == null) {
			return;
		}

		// -1 (portrait) selects portraitRes, 1 (landscape) selects landscapeRes, and any other value
		// selects squareRes.
		int frameType = ClipUtils.getOrientation(timeline);
		if (seekClip.overlay == null) {
			frameView.setImageResource(0);
		} else {
			Logger.debug("FrameRender", "frameType:"+frameType);
			// Pick the frame resource matching the timeline's frame type
			int res = frameType == -1 ? seekClip.overlay.portraitRes : (frameType == 1 ? seekClip.overlay.landscapeRes : seekClip.overlay.squareRes);
			// The request is tied to the player through Glide.with, and the loaded image replaces
			// the view's current contents.
			Glide.with(mediaPlayer).load(res).into(frameView);
		}
	}
}
