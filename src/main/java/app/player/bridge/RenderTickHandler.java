/*
 * Repeats render requests a limited number of times. Each message uses up one retry, asks the GL
 * view to redraw, and posts message 1 to the main handler again after 100 ms while retries remain.
 */
package app.player.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class RenderTickHandler extends Handler {

    public final MergeExoGLVideoView view;

    public RenderTickHandler(MergeExoGLVideoView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        view.decrementRetryCount();
        if (view.getGlSurfaceView() != null) {
            view.getGlSurfaceView().requestRender();
        }
        //最高刷新频率10次/1000ms 如果还需要刷新 100ms后再刷新
        if (view.getRetryCount() > 0 && view.getMainHandler() != null) {
            view.getMainHandler().sendEmptyMessageDelayed(1, 100);
        }
    }
}
