/*
 * Requests a GL redraw each time the renderer reports a new frame, and on the first such frame
 * marks rendering suspended and sends message 1 to the view's render handler.
 */
package app.player.bridge;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

/**
 * 帧更新完成后的回调
 */
public class FrameAvailableListener implements GLVideoRenderer.FrameListener {

    public final VMExoGLVideoView view;

    public FrameAvailableListener(final VMExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onFrameAvailable() {
        Logger.info("deglvv", "onFrameAvailable");
        VMExoGLVideoView.getGlView(this.view).requestRender();
        // The suspended flag lets a burst of frames send only one message; this class sets the
        // flag but never clears it.
        if (!VMExoGLVideoView.isSuspended(this.view) && VMExoGLVideoView.getRenderHandler(this.view) != null) {
            VMExoGLVideoView.setSuspended(this.view, true);
            VMExoGLVideoView.getRenderHandler(this.view).sendEmptyMessage(1);
        }
    }

}
