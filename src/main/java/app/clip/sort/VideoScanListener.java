package app.clip.sort;

/**
 * Told when the local-video scan cannot run (no storage permission); a successful scan fills the
 * list directly.
 */
public interface VideoScanListener {
    void scanFailed();
}
