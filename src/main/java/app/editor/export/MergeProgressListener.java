/*
 * Holds the merge activity as the picture tool's callback. It declares no methods, so it adds no
 * behavior of its own.
 */
package app.editor.export;

import app.video.merge.picture.PictureToolView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeProgressListener implements PictureToolView.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeProgressListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

}
