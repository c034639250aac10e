/*
 * Callback handed to the filter groups. runOnGlThread queues work on the host view's
 * GLSurfaceView, and requestRender posts a render request through the renderer's shared glQueue.
 * Both do nothing once the renderer is released.
 */
package app.player.bridge;

import app.filter.core.Callback;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

/**
 * 为滤镜组提供 GL 线程任务和渲染请求的回调
 */
public class RenderRequester implements Callback {
    public final MergeGLVideoRender renderer;

    public RenderRequester(final MergeGLVideoRender mergeGLVideoRender) {
        this.renderer = mergeGLVideoRender;
    }

    @Override
    public void runOnGlThread(Runnable runnable) {
        // The host is cast to VideoViewEvents, so it must be one whenever the renderer is not
        // released.
        if (MergeGLVideoRender.isReleased(this.renderer)) {
            return;
        }
        (((VideoViewEvents) MergeGLVideoRender.getRenderHost(this.renderer)).view).getGlSurfaceView().queueEvent(runnable);
    }

    @Override
    public void requestRender() {
        if (MergeGLVideoRender.isReleased(this.renderer)) {
            return;
        }
        MergeGLVideoRender.glQueue.runOnMain(() -> (((VideoViewEvents) MergeGLVideoRender.getRenderHost(renderer)).view).getGlSurfaceView().requestRender());
    }
}
