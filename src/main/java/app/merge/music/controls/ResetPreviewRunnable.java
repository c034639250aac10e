/*
 * Main-thread step that sets the volume dialog's negative button text back to Preview after
 * playback completes.
 */
package app.merge.music.controls;

import com.lanvolia.videoeditor.videocreator.R;

public class ResetPreviewRunnable implements Runnable {
    public final PreparedUiListener listener;

    public ResetPreviewRunnable(PreparedUiListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.setNegativeButtonText(R.string.vids_common_preview);
    }
}
