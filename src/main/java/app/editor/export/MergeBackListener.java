package app.editor.export;

import app.ui.merge.split.SplitToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

/**
 * Split tool callback. Hiding the tool hides the activity's function panel.
 */
public class MergeBackListener implements SplitToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeBackListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    public void hideFunctionPanel() {
        MergeVideoAndImageActivity.setFunctionPanelVisible(activity, false);
    }

    /**
     * Takes the split tool off the screen and gives the activity its toolbar and player back.
     */
    public void detachTool() {
        MergeVideoAndImageActivity.closeToolPanel(activity);
    }
}
