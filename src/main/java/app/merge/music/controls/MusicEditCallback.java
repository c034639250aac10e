/*
 * Carries the owner view, the edited track, the track's volume when editing began (startValue) and
 * the owner's lastVolume at that moment (endValue) for the volume panel.
 */
package app.merge.music.controls;

import app.video.music.model.MusicTrack;

public class MusicEditCallback implements BgmToolbarView.BgmToolbarCallback {
    public final BgmToolView view;
    public final MusicTrack track;
    public final float startValue;
    public final float endValue;

    public MusicEditCallback(BgmToolView bgmToolView, MusicTrack musicTrack, float copyVolume, float lastVolume) {
        this.view = bgmToolView;
        this.track = musicTrack;
        this.startValue = copyVolume;
        this.endValue = lastVolume;
    }
}
