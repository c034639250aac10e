/*
 * Handles taps on list rows. It ignores position -1, which RecyclerView uses for a row with no
 * adapter position. It shows a short toast when no file exists at the video's path, and otherwise
 * opens the player on that path with "localVideo" as the third argument.
 */
package app.localvideo.list;

import android.content.Context;

import app.media.bytes.MediaUtils;
import app.media.model2.VideoInfo;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

public class VideoItemClickListener implements LocalVideoAdapter.OnItemClickListener {
    public final LocalVideoAdapter adapter;
    public VideoItemClickListener(LocalVideoAdapter localVideoAdapter) {
        adapter = localVideoAdapter;
    }

    public void onVideoClick(int position, VideoInfo video) {
        if (position == -1) {
            return;
        }

        Context context = adapter.context;
        String path = video.path;
        if (!VideoUtils.isFileExists(path)) {
            MediaUtils.showShortToast(R.string.vids_video_not_found);
        } else {
            PlayerActivity.launch(context, path, "localVideo");
        }
    }
}
