/*
 * Handles the error dialog's button by passing the current player to the view's completion
 * listener, if one is set, and then dismissing the dialog.
 */
package app.player.bridge;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class RetryClickListener implements DialogInterface.OnClickListener {

    public final PlaybackErrorHandler owner;

    public RetryClickListener(final PlaybackErrorHandler playbackErrorHandler) {
        this.owner = playbackErrorHandler;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // The clicked button index is ignored; any click takes this path.
        if (VMExoGLVideoView.getCompletionListener(owner.view) != null) {
            VMExoGLVideoView.getCompletionListener(owner.view).onCompletion(VMExoGLVideoView.getPlayer(owner.view));
        }
        dialogInterface.dismiss();
    }

}
