package app.player.bridge;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class ViewStateForwarder implements MediaPlayerCore.StateCallback {
    public final VMExoGLVideoView view;

    public ViewStateForwarder(VMExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int status) {
        // 进入就绪状态(4)后再应用挂起的设置并显示图像
        if (playbackState == 4) {
            if (VMExoGLVideoView.isLayoutPending(view)) {
                VMExoGLVideoView.setLayoutPending(view, false);
                // Re-applies the viewport and scale-to-fit values that the view stored while its
                // layout was pending.
                view.setViewport(VMExoGLVideoView.getViewport(view), VMExoGLVideoView.isScaleToFit(view));
            }
            if (VMExoGLVideoView.isViewportPending(view)) {
                VMExoGLVideoView.setViewportPending(view, false);
                view.applyRotation(VMExoGLVideoView.getRotationAngle(view), true);
            }
            if (VMExoGLVideoView.isRenderPending(view)) {
                VMExoGLVideoView.setRenderPending(view, false);
                // Visibility is changed only when the view is not already visible, which avoids a
                // redundant setVisibility call.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        // 回调其他事件
        if (VMExoGLVideoView.getStateListener(view) != null) {
            VMExoGLVideoView.getStateListener(view).onStateChanged(playWhenReady, playbackState, status);
        }
    }
}
