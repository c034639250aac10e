package app.engine.render.decoration.source;

import app.util.Logger;
import app.video.media.ThumbnailGrabber;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

/**
 * A video shown as a decoration (e.g. a watermark clip): frames are grabbed from path at
 * videoStamp - startOffset, clamped to limit; frameBitmap, when set, is drawn over each grabbed
 * frame at destRect.
 */
public class VideoFrameSource {

    public String path;
    public ThumbnailGrabber grabber;
    public long startOffset;
    public long limit = Long.MAX_VALUE;
    /**
     * Time of the frame asked for, and the time actually grabbed, in microseconds.
     */
    public long videoStamp;
    public long timeStamp;
    public long pendingStamp = -1;
    public Bitmap frameBitmap;
    public Rect destRect;

    public VideoFrameSource(String path) {
        this.path = path;
    }

    public void seekTo(long timeUs) {
        pendingStamp = timeUs;
    }

    /**
     * Takes over the time of the last seekTo.
     */
    public void update() {
        if (pendingStamp >= 0) {
            videoStamp = pendingStamp;
            pendingStamp = -1;
        }
    }

    /**
     * Opens the grabber on first use and asks for the frame at timeUs. True when the video cannot
     * be read.
     */
    public boolean prepare(long timeUs) {
        if (grabber == null) {
            if (path == null || !new File(path).exists()) {
                return true;
            }
            try {
                grabber = new ThumbnailGrabber();
                grabber.setSource(path);
            } catch (Exception e) {
                Logger.error("VideoFrameSource", "prepare " + path + " " + e);
                grabber = null;
                return true;
            }
        }
        seekTo(timeUs);
        return false;
    }
}
