/*
 * Hands the activity's timeline to the merge renderer on the first global layout where the
 * renderer, root view and timeline all exist and the activity is not destroyed.
 */
package app.editor.export;

import android.view.ViewTreeObserver;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MergeVideoAndImageActivity activity;

    public MergeLayoutListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // An early return leaves the listener registered, so the check repeats on later layout
        // passes until everything is ready.
        if (MergeVideoAndImageActivity.getMergeRender(activity) == null
            || MergeVideoAndImageActivity.getRootView(activity) == null
            || MergeVideoAndImageActivity.getTimeline(activity) == null
            || activity.isDestroyed()) { return; }

        // The listener is removed before setDataSource so the data source is set once rather than
        // on every layout.
        MergeVideoAndImageActivity.getMergeRender(activity).getViewTreeObserver()
            .removeOnGlobalLayoutListener(this);

        MergeVideoAndImageActivity.getMergeRender(activity)
            .setDataSource(MergeVideoAndImageActivity.getTimeline(activity));

        // Sets the currently selected clip again on the open tool, if there are both.
        if (MergeVideoAndImageActivity.getSelectedClip(activity) != null
            && MergeVideoAndImageActivity.currentTool(activity) != null) {
            MergeVideoAndImageActivity.currentTool(activity)
                .setItem(MergeVideoAndImageActivity.getSelectedClip(activity));
        }

    }
}
