/*
 * Holds the merge activity as the filter tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import video.merge.filter.FilterToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeFrameListener implements FilterToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeFrameListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }
}
