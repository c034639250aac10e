/*
 * Runnable that hides the progress view with GONE, which also frees its layout space, so the
 * change can be handed to a Handler or executor.
 */
package app.merge.progress;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class HideProgressRunnable implements Runnable {
    public final VideoEditProgressView progressView;

    public HideProgressRunnable(VideoEditProgressView videoEditProgressView) {
        this.progressView = videoEditProgressView;
    }

    @Override
    public void run() {
        this.progressView.setVisibility(View.GONE);
    }
}
