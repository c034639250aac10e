/*
 * Lays a full-screen panel window over an activity and fills it with text bubbles, one for each
 * queued BubbleItem, each placed beside its anchor view according to the item's gravity code.
 * Callers add items to bubbles and then call show. show measures and positions every bubble, adds
 * the container through the WindowManager and arms a five-second timer. dismiss is reached from
 * that timer, a tap, or the container's own callback; it removes the window and empties bubbles,
 * so items must be queued again before the next show. Positions come from on-screen anchor
 * centers, with an x correction for notches on some older landscape devices.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.util.CutoutHelper;
import app.util.Logger;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a series of guide bubbles pointing to different view components.
 */

public class GuideBubbleWindow {

    /**
     * The context in which {@link GuideBubbleWindow} is shown.
     */
    public Context context;

    /**
     * Indicates whether {@link GuideBubbleWindow} is shown.
     */
    public boolean visible;

    /**
     * Used to dismiss {@link GuideBubbleWindow} automatically.
     */
    public Handler handler = new Handler();

    /**
     * Contains all bubbles shown in {@link GuideBubbleWindow}.
     */
    public List<BubbleItem> bubbles = new ArrayList<>();

    /**
     * {@link Runnable} instance used to dismiss {@link GuideBubbleWindow} automatically.
     */
    public Runnable dismissRunnable = this::dismiss;

    /**
     * Window manager to show {@link GuideBubbleWindow}.
     */
    public WindowManager windowManager;

    /**
     * The container to hold bubbles.
     */
    public BubbleView bubbleView;

    /**
     * Contains screen metrics.
     */
    public DisplayMetrics displayMetrics;

    /**
     * The {@link WindowManager.LayoutParams} instance used to show window.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Screen metrics are read once here and reused for every later layout. The window matches the
     * parent in both directions and is laid out in screen with top-left gravity. That lets anchor
     * centers measured on screen serve directly as child x and y values.
     */
    public GuideBubbleWindow(Activity activity) {
        context = activity;

        bubbleView = new BubbleView(activity);
        bubbleView.onDismiss = this::dismiss;
        bubbleView.setOnClickListener(v -> dismiss());

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.windowAnimations = 0;
        // On P and later the window may extend into a short-edge cutout, so coordinates are not
        // shifted by it; older devices rely on adjustForNotch instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Shows current {@link GuideBubbleWindow}.
     */
    @SuppressLint("InflateParams")
    public void show() {
        // A second call while shown returns at once, so bubbles added meanwhile stay queued and no
        // view is inflated twice.
        if (visible) {
            return;
        }

        View anchor;
        Point viewCenter;
        // Each item gets a freshly inflated TextView; an item whose gravity matches no case below
        // is inflated but never added to the container.
        for (BubbleItem bubbleItem : bubbles) {
            TextView bubbleItemView =
                    (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.vids_guide_item_layout, null);
            bubbleItemView.setText(bubbleItem.b);

            // c is compared with single Gravity constants, so a combined value such as TOP or LEFT
            // together matches no case and that bubble is skipped.
            switch (bubbleItem.c) {
                case Gravity.TOP: {
                    anchor = bubbleItem.a;
                    viewCenter = VideoUtils.getViewCenterOnScreen(anchor);
                    // When e is set it replaces the measured center for positioning, but the
                    // anchor view is still used for its measured height.
                    if (bubbleItem.e != null) {
                        viewCenter = bubbleItem.e;
                    }

                    // isRight is true when the point lies in the left half of the screen or
                    // exactly at its middle, and the bubble then extends rightward from the point.
                    // On a 1080 px wide screen, x = 300 gives true because 300 <= 540.
                    boolean isRight = viewCenter.x <= displayMetrics.widthPixels / 2;
                    int overlayBtnMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_bubble_margin);
                    int interval = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_interval);
                    if (isRight) {
                        bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_down_right);
                    } else {
                        bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_down_left);
                    }
                    // Width available on the side the bubble grows toward, widened by the margin
                    // because the bubble starts that far past the point. With width 1080, x 300,
                    // margin 20 and interval 10, isRight gives 1080 - 300 + 20 - 10 = 790.
                    int maxWidth = isRight ? (displayMetrics.widthPixels - viewCenter.x
                            + overlayBtnMargin - interval) :
                            (viewCenter.x + overlayBtnMargin - interval);
                    // A positive d only tightens the limit; zero or a negative value leaves the
                    // screen-derived width in force.
                    if (bubbleItem.d > 0) {
                        maxWidth = Math.min(maxWidth, bubbleItem.d);
                    }
                    // AT_MOST lets the text wrap within maxWidth, and the measured size must exist
                    // before positioning because left and top depend on it.
                    bubbleItemView.measure(
                            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                                    View.MeasureSpec.AT_MOST));
                    // Continuing the example, isRight puts the left edge at 300 - 20 = 280, so the
                    // bubble's tail sits a margin's width inside its left end.
                    int left = isRight ? (viewCenter.x - overlayBtnMargin) :
                            (viewCenter.x + overlayBtnMargin - bubbleItemView.getMeasuredWidth());
                    // If a leftward bubble would start past the screen's left edge, it is instead
                    // placed as the rightward case would place it.
                    if (left < 0) {
                        left = viewCenter.x - overlayBtnMargin;
                    }
                    // The bubble's bottom ends one interval above the anchor's top edge. For
                    // center y 900, anchor height 100, bubble height 120 and interval 10: 900 - 50
                    // - 120 - 10 = 720.
                    int top = viewCenter.y - anchor.getMeasuredHeight() / 2
                            - bubbleItemView.getMeasuredHeight() - interval;
                    bubbleItemView.setX(adjustForNotch(left));
                    bubbleItemView.setY(top);

