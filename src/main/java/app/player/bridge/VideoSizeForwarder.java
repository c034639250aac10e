/*
 * Reacts to a video size change by queuing a resize of the merge renderer on the GL thread, then
 * passing the same values to the view's size listener.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class VideoSizeForwarder implements MediaPlayerCore.VideoSizeCallback {
    public final MergeExoGLVideoView view;

    public VideoSizeForwarder(MergeExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayerCore mp, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        //调整渲染尺寸
        MergeGLVideoRender glVideoRender = view.getRenderer();
        // The resize is queued unless the renderer is released and has no ready surface.
        // renderHost must be a VideoViewEvents for the cast to hold.
        if (!glVideoRender.released || glVideoRender.surfaceReady) {
            ((VideoViewEvents) glVideoRender.renderHost).queueOnGlThread(() -> glVideoRender.onSurfaceResize(width, height));
        }
        //告知用户尺寸变更
        if (view.getVideoSizeListener() != null) {
            view.getVideoSizeListener().onVideoSizeChanged(mp, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
