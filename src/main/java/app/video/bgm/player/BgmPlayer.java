/*
 * Drives a separate music-track player in step with the main merge player. onInit hands it the
 * timeline's track list, and onProgressUpdate seeks it and starts it while the main player reports
 * status 2. State changes from the main player re-seek it on status 2 and pause it on 0 or 1.
 * Errors from the track player are posted to the main thread as a PlayErrorTask, and the sync work
 * is skipped while the render is not enabled.
 */
package app.video.bgm.player;

import app.core.storage.task.ThreadUtils;
import app.editor.project.Timeline;
import app.merge.render.BaseRender;
import app.util.Logger;
import app.video.music.model.MusicTrack;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.List;

public class BgmPlayer extends BaseRender {

  public final bgmplayer
      .BgmPlayer trackPlayer = new bgmplayer
      .BgmPlayer();
  public boolean hasTracks;
  /**
   * Stays false until onInit runs while enabled, so refreshTrackState does nothing before tracks
   * is set.
   */
  public boolean initialized;
  public List<MusicTrack> tracks;
  /**
   * Holds the last timeline progress in milliseconds; a repeated equal progress value is ignored.
   */
  public long position;

  public BgmPlayer(MergeMediaPlayer player) {
    super(player);
    trackPlayer.errorListener = (mp, what) -> {
      ThreadUtils.runOnMainThread(new PlayErrorTask(this));
    };

    player.addRenderListener(state -> {
      refreshTrackState();
      if (enabled && hasTracks) {
        switch (state) {
          // status 2 means the video is playing
          case 2:
           bgmplayer.BgmPlayer sound =
                trackPlayer;
            int newPosition = (int) position;
            sound.seekTo(newPosition);

            MusicTrack currentTrack = sound.currentTrack;
            if (currentTrack != null && sound.mediaPlayer != null) {
              // This is the offset inside the current track: at position 5000 with positionLeft
              // 2000, the media player seeks to 3000 and restarts only if the track player was
              // already PLAYING.
              int playingAt = (int) (newPosition - currentTrack.positionLeft);
              sound.mediaPlayer.pause();
              sound.mediaPlayer.seekTo(playingAt);
              if (sound.state
                  == bgmplayer.BgmPlayer.State.PLAYING) {
                sound.mediaPlayer.start();
              }
              break;
            }
            sound.stop();
            break;

          case 0:
          case 1:
            trackPlayer.pause();
            break;
        }
      }
    });
  }

  @Override public void onProgressUpdate(Timeline data, long progress) {
    if (!enabled) {
      return;
    }
    refreshTrackState();
    if (position == progress) {
      return;
    }

    position = progress;
    if (hasTracks && player.getStatus() == 2) {
      bgmplayer.BgmPlayer trackPlayer =
          this.trackPlayer;
      trackPlayer.seekTo((int) position);
      if (trackPlayer.mediaPlayer != null) {
        bgmplayer.BgmPlayer.State state =
            trackPlayer.state;
        // Any other state, or a null media player, falls through to the warning.
        if (state == bgmplayer.BgmPlayer.State.PREPARED
            || state == bgmplayer.BgmPlayer.State.PAUSED) {
          trackPlayer.mediaPlayer.start();
          trackPlayer.state =
              bgmplayer.BgmPlayer.State.PLAYING;
          return;
        }
      }
      Logger.warn("VideoEditBGMPlayer", "BGMPlayer state is not PREPARED!");
    }
  }

  @Override public void onInit(Timeline data) {
    if (!enabled) {
      trackPlayer.stop();
      return;
    }

    this.initialized = true;
    this.tracks = data.texts;
    refreshTrackState();
    bgmplayer.BgmPlayer trackPlayer =
        this.trackPlayer;
    trackPlayer.tracks = this.tracks;
    trackPlayer.currentTrack = null;
  }

  public final void refreshTrackState() {
    if (!initialized) {
      return;
    }

    hasTracks = !tracks.isEmpty();
    if (!hasTracks) {
      trackPlayer.pause();
    }
  }
}
