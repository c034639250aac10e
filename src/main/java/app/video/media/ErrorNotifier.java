package app.video.media;

/**
 * Tells a VideoStitcher's listener, on the stitcher's handler thread, that the stitch failed.
 */
public class ErrorNotifier implements Runnable {

    public final VideoStitcher stitcher;
    public final VideoStitcher.StitchListener listener;
    public final Exception error;

    public ErrorNotifier(VideoStitcher stitcher, VideoStitcher.StitchListener listener, Exception error) {
        this.stitcher = stitcher;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.onError(error);
    }
}
