package app.player.listeners;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

/**
 * Moves the view to the error state, then either lets the user listener handle it or shows a
 * dialog.
 */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VMVideoView videoView;

    public VideoErrorListener(VMVideoView owner) {
        this.videoView = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Logger.debug("DuLocalVideoView", "Error: " + framework_err + "," + impl_err);
        // state -1: error
        VMVideoView.setCurrentState(videoView,-1);
        // The target is cleared too, so no later callback starts playback.
        VMVideoView.setTargetState(videoView,-1);
        if (VMVideoView.getMediaController(videoView) != null) {
            VMVideoView.getMediaController(videoView).hide();
        }

        /* If an error handler has been supplied and handled the error, finish. */
        if (VMVideoView.getUserErrorListener(videoView) != null) {
            // The video path passed on is always empty here.
            if (VMVideoView.getUserErrorListener(videoView).onError(VMVideoView.getMediaPlayer(videoView), framework_err, impl_err, "")) {
                return true;
            }
        }

        /* Otherwise, pop up an error dialog so the user knows that
         * something bad has happened. Only try and pop up the dialog
         * if we're attached to a window. When we're going away and no
         * longer have a window, don't bother showing the user an error.
         */
        if (videoView.getWindowToken() != null) {
            Resources r = VMVideoView.getViewContext(videoView).getResources();
            int resourceError;
            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                resourceError = R.string.VideoView_error_text_invalid_progressive_playback;
            } else {
                // Unspecified, just say something went wrong.
                resourceError = R.string.VideoView_error_text_unknown;
            }
            // The dialog is not cancelable, so its button and the completion report are the only
            // way out.
            new AlertDialog.Builder(VMVideoView.getViewContext(videoView))
                    .setMessage(resourceError)
                    .setPositiveButton(R.string.VideoView_error_button,
                            new ErrorRetryClickListener(this))
                    .setCancelable(false)
                    .show();
        }
        // Always true, so MediaPlayer does not also call its completion listener after an error.
        return true;
    }
}
