/*
 * Closes the result page when a local broadcast reports that its video was deleted, or that an
 * image with the same path was removed.
 */
package app.videocreator.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;

public class VideoEditResultReceiver extends BroadcastReceiver {

    public final VideoEditResultActivity activity;

    public VideoEditResultReceiver(VideoEditResultActivity context) {
        this.activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean finishPage;
        // TextUtils.equals treats two nulls as equal, so a missing path extra matches an activity
        // whose path is null and still closes it.
        if (TextUtils.equals(action, "com.videocreator.action.DELETE_VIDEO")) {
            String videoPath = intent.getStringExtra("key_video_path");
            finishPage = TextUtils.equals(videoPath, VideoEditResultActivity.getVideoPath(activity));
        } else finishPage = TextUtils.equals(action, "com.videocreator.action.REMOVE_IMAGE") && TextUtils.equals(
            intent.getStringExtra("key_image_path"),
            VideoEditResultActivity.getVideoPath(activity));

        if (finishPage) {
            activity.finish();
        }
    }
}
