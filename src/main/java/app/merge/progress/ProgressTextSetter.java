/*
 * Runnable that replaces the progress view's label with a fixed string captured at construction,
 * so the text can be applied later on whichever thread runs it.
 */
package app.merge.progress;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class ProgressTextSetter implements Runnable {
    public final String text;
    public final VideoEditProgressView progressView;


    public ProgressTextSetter(VideoEditProgressView videoEditProgressView, String str) {
        this.progressView = videoEditProgressView;
        this.text = str;
    }

    @Override
    public void run() {
        this.progressView.progressText.setText(this.text);
    }
}
