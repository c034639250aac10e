package app.merge.music.controls;

import android.widget.SeekBar;

import app.media.text.CommonUtils;
import player.bgm.BgmPlayer;

/**
 * Turns the volume seek bar into live preview volume and reports when the user lets go.
 */
public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final BgmToolbarView volumePanel;

    public VolumeSeekListener(BgmToolbarView panel) {
        this.volumePanel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 80 becomes 0.8, passed through the panel's halveVolume before it reaches both
        // the player and the range view. It runs for programmatic and user changes alike.
        BgmPlayer player = BgmToolbarView.getPlayer(volumePanel);
        player.setVolume(BgmToolbarView.halveVolume(volumePanel, progress / 100.f));
        BgmToolbarView.getRangePickView(volumePanel).setAudioVolume(BgmToolbarView.halveVolume(volumePanel, progress / 100.f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        CommonUtils.reportEvent("page", "merge_add_bgm_dialog", "btn", "music_volume", "click");
    }
}
