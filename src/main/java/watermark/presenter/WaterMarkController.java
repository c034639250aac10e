/*
 * Renderer that manages the watermark overlay on the merge player. onInit shows the overlay when
 * rendering is enabled and the timeline has an unlocked clip; otherwise it removes and drops the
 * view. Pressing close marks the timeline's playback as user-closed and removes the overlay. The
 * layout listener registered in the constructor caches the overlay size in viewSize and resizes
 * the watermark whenever the bounds change.
 */
package watermark.presenter;

import android.view.View;

import app.editor.project.Timeline;
import app.merge.render.BaseRender;
import watermark.view.WaterMarkView;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

public class WaterMarkController extends BaseRender implements View.OnLayoutChangeListener {

    public WaterMarkView watermarkView;
    public int[] viewSize = new int[2];

    public WaterMarkController(MergeMediaPlayer player) {
        super(player);
        this.player.addOverlayLayoutListener(this);
    }

    @Override
    public void onInit(Timeline timeline) {
        // The view is created once and reused across inits. Each init points its close listener
        // at that init's timeline.
        if (enabled && timeline.hasUnlockedClip()) {
            if (watermarkView == null) {
                watermarkView = new WaterMarkView(player.getContext());
            }
            watermarkView.setOnWaterMarkCloseClickListener(() -> {
                timeline.playback.userClose = true;
                player.removeOverlayView(watermarkView);
            });
            watermarkView.setCloseVisible(player.getWatermarkClosable());
            // viewSize stays zero until the first layout change, so until then the view keeps its
            // default size.
            if (viewSize[0] > 0 && viewSize[1] > 0) {
                watermarkView.resize(viewSize[0], viewSize[1]);
            }
            player.addOverlayView(watermarkView);
        } else {
            if (watermarkView != null) {
                player.removeOverlayView(watermarkView);
                watermarkView = null;
            }
        }
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds updates the cached size; for example, bounds 0,0 to
        // 1080,1920 store 1080 by 1920.
        if ((left != oldLeft) || (right != oldRight) || (top != oldTop) || (bottom != oldBottom)) {
            this.viewSize[0] = right - left;
            this.viewSize[1] = bottom - top;
            if (watermarkView != null) {
                watermarkView.resize(this.viewSize[0], this.viewSize[1]);
            }
        }
    }

}
