/*
 * Applies a confirmed image duration to the activity's timeline, recomputes clip timing, and
 * reports the choice as a click event.
 */
package app.editor.export;

import android.os.Bundle;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.merge.image.tools.ImageToolsView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class MergeImageDurationListener implements ImageToolsView.ImageToolsCallback {

    public final MergeVideoAndImageActivity activity;

    public MergeImageDurationListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageDurationConfirmed(Timeline timeline, Clip clip, boolean applyToAll) {
        // With applyToAll, the tool's edited timeline replaces the activity's timeline wholesale;
        // otherwise only the one clip is updated.
        if (applyToAll) {
            MergeVideoAndImageActivity.getTimeline(activity).copyFrom(timeline);
        } else {
            MergeVideoAndImageActivity.getTimeline(activity).updateClip(clip);
        }

        // Normalizing runs before updateOffsets so that offsets are computed from the adjusted
        // clips.
        ClipUtils.normalizeClips(MergeVideoAndImageActivity.getTimeline(activity));
        ClipUtils.updateOffsets(MergeVideoAndImageActivity.getTimeline(activity));

        final long duration = clip.duration;

        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image",
            "btn", "image_duration_confirm"
        );
        // The duration comes from the clip argument, and value is 1 for apply-to-all and 0 for a
        // single clip.
        bundle.putLong("duration", duration);
        bundle.putInt("value", applyToAll ? 1 : 0);
        MediaUtils.reportEvent("click", bundle);
    }
}
