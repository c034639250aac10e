package app.editor.export;

import app.core.storage.task.ThreadUtils;
import app.media.bytes.MediaUtils;
import app.merge.music.controls.VolumeDialog;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

/**
 * Volume dialog callback. Nothing happens when audio starts, and a play error shows a short toast.
 */
public class MergeAudioListener implements VolumeDialog.VolumeDialogCallback {

    public final MergeVideoAndImageActivity activity;

    public MergeAudioListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioStart() {
    }

    /**
     * The editor player, paused when the dialog opened, stays paused until the user plays it.
     */
    @Override
    public void onDialogDismissed() {
    }

    /**
     * The dialog prepares its player off the main thread, so the toast is posted to it.
     */
    @Override
    public void onAudioPlayError() {
        ThreadUtils.runOnMainThread(() -> MediaUtils.showShortToast(R.string.vids_play_audio_error));
    }
}
