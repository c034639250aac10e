/*
 * Handles the error dialog's button by reporting playback as finished to the video view's user
 * completion listener, passing the view's MediaPlayer; nothing happens if no listener is set.
 */
package app.player.listeners;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoView;

public class ErrorRetryClickListener implements DialogInterface.OnClickListener {
    public final VideoErrorListener errorView;

    public ErrorRetryClickListener(VideoErrorListener owner) {
        this.errorView = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Inform the completion listener that the video is over. */
        if (VMVideoView.getUserCompletionListener(errorView.videoView) != null) {
            VMVideoView.getUserCompletionListener(errorView.videoView).onCompletion(VMVideoView.getMediaPlayer(errorView.videoView));
        }
    }
}
