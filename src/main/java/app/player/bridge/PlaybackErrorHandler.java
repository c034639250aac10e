/*
 * Handles a player error by showing the controls and letting the view's error listener consume it.
 * Otherwise, while the view is in a window, it shows a non-cancelable unknown-error dialog whose
 * button is handled by RetryClickListener. Every error is reported as handled.
 */
package app.player.bridge;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.R;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

/**
 * 错误处理回调
 */
public class PlaybackErrorHandler implements MediaPlayerCore.ErrorCallback {

    public final VMExoGLVideoView view;

    public PlaybackErrorHandler(final VMExoGLVideoView vmExoGLVideoView) {
        this.view = vmExoGLVideoView;
    }

    @Override
    public boolean onError(final MediaPlayerCore mediaPlayerCore, final Exception e) {
        VMExoGLVideoView.showControls(this.view);
        if (VMExoGLVideoView.getErrorListener(this.view) != null && VMExoGLVideoView.getErrorListener(this.view).onError(VMExoGLVideoView.getPlayer(this.view), e)) {
            return true;
        }
        // A null window token means the view is detached, so the dialog is built only while it is
        // attached; true is returned either way.
        if (this.view.getWindowToken() != null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this.view.getContext());
            builder.messageText = (String) builder.context.getText(R.string.VideoView_error_text_unknown);
            builder.setPositiveButton(R.string.VideoView_error_button, new RetryClickListener(this));
            builder.cancelable = false;
            builder.createAndShow();
        }
        return true;
    }

}
