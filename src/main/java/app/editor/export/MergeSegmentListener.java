/*
 * Holds the merge activity as the crop tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import ui.crop.tool.CropToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeSegmentListener implements CropToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeSegmentListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }
}
