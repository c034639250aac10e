/*
 * Holds the merge activity as the speed tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import merge.speed.SpeedToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeStateListener implements SpeedToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeStateListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

}
