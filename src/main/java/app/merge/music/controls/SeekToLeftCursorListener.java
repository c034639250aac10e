/*
 * Completion listener for the range picker's player. When playback ends, it pauses and seeks back
 * to the left cursor value, then refreshes the time labels and the progress at that point, so
 * playback is left sitting at the start of the range.
 */
package app.merge.music.controls;

import app.audio.player.AudioVolumePlayer;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class SeekToLeftCursorListener implements AudioVolumePlayer.CompletionListener {
    public final BGMRangePickView view;

    public SeekToLeftCursorListener(BGMRangePickView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(AudioVolumePlayer player) {
        int startMs = BGMRangePickView.getRangeSeekBar(view).getLeftCursorValue();
        player.pause();
        player.seek(startMs);

        BGMRangePickView.updateTimeLabelsFor(view);
        BGMRangePickView.updateProgress(view, startMs, BGMRangePickView.getDurationMs(view));
    }
}
