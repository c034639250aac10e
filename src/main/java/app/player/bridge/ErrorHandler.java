/*
 * Handles player errors for the merge video view. In image mode, or when the view's error listener
 * returns true, the error counts as consumed. Otherwise, if the view is attached to a window, a
 * non-cancelable dialog shows a generic message, and its button reports completion before
 * dismissing.
 */
package app.player.bridge;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class ErrorHandler implements MediaPlayerCore.ErrorCallback {

    public final MergeExoGLVideoView view;

    public ErrorHandler(MergeExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onError(MediaPlayerCore mp, Exception ex) {
        if (view.isImageMode()) {
            return true;
        }
        // The external listener gets the first chance, and returning true from it suppresses the
        // dialog.
        if (view.getErrorListener() != null &&
                view.getErrorListener().onError(true,
                        view.getPlayer(), ex)) {
            return true;
        }

        // A null window token means the view is not attached, so no dialog is shown.
        if (view.getWindowToken() != null) {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(view.getContext());
            dialogBuilder.messageText = (String) dialogBuilder.context.getText(R.string.VideoView_error_text_unknown);
            dialogBuilder.setPositiveButton(R.string.VideoView_error_button,
                    (dialog, whichButton) -> {
                        if (view.getCompletionListener() != null) {
                            view.getCompletionListener().onCompletion(true
                                    , view.getPlayer());
                        }
                        dialog.dismiss();
                    });
            dialogBuilder.cancelable = false;
            dialogBuilder.createAndShow();
        }
        // True is returned on every path, so the caller never treats the error as unhandled here.
        return true;
    }
}
