/*
 * Relays stitching events from VideoStitcher to the export listener held by a MergeController,
 * reading the controller's listener, exportTask and context fields on each call. Start and success
 * are both turned into progress updates of 0 and 100 before the final outcome is passed on, and
 * success also tells the listener whether the export task has audio. Errors first show a toast
 * chosen by exception type when a context is present, report some types, and then forward the
 * exception. Cancellation is forwarded as onCancel.
 */
package app.editor.export;

import app.media.bytes.MediaUtils;

import app.video.media.VideoStitcher;

import com.alradex.videoeditor.media.util.ExceptionUtil;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.io.FileNotFoundException;

public class MergeEventForwarder implements VideoStitcher.StitchListener {
    public final MergeController controller;

    public MergeEventForwarder(MergeController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgress(int percent) {
        // The listener is read again at each use, so a listener that is cleared between events is
        // skipped rather than called.
        if (this.controller.listener != null) {
            this.controller.listener.onProgress(percent);
        }
    }

    @Override
    public void onStarted() {
        if (this.controller.listener != null) {
            this.controller.listener.onProgress(0);
        }
    }

    @Override
    public void onSuccess(String outputPath, long unused) {
        if (this.controller.listener != null) {
            this.controller.listener.onProgress(100);
        }
        boolean hasAudio = this.controller.exportTask.hasAudio();
        if (this.controller.listener != null) {
            this.controller.listener.onSuccess(outputPath, hasAudio);
        }
    }

    @Override
    public void onError(Exception e) {
        int messageId;
        // With no context no toast is shown and nothing is reported, but the listener below still
        // receives the error.
        if (this.controller.context != null) {
            // Checks run in this order: unsupported file, out of space, file too large, any other
            // error that is not FileNotFoundException, then FileNotFoundException. Too-large and
            // not-found errors get a toast but are not reported.
            if (!(e instanceof ExceptionUtil.UnsupportedFileException)) {
                if (e instanceof ExceptionUtil.OutOfSpaceException) {
                    messageId = R.string.vids_cut_video_no_space;
                    MediaUtils.showLongToast(VidsMakerApplication.appContext, messageId);
                    MediaUtils.reportException("merge error: ", e);
                } else if (e instanceof ExceptionUtil.FileTooLargeException) {
                    messageId = R.string.vids_cut_video_max_file_size_tip;
                    MediaUtils.showLongToast(this.controller.context, messageId);
                } else if (!(e instanceof FileNotFoundException)) {
                    messageId = R.string.vids_common_video_fail;
                    MediaUtils.showLongToast(this.controller.context, messageId);
                    MediaUtils.reportException("merge error: ", e);
                } else {
                    messageId = R.string.vids_video_not_found;
                    MediaUtils.showLongToast(this.controller.context, messageId);
                }

            } else {
                messageId = R.string.vids_merge_video_fail_by_not_available;
                MediaUtils.showLongToast(this.controller.context, messageId);
                MediaUtils.reportException("merge error: ", e);
            }
        }

        if (this.controller.listener != null) {
            this.controller.listener.onError(e);
        }
    }

    @Override
    public void onCancelled() {
        if (this.controller.listener != null) {
            this.controller.listener.onCancel();
        }
    }
}
