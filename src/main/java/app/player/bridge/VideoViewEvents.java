package app.player.bridge;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class VideoViewEvents implements MergeGLVideoRender.RenderHost {
    public final MergeExoGLVideoView view;

    public VideoViewEvents(MergeExoGLVideoView view) {
        this.view = view;
    }

    public void onStateChanged() {
        // Ordinal 0 opens an image and 1 a video. Any other type does nothing.
        switch (MergeExoGLVideoView.getMediaType(view).ordinal()) {
            case 0:
                MergeExoGLVideoView.invokeOpenImage(view);
                break;
            case 1:
                MergeExoGLVideoView.invokeOpenVideo(view);
                break;
        }
    }

    public void queueOnGlThread(Runnable runnable) {
        // Requires the GL surface view to exist.
        MergeExoGLVideoView.getGlSurfaceView(view).queueEvent(runnable);
    }

    public void onFrameReady() {
        Logger.log("MyExoGLVideoView", "onFrameAvailable");
        MergeExoGLVideoView.getGlSurfaceView(view).requestRender();
        // The flag is set before the message is sent, so the first-frame message goes out only
        // once.
        if (!MergeExoGLVideoView.hasFirstFrame(view) && MergeExoGLVideoView.getMainHandler(view) != null) {
            MergeExoGLVideoView.setHasFirstFrame(view, true);
            MergeExoGLVideoView.getMainHandler(view).sendEmptyMessage(1);
        }
    }
}
