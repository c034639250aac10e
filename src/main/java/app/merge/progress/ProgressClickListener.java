/*
 * Click listener for the progress view's cancel control: it forwards the click to
 * cancelClickListener when one is set, then disables cancelView so further taps are not delivered.
 */
package app.merge.progress;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class ProgressClickListener implements View.OnClickListener {
    public final VideoEditProgressView progressView;

    public ProgressClickListener(VideoEditProgressView videoEditProgressView) {
        this.progressView = videoEditProgressView;
    }

    @Override
    public void onClick(View view) {
        if (this.progressView.cancelClickListener != null) {
            this.progressView.cancelClickListener.onClick(view);
        }
        this.progressView.cancelView.setEnabled(false);
    }
}
