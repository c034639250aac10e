/*
 * Turns local broadcasts into list updates on its fragment. A created-video action adds the path,
 * a delete action removes it, and the storage-permission action reloads the whole list. Every
 * broadcast is dropped while the fragment's ready flag is false.
 */
package app.localvideo.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util.Logger;

public class LocalVideoReceiver extends BroadcastReceiver {
    public final LocalVideosFragment fragment;

    public LocalVideoReceiver(LocalVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocalVideosFragment.isReady(fragment)) {
            return;
        }
        String action = intent.getAction();
        if ("com.videocreator.action.VIDEO_CREATED".equals(action)) {
            String videoPath = intent.getStringExtra("key_video_path");
            Logger.debug("LocalVideosFragment", "onReceive action=" + action + " videoPath=" + videoPath);
            // A missing extra comes back as null, which TextUtils.isEmpty rejects along with the
            // empty string.
            if (!TextUtils.isEmpty(videoPath)) {
                LocalVideosFragment.addVideoPath(fragment, videoPath);
            }
        } else if ("com.videocreator.action.DELETE_VIDEO".equals(action)) {
            String videoPath = intent.getStringExtra("key_video_path");
            Logger.debug("LocalVideosFragment", "onReceive action=" + action + " videoPath=" + videoPath);
            // Removal is skipped while the list is null or empty, because there is nothing a path
            // could match yet.
            if (!TextUtils.isEmpty(videoPath) && LocalVideosFragment.getItems(fragment) != null
                    && LocalVideosFragment.getItems(fragment).size() > 0) {
                LocalVideosFragment.removeVideoPath(fragment, videoPath);
            }
        } else if (TextUtils.equals("action_storage_permission_granted", action)) {
            LocalVideosFragment.onStorageGranted(fragment);
        }
    }
}
