/*
 * Writes a start and an end time into the range picker's labels using its label format, moves the
 * seek bar's needle cursor to the start with the loop flag, and redraws the bar. The fields are
 * fixed at construction, so each run shows the values captured then.
 */
package app.merge.music.controls;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class RangeTextRunnable implements Runnable {
    public final BGMRangePickView view;
    public final int startMs;
    public final int endMs;
    public final boolean loop;

    public RangeTextRunnable(BGMRangePickView view, int startMs, int endMs, boolean loop) {
        this.view = view;
        this.startMs = startMs;
        this.endMs = endMs;
        this.loop = loop;
    }

    @Override
    public void run() {
        BGMRangePickView.getCurPositionText(view).setText(BGMRangePickView.getLabelFormat(view).format(startMs));
        BGMRangePickView.getDurationText(view).setText(BGMRangePickView.getLabelFormat(view).format(endMs));
        BGMRangePickView.getRangeSeekBar(view).applyNeedleCursorValue(startMs, loop);
        BGMRangePickView.getRangeSeekBar(view).invalidate();
    }
}
