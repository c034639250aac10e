/*
 * Handles a playback error from the range picker's player on the main thread. It refreshes the
 * time labels and the progress at the left cursor, shows an error toast, prepares the player
 * again, and reports a message built from "error:", the exception message, "_" and the data
 * source. PostErrorListener posts it to the view.
 */
package app.merge.music.controls;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class ErrorMessageRunnable implements Runnable {
    public final PostErrorListener owner;
    public final Exception error;

    public ErrorMessageRunnable(PostErrorListener listener, Exception e) {
        this.owner = listener;
        this.error = e;
    }

    @Override
    public void run() {
        BGMRangePickView.updateTimeLabelsFor(owner.view);
        // Progress is reset to the left cursor value over the full duration, so the displayed
        // position goes back to the start of the range.
        BGMRangePickView.updateProgress(owner.view, BGMRangePickView.getRangeSeekBar(owner.view).getLeftCursorValue(), BGMRangePickView.getDurationMs(owner.view));
        MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_play_audio_error);
        BGMRangePickView.preparePlayerFor(owner.view);
        BGMRangePickView.reportErrorFor(owner.view,
                CommonUtils.builder("error:")
                        .append(error.getMessage())
                        .append("_")
                        .append(BGMRangePickView.getDataSource(owner.view)).toString());
    }
}
