/*
 * Holds a deferred launch of the merge preview screen. preparePending captures a timeline, the
 * clip counts and a player view in a Runnable, and runPending runs it later, doing nothing if
 * nothing was prepared.
 */
package app.editor.export;

import android.app.Activity;

import app.editor.preview.MergePlayerView;
import app.editor.project.Timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

public class PendingMergeAction {
    public Activity activity;
    public Runnable callback;
    public String outputName;
    public Runnable pendingAction;

    public PendingMergeAction(Activity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void runPending() {
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    public void preparePending(Timeline timeline, int videoCount, int imageCount, MergePlayerView playerView) {
        // activity, callback and outputName are read from the fields when the action runs, not
        // when it is prepared, so an outputName set in between is the one used.
        this.pendingAction = () -> MergeVideoAndImagePreviewActivity.start(this.activity, this.callback, timeline, videoCount, imageCount, this.outputName, playerView);
    }
}
