package app.videocompress.dialog;

import app.video.media.VideoCompressor;

/**
 * Compressor listener bound to a {@link CompressManager}.
 */
public class CompressorCallback implements VideoCompressor.Listener {
    public final CompressManager manager;

    /**
     * Holds the manager that created it in prepare.
     */
    public CompressorCallback(CompressManager manager) {
        this.manager = manager;
    }


}
