/*
 * Drives the merge preview screen's progress view and navigation from export events, and records
 * analytics for each outcome. Start shows the progress view and progress updates feed it, while
 * error and cancel bring the controls back and hide it. Success hides it, shows a toast, opens the
 * result screen with the output path, announces the new video, runs the static finish callback if
 * one is set, reports clip counts and total duration, and finishes the activity.
 */
package app.editor.export;

import app.media.bytes.MediaUtils;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;

import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

import java.util.List;

public class MergePreviewCallback implements MergeController.ExportListener {
    public final MergeVideoAndImagePreviewActivity activity;

    public void onError(Exception exception) {
        MergeVideoAndImagePreviewActivity.showControlsBriefly(this.activity);
        MergeVideoAndImagePreviewActivity.getProgressView(this.activity).hide();
        MergeEventTracker.reportMergeSaveFail(exception.getMessage());
    }

    public void onCancel() {
        MergeVideoAndImagePreviewActivity.showControlsBriefly(this.activity);
        MergeVideoAndImagePreviewActivity.getProgressView(this.activity).hide();
        // A cancel is logged twice: as a cancel from the preview screen and as a failed save with
        // the reason user_cancel.
        MergeEventTracker.reportMergeSaveCancel("preview");
        MergeEventTracker.reportMergeSaveFail("user_cancel");
    }

    public MergePreviewCallback(MergeVideoAndImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        MergeVideoAndImagePreviewActivity.getProgressView(this.activity).show();
    }

    @Override
    public void onProgress(int progress) {
        MergeVideoAndImagePreviewActivity.getProgressView(this.activity).setProgress(progress);
    }

    @Override
    public void onSuccess(String path, boolean hasAudio) {
        MergeVideoAndImagePreviewActivity.getProgressView(this.activity).hide();
        MediaUtils.showLongToast(this.activity.getApplicationContext(), R.string.vids_cut_toast_success);
        VideoEditResultActivity.launchWithType(this.activity, path, 0);
        VideoUtils.notifyVideoCreated(this.activity, path);
        if (MergeVideoAndImagePreviewActivity.finishCallback != null) {
            MergeVideoAndImagePreviewActivity.finishCallback.run();
        }
        // Stats are reported only if the activity still holds a clip list; the activity finishes
        // either way.
        if (MergeVideoAndImagePreviewActivity.getClips(this.activity) != null) {
            int videoCount = 0;
            int imageCount = 0;
            // The sum is divided by 1000 with integer division when reported. For example, clips
            // of 2500 and 3000 give 5500, which is reported as 5.
            int duration = 0;
            for (Clip clip : (List<Clip>) MergeVideoAndImagePreviewActivity.getClips(this.activity)) {
                // Videos take their length from ClipUtils.getDuration, while images use their
                // stored duration. Clips that are neither add nothing to any count or to the
                // duration.
                if (clip.isVideo()) {
                    videoCount++;
                    duration = (int) (((long) duration) + ClipUtils.getDuration(0, clip));
                } else if (clip.isImage()) {
                    imageCount++;
                    duration = (int) (((long) duration) + clip.duration);
                }
            }
            MergeEventTracker.reportMergeSuccess(videoCount + imageCount, videoCount, imageCount, duration / 1000, "preview");
        }
        this.activity.finish();
    }
}
