/*
 * Play button handler for the range picker: it pauses when playing and otherwise hands off to
 * resetPlaybackFor.
 */
package app.merge.music.controls;

import android.view.View;

import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class PlayToggleClickListener implements View.OnClickListener {
    public final BGMRangePickView rangeView;

    public PlayToggleClickListener(BGMRangePickView rangeView) {
        this.rangeView = rangeView;
    }

    @Override
    public void onClick(View v) {
        if (BGMRangePickView.isPlayingFor(rangeView)) {
            BGMRangePickView.pausePlaybackFor(rangeView);
        } else {
            BGMRangePickView.resetPlaybackFor(rangeView);
        }
        // The event is sent for both pause and play, so its count includes both.
        CommonUtils.reportEvent("page", "merge_add_bgm_dialog", "btn", "music_play", "click");
    }
}
