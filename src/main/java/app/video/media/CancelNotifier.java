package app.video.media;

/**
 * Tells a VideoStitcher's listener, on the stitcher's handler thread, that the stitch was cancelled.
 */
public class CancelNotifier implements Runnable {

    public final VideoStitcher stitcher;
    public final VideoStitcher.StitchListener listener;

    public CancelNotifier(VideoStitcher stitcher, VideoStitcher.StitchListener listener) {
        this.stitcher = stitcher;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onCancelled();
    }
}
