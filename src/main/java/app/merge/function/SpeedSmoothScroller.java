/*
 * Scrolls at a fixed pace per inch and takes its direction toward a target from a
 * SpeedLinearLayoutManager.
 */
package app.merge.function;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.itemarea.SpeedLinearLayoutManager;

public class SpeedSmoothScroller extends LinearSmoothScroller {

    public final SpeedLinearLayoutManager layoutManager;

    public SpeedSmoothScroller(SpeedLinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // LinearSmoothScroller reads this as milliseconds per pixel. Dividing by pixels per inch
        // gives 140 ms per inch on any screen: at 420 dpi that is 0.33 ms per pixel, so 1,000 px
        // take about 333 ms.
        return 140f / displayMetrics.densityDpi;    // 调整滑动速度
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // LinearSmoothScroller asks for this vector while the target view is not yet laid out.
        return layoutManager.computeScrollVectorForPosition(targetPosition);     // 由布局管理器计算滑动方向
    }

}
