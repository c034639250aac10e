/*
 * Replacement for ExoPlayer 1.5.5's AspectRatioFrameLayout (the app's modified fork, which no
 * registry serves): the base of VMExoGLVideoView and MergeExoGLVideoView. A FrameLayout that
 * shrinks one side so that it keeps the aspect ratio it is given.
 */
package app.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {

    /** A difference this small between the view's and the video's ratio is left alone. */
    private static final float MAX_ASPECT_RATIO_DEFORMATION = 0.01f;

    private float videoAspectRatio;

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width divided by height; 0 lets the view take the size it is offered. */
    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float deformation = videoAspectRatio / ((float) width / height) - 1;
        if (Math.abs(deformation) <= MAX_ASPECT_RATIO_DEFORMATION) {
            return;
        }
        if (deformation > 0) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
