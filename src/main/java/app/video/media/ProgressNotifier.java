package app.video.media;

/**
 * Tells a VideoStitcher's listener, on the stitcher's handler thread, how far the stitch has got.
 */
public class ProgressNotifier implements Runnable {

    public final VideoStitcher stitcher;
    public final VideoStitcher.StitchListener listener;
    public final int progress;

    public ProgressNotifier(VideoStitcher stitcher, VideoStitcher.StitchListener listener, int progress) {
        this.stitcher = stitcher;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.onProgress(progress);
    }
}
