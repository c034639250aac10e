/*
 * Sends renderer events back into the view. It opens an image or a video by the ordinal of the
 * view's media type and runs work on the GL thread. On each new frame it requests a render, and it
 * sends message 1 to the main handler only for the first frame.
 */
package app.player.bridge;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class VideoViewEvents implements MergeGLVideoRender.RenderHost {
    public final MergeExoGLVideoView view;

    public VideoViewEvents(MergeExoGLVideoView view) {
        this.view = view;
    }

    public void onStateChanged() {
        // Ordinal 0 opens an image and 1 opens a video. Any other ordinal does nothing, so the
        // enum's order decides the behavior.
        switch (view.getMediaType().ordinal()) {
            case 0:
                view.invokeOpenImage();
                break;
            case 1:
                view.invokeOpenVideo();
                break;
        }
    }

    public void queueOnGlThread(Runnable runnable) {
        view.getGlSurfaceView().queueEvent(runnable);
    }

    public void onFrameReady() {
        Logger.debug("MyExoGLVideoView", "onFrameAvailable");
        view.getGlSurfaceView().requestRender();
        // The flag is set before sending, so later frames do not send again. Nothing is sent while
        // the main handler is null.
        if (!view.hasFirstFrame() && view.getMainHandler() != null) {
            view.setHasFirstFrame(true);
            view.getMainHandler().sendEmptyMessage(1);
        }
    }
}
