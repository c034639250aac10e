/*
 * Loads the shared static timeline into the preview player after a layout pass, then resumes
 * playback through the activity.
 */
package app.editor.export;

import android.view.ViewTreeObserver;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MergeVideoAndImagePreviewActivity activity;

    public void onGlobalLayout() {
        // This is skipped while the player is null or the activity is destroyed; the listener then
        // stays registered and tries again on the next layout.
        if (MergeVideoAndImagePreviewActivity.getPlayer(this.activity) != null && !activity.isDestroyed()) {
            // Unregistering first makes the setup run only once, even though global layout
            // callbacks fire repeatedly.
            MergeVideoAndImagePreviewActivity.getPlayer(this.activity).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            MergeVideoAndImagePreviewActivity.getPlayer(this.activity).applySections(MergeVideoAndImagePreviewActivity.timeline);
            MergeVideoAndImagePreviewActivity.getPlayer(this.activity).setDataSource(MergeVideoAndImagePreviewActivity.timeline);
            MergeVideoAndImagePreviewActivity.getPlayer(this.activity).pauseRender();
            MergeVideoAndImagePreviewActivity.resumePlayer(this.activity);
        }
    }

    public PreviewLayoutListener(MergeVideoAndImagePreviewActivity activity) {
        this.activity = activity;
    }
}
