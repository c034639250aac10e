/*
 * When the player reports a new video size, stores it on the view and its GLVideoRenderer and
 * recomputes the renderer viewport. It then hides the placeholder and reapplies the view's
 * viewport, scale mode and rotation. Finally it forwards every value to the view's own size
 * listener.
 */
package app.player.bridge;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class VideoSizeListener implements MediaPlayerCore.VideoSizeCallback {

    public final VMExoGLVideoView view;

    public VideoSizeListener(final VMExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayerCore mediaPlayerCore, int width, int height, final int rotationDegrees, final float pixelWidthHeightRatio) {
        VMExoGLVideoView.setVideoWidth(this.view, width);
        VMExoGLVideoView.setVideoHeight(this.view, height);
        final GLVideoRenderer renderer = VMExoGLVideoView.getRenderer(this.view);
        // Both sizes are set before updateViewport, which recomputes from them.
        renderer.videoWidth = width;
        renderer.videoHeight = height;
        renderer.updateViewport();
        VMExoGLVideoView.getPlaceholderView(this.view).setVisibility(View.GONE);
        this.view.setViewport(VMExoGLVideoView.getViewport(this.view), VMExoGLVideoView.isScaleToFit(this.view));
        // The rotation degrees and pixel ratio reported by the player are not used here; the
        // view's stored rotation angle is applied instead, and the reported values only reach the
        // external listener.
        this.view.applyRotation(VMExoGLVideoView.getRotationAngle(this.view), true);
        if (VMExoGLVideoView.getVideoSizeListener(this.view) != null) {
            VMExoGLVideoView.getVideoSizeListener(this.view).onVideoSizeChanged(mediaPlayerCore, width, height, rotationDegrees, pixelWidthHeightRatio);
        }
    }

}
