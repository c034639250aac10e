/*
 * Deletes a saved video after the user confirms a dialog. onDeleteConfirmed sends an empty path
 * straight to the failure branch; otherwise it starts deleteVideoFile, which removes the file on a
 * computation thread and reports back on the main thread. On success it broadcasts the deleted
 * path locally, and VideoEditResultReceiver uses that to close a result page showing the same
 * video. On both success and failure, it releases the player if the callback's activity was
 * playing before the delete.
 */
package app.videocreator.result;

import android.support.v4.content.LocalBroadcastManager;

import app.media.bytes.MediaUtils;
import app.player.listeners.PlayerChoiceListener;
import app.util.VideoUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class VideoDeleteHandler {

    public Context context;

    public String videoPath;

    public VideoDeleteHandler.DeleteCallback callback;

    public VideoDeleteHandler(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }

    @SuppressLint("CheckResult")
    public final synchronized void deleteVideoFile() {
        Observable.just(videoPath)
            .map(path -> {
                File videoFile = new File(path);
                // A file that is already gone counts as deleted, so the broadcast and success
                // toast still happen.
                if (!videoFile.exists()) {
                    return true;
                }
                return VideoUtils.deleteFile(videoFile);
            })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(deleted -> {
                if (deleted) {
                    String videoPath = this.videoPath;

                    Intent removeIntent = new Intent("com.videocreator.action.DELETE_VIDEO");
                    removeIntent.putExtra("key_video_path", videoPath);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(removeIntent);

                    MediaUtils.showShortToast(R.string.vids_del_success);

                    final DeleteCallback listener = callback;
                    if (listener != null) {
                        // The callback is read as a PlayerChoiceListener to reach its activity.
                        PlayerChoiceListener choiceListener = (PlayerChoiceListener) listener;
                        if (PlayerActivity.isPlayingBeforeDelete(choiceListener.activity)) {
                            PlayerActivity.getPlayer(choiceListener.activity).releasePlayer();
                        }
                    }
                } else {
                    onDeleteFailed();
                }
            });
    }

    public final void onDeleteFailed() {
        MediaUtils.showShortToast(R.string.vids_del_fail);

        final DeleteCallback listener = callback;
        if (listener != null) {
            PlayerChoiceListener choiceListener = (PlayerChoiceListener) listener;
            if (PlayerActivity.isPlayingBeforeDelete(choiceListener.activity)) {
                PlayerActivity.getPlayer(choiceListener.activity).releasePlayer();
            }
        }
    }

    public interface DeleteCallback {
    }

    /**
     * The dialog is dismissed as soon as the work has started, before the background delete
     * finishes.
     */
    public void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(videoPath)) {
            deleteVideoFile();
        } else {
            onDeleteFailed();
        }

        dialog.dismiss();
    }
}
