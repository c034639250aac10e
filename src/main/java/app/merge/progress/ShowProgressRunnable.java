/*
 * Runnable that makes the progress view visible by setting VISIBLE, packaged so the change can be
 * run later by whatever executes it.
 */
package app.merge.progress;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class ShowProgressRunnable implements Runnable {
    public final VideoEditProgressView progressView;

    public ShowProgressRunnable(VideoEditProgressView videoEditProgressView) {
        this.progressView = videoEditProgressView;
    }

    @Override
    public void run() {
        this.progressView.setVisibility(View.VISIBLE);
    }
}
