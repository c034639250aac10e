package app.editor.export;

import android.view.ViewTreeObserver;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MergeVideoAndImagePreviewActivity activity;

    /**
     * Runs the setup once. It skips layouts where the player view is missing or the activity is
     * destroyed, and stays registered until both checks pass.
     */
    public void onGlobalLayout() {
        if (MergeVideoAndImagePreviewActivity.getPlayerView(this.activity) != null && !activity.isDestroyed()) {
            // The listener is removed before setup, so layout passes caused by the calls below do
            // not repeat it.
            MergeVideoAndImagePreviewActivity.getPlayerView(this.activity).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            MergeVideoAndImagePreviewActivity.getPlayerView(this.activity).initTimeline(MergeVideoAndImagePreviewActivity.previewTimeline);
            MergeVideoAndImagePreviewActivity.getPlayerView(this.activity).setDataSource(MergeVideoAndImagePreviewActivity.previewTimeline);
            MergeVideoAndImagePreviewActivity.getPlayerView(this.activity).startPlayback();
            MergeVideoAndImagePreviewActivity.onPlayerReady(this.activity);
        }
    }

    public PreviewLayoutListener(MergeVideoAndImagePreviewActivity activity) {
        this.activity = activity;
    }
}
