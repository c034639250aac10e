package app.video.bgm.player;

import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.R;

public class PlayErrorTask implements Runnable {

    public final BgmPlayer owner;

    public PlayErrorTask(BgmPlayer owner) {
        this.owner = owner;
    }

    /**
     * Posted to the UI thread on a track error. It stops the track player, then pauses main
     * playback.
     */
    @Override
    public void run() {
        MediaUtils.showShortToast(R.string.vids_play_audio_error);
        owner.trackPlayer.stop();
        owner.player.pauseRender();
    }
}
