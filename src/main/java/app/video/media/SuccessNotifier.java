package app.video.media;

/**
 * Tells a VideoStitcher's listener, on the stitcher's handler thread, that the stitch succeeded.
 */
public class SuccessNotifier implements Runnable {

    public final VideoStitcher stitcher;
    public final VideoStitcher.StitchListener listener;
    public final String path;
    public final long duration;

    public SuccessNotifier(VideoStitcher stitcher, VideoStitcher.StitchListener listener, String path, long duration) {
        this.stitcher = stitcher;
        this.listener = listener;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public void run() {
        listener.onSuccess(path, duration);
    }
}
