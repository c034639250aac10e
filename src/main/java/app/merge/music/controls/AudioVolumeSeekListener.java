/*
 * Forwards user drags on the toolbar's audio slider to the editor as a clip volume, and logs an
 * event when a drag ends. The slider runs 0 to 200, so progress / 100 gives 0 to 2, which
 * halveVolume then divides by two to give 0 to 1.
 */
package app.merge.music.controls;

import android.widget.SeekBar;

import app.media.text.CommonUtils;

public class AudioVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final BgmToolbarView toolbar;

    public AudioVolumeSeekListener(BgmToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the setProgress call during bind, arrive with fromUser
        // false and are ignored, so only real drags change the editor's clip volume. Example:
        // progress 150 gives 1.5, which is halved to 0.75.
        if (fromUser && BgmToolbarView.getCallback(toolbar) != null) {
            BgmToolbarView.BgmToolbarCallback callback = BgmToolbarView.getCallback(toolbar);
            float volume = BgmToolbarView.halveVolume(toolbar, progress / 100f);
            // The callback must be a MusicEditCallback; its view receives the halved volume.
            BgmToolView.setClipsVolume(((MusicEditCallback) callback).view, volume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        CommonUtils.reportEvent("page", "merge_add_bgm_dialog", "btn", "audio_volume", "click");
    }

}