                    // The params object is attached first and its width is then fixed to the
                    // measured width, so the frame lays the bubble out at the width chosen above
                    // rather than re-wrapping it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    bubbleItemView.setLayoutParams(params);
                    params.width = bubbleItemView.getMeasuredWidth();
                    bubbleView.addView(bubbleItemView);
                    break;
                }
                // Centered bubbles ignore e and use only the anchor's on-screen center.
                case Gravity.CENTER: {
                    anchor = bubbleItem.a;
                    viewCenter = VideoUtils.getViewCenterOnScreen(anchor);

                    bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_center);
                    int interval = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_interval);
                    // Width is bounded by the screen less one interval on each side.
                    int maxWidth = displayMetrics.widthPixels - 2 * interval;
                    if (bubbleItem.d > 0) {
                        maxWidth = Math.min(maxWidth, bubbleItem.d);
                    }
                    bubbleItemView.measure(
                            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                                    View.MeasureSpec.AT_MOST));
                    // The measured width is halved to center the bubble on the anchor, and one
                    // interval is then added. With x 540, width 400 and interval 10, that gives
                    // 540 - 200 + 10 = 350.
                    int left = viewCenter.x - bubbleItemView.getMeasuredWidth() / 2 + interval;
                    int top = viewCenter.y - bubbleItemView.getMeasuredHeight() / 2;
                    bubbleItemView.setX(adjustForNotch(left));
                    bubbleItemView.setY(top);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    bubbleItemView.setLayoutParams(params);
                    params.width = bubbleItemView.getMeasuredWidth();
                    bubbleView.addView(bubbleItemView);
                    break;
                }
                // The bubble sits left of the anchor. For center x 800, anchor width 200 and
                // interval 10, the room is 800 - 100 - 20 = 680. A 400 px bubble then gets left
                // 800 - 400 - 100 - 10 = 290, so its right edge at 690 is one interval short of
                // the anchor's left edge at 700.
                case Gravity.LEFT: {
                    anchor = bubbleItem.a;
                    viewCenter = VideoUtils.getViewCenterOnScreen(anchor);
                    if (bubbleItem.e != null) {
                        viewCenter = bubbleItem.e;
                    }

                    bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_right);
                    int interval = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_interval);
                    int maxWidth = viewCenter.x - anchor.getMeasuredWidth() / 2 - interval * 2;
                    if (bubbleItem.d > 0) {
                        maxWidth = Math.min(maxWidth, bubbleItem.d);
                    }
                    bubbleItemView.measure(
                            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                                    View.MeasureSpec.AT_MOST));
                    int left =
                            viewCenter.x - bubbleItemView.getMeasuredWidth() -
                                    anchor.getMeasuredWidth() / 2 - interval;
                    // Vertically the bubble is centered on the anchor's center line.
                    int top = viewCenter.y - bubbleItemView.getMeasuredHeight() / 2;
                    bubbleItemView.setX(adjustForNotch(left));
                    bubbleItemView.setY(top);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    bubbleItemView.setLayoutParams(params);
                    params.width = bubbleItemView.getMeasuredWidth();
                    bubbleView.addView(bubbleItemView);
                    break;
                }
                // The bubble sits right of the anchor, mirroring the LEFT case. For center x 300,
                // anchor width 200 and interval 10 on a 1080 px screen, the room is 1080 - 300 -
                // 100 - 20 = 660, and the bubble starts at 300 + 100 + 10 = 410.
                case Gravity.RIGHT: {
                    anchor = bubbleItem.a;
                    viewCenter = VideoUtils.getViewCenterOnScreen(anchor);
                    if (bubbleItem.e != null) {
                        viewCenter = bubbleItem.e;
                    }

                    bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_left);
                    int interval = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_interval);
                    int maxWidth = displayMetrics.widthPixels - viewCenter.x
                            - anchor.getMeasuredWidth() / 2 - interval * 2;
                    if (bubbleItem.d > 0) {
                        maxWidth = Math.min(maxWidth, bubbleItem.d);
                    }
                    bubbleItemView.measure(
                            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                                    View.MeasureSpec.AT_MOST));
                    int left =
                            viewCenter.x + anchor.getMeasuredWidth() / 2 + interval;
                    int top = viewCenter.y - bubbleItemView.getMeasuredHeight() / 2;
                    bubbleItemView.setX(adjustForNotch(left));
                    bubbleItemView.setY(top);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    bubbleItemView.setLayoutParams(params);
                    params.width = bubbleItemView.getMeasuredWidth();
                    bubbleView.addView(bubbleItemView);
                    break;
                }
                // The bubble sits below the anchor and uses the same horizontal rules as the TOP
                // case, with upward-pointing backgrounds.
                case Gravity.BOTTOM: {
                    anchor = bubbleItem.a;
                    viewCenter = VideoUtils.getViewCenterOnScreen(anchor);
                    if (bubbleItem.e != null) {
                        viewCenter = bubbleItem.e;
                    }

                    boolean isRight = viewCenter.x <= displayMetrics.widthPixels / 2;
                    int overlayBtnMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_bubble_margin);
                    int interval = context.getResources().getDimensionPixelSize(
                            R.dimen.vids_guide_window_interval);
                    if (isRight) {
                        bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_up_right);
                    } else {
                        bubbleItemView.setBackgroundResource(R.drawable.vids_bubble_up_left);
                    }
                    int maxWidth = isRight ? (displayMetrics.widthPixels - viewCenter.x
                            + overlayBtnMargin - interval) : (viewCenter.x + overlayBtnMargin
                            - interval);
                    if (bubbleItem.d > 0) {
                        maxWidth = Math.min(maxWidth, bubbleItem.d);
                    }
                    bubbleItemView.measure(
                            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                                    View.MeasureSpec.AT_MOST));
                    int left = isRight ? (viewCenter.x - overlayBtnMargin) :
                            (viewCenter.x + overlayBtnMargin - bubbleItemView.getMeasuredWidth());
                    if (left < 0) {
                        left = viewCenter.x - overlayBtnMargin;
                    }
                    // The top sits one interval below the anchor's bottom edge; with center y 900,
                    // height 100 and interval 10 that is 960.
                    int top = viewCenter.y + anchor.getMeasuredHeight() / 2 + interval;
                    bubbleItemView.setX(adjustForNotch(left));
                    bubbleItemView.setY(top);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    bubbleItemView.setLayoutParams(params);
                    params.width = bubbleItemView.getMeasuredWidth();
                    bubbleView.addView(bubbleItemView);
                    break;
                }
                default:
                    break;
            }
        }

        // If adding the window throws, the failure is only logged, visible stays false and the
        // added bubble views remain in the container.
        try {
            windowManager.addView(bubbleView, layoutParams);
            visible = true;
        } catch (Exception e) {
            Logger.debug("GuideBubbleWindow",
                    CommonUtils.builder("window add failed: ")
                            .append(e.getMessage()).toString());
        }

        // Removing before posting keeps only one pending auto-dismiss. The timer is armed even
        // when the add failed, in which case dismiss's removal error is logged instead.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 5000L);
    }

    /**
     * Cancelling the timer first stops a pending auto-dismiss from running again after a tap or
     * callback has already dismissed.
     */
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        try {
            // The queue is emptied before removal, so it is empty even when removing the window
            // then throws; in that case visible keeps its old value.
            bubbles.clear();
            bubbleView.removeAllViews();
            // Immediate removal detaches the window synchronously instead of on a later frame.
            windowManager.removeViewImmediate(bubbleView);
            visible = false;
        } catch (Exception e) {
            String message = CommonUtils.builder("removeView error: ")
                    .append(e.getMessage()).toString();
            // The warning is written only when the logger is enabled.
            if (Logger.enabled) {
                Log.w("VidsMaker", Logger.format("GuideBubbleWindow", message));
            }
        }
    }

    /**
     * Plain data for one bubble, read only by show. a supplies the on-screen center and measured
     * size, b the text, c the gravity case, d an optional positive width cap, and e an optional
     * center that overrides a's in every case except CENTER.
     */
    public static class BubbleItem {

        /**
         * The view component this bubble item is to show guide information.
         */
        public View a;

        /**
         * The contents of the bubble.
         */
        public String b;

        /**
         * The location of the anchor related to the bubble.
         */
        public int c;

        /**
         * The max width of the bubble.
         */
        public int d;

        /**
         * The center point of the bubble anchor on the screen.
         */
        public Point e;

    }

    /**
     * Shifts an x position by the notch height on older notched devices in landscape.
     */
    public final int adjustForNotch(int value) {
        // Only the ROTATION_90 landscape orientation is corrected; every other rotation returns
        // the value unchanged.
        if (VidsMakerApplication.displayRotation != Surface.ROTATION_90) {
            return value;
        }

        // The correction applies below P, for the device checks in MediaUtils, and only when a
        // notch is reported. From P on, the window's cutout mode handles it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                && (MediaUtils.isXiaomiDevice() || MediaUtils.isVivoDevice()
                || MediaUtils.isOppoDevice()) && CutoutHelper.hasNotch(context)) {
            int notchHeight = 0;
            // A hidden notch or a null context leaves the shift at zero.
            if (context != null && !CutoutHelper.isNotchHidden() && CutoutHelper.hasNotch(context)) {
                // The notch height is computed once and cached.
                if (CutoutHelper.cachedNotchHeight == null) {
                    // The first matching device check picks the helper that supplies the height,
                    // and a device matching none stores 0. The cache lives in CutoutHelper, so
                    // every window shares the first value stored.
                    Integer height;
                    if (MediaUtils.isHuaweiDevice()) {
                        height = CutoutHelper.getHuaweiNotchSize(context)[1];
                    } else if (MediaUtils.isXiaomiDevice()) {
                        height = CutoutHelper.getXiaomiNotchHeight(context);
                    } else if (MediaUtils.isVivoDevice()) {
                        height = CutoutHelper.getVivoNotchHeight(context);
                    } else if (!MediaUtils.isOppoDevice()) {
                        height = 0;
                    } else {
                        height = MediaUtils.getOppoNotchHeight(context);
                    }
                    CutoutHelper.cachedNotchHeight = height;
                }
                notchHeight = CutoutHelper.cachedNotchHeight;
            }
            // The x value moves left by the notch height; for x 150 and a height of 80 the result
            // is 70.
            value -= notchHeight;
        }
        return value;
    }

}
