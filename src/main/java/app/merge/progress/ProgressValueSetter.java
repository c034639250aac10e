/*
 * Runnable that sets the inner progress bar of a VideoEditProgressView to a value captured at
 * construction, letting the update run later on the thread that executes it.
 */
package app.merge.progress;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class ProgressValueSetter implements Runnable {
    public final int progress;
    public final VideoEditProgressView progressView;


    public ProgressValueSetter(VideoEditProgressView videoEditProgressView, int progress) {
        this.progressView = videoEditProgressView;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.progressView.progressView.setProgress(this.progress);
    }
}
