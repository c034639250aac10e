package app.media;

import app.media.muxer.MediaMuxerWrapper;
import app.util.Logger;
import app.video.media.VideoStitcher;

/**
 * Hands the muxer's events of one stitch task to its {@link VideoStitcher}: written time becomes progress,
 * the finished file success (or the error a failure), and in both cases the task stops waiting for the encoder.
 */
public class EditorController implements MediaMuxerWrapper.MuxerListener {

    public final VideoStitcher.StitchTask stitchTask;
    /** Last progress reported, in percent. */
    public int progress;

    public EditorController(VideoStitcher.StitchTask stitchTask) {
        this.stitchTask = stitchTask;
    }

    public void onStart() {
        Logger.debug("EditorController", "muxer sources started");
    }

    public void onComplete() {
        Logger.debug("EditorController", "all tracks finishing");
    }

    /** Time written so far on one track (ms from its first sample). */
    public void onTimestamp(long ms, boolean audio) {
        long duration = stitchTask.durationMs;
        if (duration <= 0) {
            return;
        }
        int percent = (int) Math.min(99, ms * 100 / duration);
        if (percent > progress) {
            progress = percent;
            stitchTask.getStitcher().notifyProgress(stitchTask, percent);
        }
    }

    /** The recording ended: path is the file written, or null with the error that stopped it. */
    public void onFinished(String path, long durationMs, Exception error) {
        VideoStitcher.StitchTask task = stitchTask;
        synchronized (task) {
            task.encodeFinished = true;
            task.notifyAll();
        }
        if (path != null) {
            task.getStitcher().notifySuccess(task, path, durationMs);
        } else if (error != null) {
            task.handleError(error);
        }
    }
}
