/*
 * Closes the player activity when a broadcast with the delete action names the same video path the
 * activity is showing; other actions or a different path are ignored.
 */
package app.player.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

public class DeleteVideoReceiver extends BroadcastReceiver {
    public final PlayerActivity activity;

    public DeleteVideoReceiver(PlayerActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.videocreator.action.DELETE_VIDEO".equals(intent.getAction())) {
            String videoPath = intent.getStringExtra("key_video_path");
            // TextUtils.equals treats two nulls as equal, so a missing extra matches an activity
            // path of null.
            if (TextUtils.equals(videoPath, PlayerActivity.getPath(activity))) {
                activity.finish();
            }
        }
    }
}
