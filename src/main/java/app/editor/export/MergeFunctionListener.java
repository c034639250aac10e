/*
 * Holds the merge activity as the frame tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import app.merge.frame.FrameToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeFunctionListener implements FrameToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeFunctionListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

}
