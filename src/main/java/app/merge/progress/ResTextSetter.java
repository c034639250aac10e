/*
 * Runnable that sets the progress label from a string resource id captured at construction;
 * setText with an int resolves the resource rather than showing the number.
 */
package app.merge.progress;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class ResTextSetter implements Runnable {
    public final int textResId;
    public final VideoEditProgressView progressView;

    public ResTextSetter(VideoEditProgressView videoEditProgressView, int textResId) {
        this.progressView = videoEditProgressView;
        this.textResId = textResId;
    }

    @Override
    public void run() {
        this.progressView.progressText.setText(this.textResId);
    }
}
