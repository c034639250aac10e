/*
 * Holds the merge activity as the trim tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import app.ui.merge.trim.TrimToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeTemplateListener implements TrimToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeTemplateListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }
}
