/*
 * Handles the reverse task's callback: start does nothing, and an error shows a long toast. The
 * toast is built from the application context, so it does not use the activity field.
 */
package app.editor.export;

import app.media.bytes.MediaUtils;
import app.video.merge.reverse.ReverseTask;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeReverseListener implements ReverseTask.Callback {

    public final MergeVideoAndImageActivity activity;

    public MergeReverseListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReverseStart() {
    }

    @Override
    public void onReverseError() {
        MediaUtils.showLongToast(
            VidsMakerApplication.appContext,
            R.string.vids_generate_video_reverse_error
        );
    }
}
