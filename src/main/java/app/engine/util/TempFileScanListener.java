package app.engine.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Deletes the placeholder file that was scanned only to make a new folder show up in the media
 * store.
 */
public class TempFileScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final File tempFile;

    public TempFileScanListener(File tempFile) {
        this.tempFile = tempFile;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        tempFile.delete();
    }
}
