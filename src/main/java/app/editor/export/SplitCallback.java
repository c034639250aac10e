package app.editor.export;

import app.ui.merge.split.SplitToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

/**
 * Split tool callback tied to the merge activity.
 */
public class SplitCallback implements SplitToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public SplitCallback(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the split tool off the screen and gives the activity its toolbar and player back.
     */
    public void detachTool() {
        MergeVideoAndImageActivity.closeToolPanel(activity);
    }
}
