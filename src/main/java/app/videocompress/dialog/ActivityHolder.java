/*
 * Wraps a compress dialog activity as a CompressHost, so the dialog and presenter can cast the
 * host back and reach that activity.
 */
package app.videocompress.dialog;

import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;

/**
 * Dialog host that holds the compress activity.
 */
public class ActivityHolder implements CompressDialog.CompressHost {
    public final VideoCompressDialogActivity activity;

    public ActivityHolder(VideoCompressDialogActivity activity) {
        this.activity = activity;
    }
}
