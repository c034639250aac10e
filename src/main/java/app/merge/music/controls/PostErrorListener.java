/*
 * Error listener for the range picker's player. It posts an ErrorMessageRunnable to the view, so
 * the view work runs through the view's message queue rather than on the thread that reported the
 * error.
 */
package app.merge.music.controls;

import app.audio.player.AudioVolumePlayer;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class PostErrorListener implements AudioVolumePlayer.ErrorListener {
    public final BGMRangePickView view;

    public PostErrorListener(BGMRangePickView view) {
        this.view = view;
    }

    @Override
    public void onError(AudioVolumePlayer player, Exception e) {
        view.post(new ErrorMessageRunnable(this, e));
    }
}
