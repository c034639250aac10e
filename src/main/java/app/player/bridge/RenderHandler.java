/*
 * Runs a short redraw loop on the given looper. Each message lowers the view's retry count and
 * requests a GL render, and message 1 is sent again after 100 ms while the count stays positive.
 */
package app.player.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

/**
 * 渲染循环
 */
public class RenderHandler extends Handler {

    public final VMExoGLVideoView view;

    public RenderHandler(final VMExoGLVideoView vmExoGLVideoView, final Looper looper) {
        super(looper);
        this.view = vmExoGLVideoView;
    }

    @Override
    public void handleMessage(final Message message) {
        VMExoGLVideoView.decrementRetryCount(this.view);
        if (VMExoGLVideoView.getGlView(this.view) != null) {
            VMExoGLVideoView.getGlView(this.view).requestRender();
        }
        // Example: starting from a count of 3, the counts go 2, 1, 0 with a render each time, so
        // there are three renders 100 ms apart before the loop stops.
        if (VMExoGLVideoView.getRetryCount(this.view) > 0 && VMExoGLVideoView.getRenderHandler(this.view) != null) {
            VMExoGLVideoView.getRenderHandler(this.view).sendEmptyMessageDelayed(1, 100);
        }
    }

}
