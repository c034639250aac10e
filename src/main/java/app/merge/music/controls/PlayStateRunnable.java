/*
 * Keeps the range picker's play button and its update task in step with the playing state. While
 * playing it shows the pause icon and schedules the update task; otherwise it shows the play icon
 * and unregisters the task.
 */
package app.merge.music.controls;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class PlayStateRunnable implements Runnable {
    public final BGMRangePickView rangeView;

    public PlayStateRunnable(BGMRangePickView rangeView) {
        this.rangeView = rangeView;
    }

    @Override
    public void run() {
        if (BGMRangePickView.isPlayingFor(rangeView)) {
            BGMRangePickView.getPlayButton(rangeView).setImageResource(R.drawable.vids_bgm_pause_normal);
            // The update task runs only between this schedule call and the matching unregister in
            // the other branch.
            BGMRangePickView.getScheduler(rangeView).schedule(BGMRangePickView.getUpdateTask(rangeView), true, true);
        } else {
            BGMRangePickView.getPlayButton(rangeView).setImageResource(R.drawable.vids_bgm_play_normal);
            BGMRangePickView.getScheduler(rangeView).unregister(BGMRangePickView.getUpdateTask(rangeView), true);
        }
    }
}
