/*
 * Holds the merge activity for the canvas and background view's callback. It declares no methods,
 * so it adds no behavior of its own.
 */
package app.editor.export;

import video.merge.canvas.ui.CanvasBackgroundView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeEditListener implements CanvasBackgroundView.CanvasCallback {

    public final MergeVideoAndImageActivity activity;

    public MergeEditListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }


}
