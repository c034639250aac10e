/*
 * When the renderer reports a selected clip, marks the activity's selection as active and
 * activates the open tool if there is one. The clip argument itself is not used.
 */
package app.editor.export;

import app.editor.project.Clip;
import app.merge.render.MergeRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeItemSelectListener implements MergeRender.PreparedListener {

    public final MergeVideoAndImageActivity activity;

    public MergeItemSelectListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(Clip clip) {
        MergeVideoAndImageActivity.setSelectionActive(activity, true);

        if (MergeVideoAndImageActivity.currentTool(activity) != null) {
            MergeVideoAndImageActivity.currentTool(activity).setActive(true);
        }
    }
}
