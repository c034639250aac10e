/*
 * Sets the main player's video volume from the clip that was sought to, and reports itself as
 * always enabled.
 */
package app.video.bgm.player;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class VolumeBgmPlayer extends BaseRender {

  public VolumeBgmPlayer(MergeMediaPlayer player) {
    super(player);
  }

  @Override public void onSeek(Timeline data, long clipId) {
    Clip found = null;
    for (Clip clip : data.clips) {
      if (clip.clipId == clipId) {
        found = clip;
        break;
      }
    }
    // An unknown id or a non-video clip leaves the volume as it was; the first clip matching
    // clipId wins.
    if (found != null && found.isVideo()) {
      player.setVideoVolume(found.scale);
    }
  }

  @Override public boolean isEnabled() {
    return true;
  }
}
