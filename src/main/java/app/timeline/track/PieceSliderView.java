/*
 * Single-line auto-fitting text view that draws one piece as a colored bar with a handle bitmap at
 * each end. The constructor loads the handle drawable, handle width and paddings from resources
 * and pads the text so it sits between the handles. onDraw draws the text first, then both handles
 * and a transparent outline on top. onTouchEvent picks a handle drawable when a touch lands near
 * an edge. setSlideWidth later replaces the resource handle width with a full width, halving it
 * for drawing.
 */
package app.timeline.track;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import android.support.v4.content.ContextCompat;

import subtitle.tool.style.AutoFitTextView;

import com.lanvolia.videoeditor.videocreator.R;

public class PieceSliderView extends AutoFitTextView {
    public int sliderWidth = 20;
    public Paint fillPaint;
    public Paint strokePaint;
    public Drawable pressDrawableRight;
    public Drawable pressDrawableLeft;
    public Drawable rightDrawable;
    public Drawable leftDrawable;
    public Rect bounds;
    public int horizontalPadding;
    public int verticalPadding;

    /**
     * Field initializers run before the constructor body, so this starts as 2 × 20 = 40 and is
     * recomputed once the resource width is known.
     */
    public int cursorHitWidth = sliderWidth * 2;

    public PieceSliderView(Context context) {
        super(context);
        Resources resources = getContext().getApplicationContext().getResources();
        pressDrawableLeft = resources.getDrawable(R.drawable.vids_cut_rangebar_cursor_press);
        pressDrawableRight = resources.getDrawable(R.drawable.vids_cut_rangebar_cursor_press);
        sliderWidth = getContext().getResources().getDimensionPixelOffset(R.dimen
                .vids_caption_multi_track_piece_slide_width);
        // Must follow the resource lookup; otherwise the hit width would still be based on the
        // default 20.
        cursorHitWidth = sliderWidth * 2;
        horizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen
                .vids_caption_multi_track_piece_h_padding);
        verticalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen
                .vids_caption_multi_track_piece_v_padding);
        // All four handle slots start with the same drawable, and both press slots load the same
        // resource.
        rightDrawable = leftDrawable = pressDrawableLeft;
        bounds = new Rect();
        setBarColor(R.color.vids_caption_piece_normal_bg_color);
        setFitMode(Gravity.CENTER_VERTICAL);
        // Each side is padded by the handle width plus spacing, e.g. handle 10 and spacing 4 give
        // 14 px, so text never overlaps a handle.
        setPadding(sliderWidth + horizontalPadding, verticalPadding, sliderWidth + horizontalPadding, verticalPadding);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int leftPos = 0;
        int leftPosRight = sliderWidth;
        // With width 200 and handle 20, the right handle spans 180 to 200.
        int rightPos = getWidth() - sliderWidth;
        int rightPosRight = getWidth();

        // One Rect is reused for both handles; leftPos is 0, so the left handle spans 0 to
        // sliderWidth.
        bounds.set(leftPos, 0, leftPos + leftPosRight, height);
        // Only a BitmapDrawable's bitmap is drawn; the null source rect scales the whole bitmap
        // into bounds.
        canvas.drawBitmap(leftDrawable instanceof BitmapDrawable ? ((BitmapDrawable) leftDrawable).getBitmap() : null,
                null, bounds, fillPaint);
        bounds.set(rightPos, 0, rightPosRight, height);
        canvas.drawBitmap(rightDrawable instanceof BitmapDrawable ? ((BitmapDrawable) rightDrawable).getBitmap() : null,
                null, bounds, fillPaint);
        // The stroke paint is transparent, so this outline is invisible unless its color is
        // changed.
        canvas.drawRect(0, 0, width, height, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // The else-if gives the left edge priority: with width 60 and hit width 40, x = 30
                // satisfies both tests, but only the left handle changes.
                if (touchX < cursorHitWidth) {
                    leftDrawable = pressDrawableLeft;
                } else if (touchX > getWidth() - cursorHitWidth) {
                    rightDrawable = pressDrawableLeft;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchX < cursorHitWidth) {
                    leftDrawable = pressDrawableRight;
                } else if (touchX > getWidth() - cursorHitWidth) {
                    rightDrawable = pressDrawableRight;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        // Returning the superclass result keeps the text view's own touch handling.
        return super.onTouchEvent(event);
    }

    /**
     * Takes a color resource id and resolves it through the context.
     */
    public void setBarColor(int bgColorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), bgColorRes));
        invalidate();
    }

    /**
     * Example: TrackBar passes 700 ms × 0.1 px/ms = 70, so handles draw 35 px wide, hits count
     * within 70 px, and the padding is recalculated from 35.
     */
    public void setSlideWidth(int slideWidth) {
        this.sliderWidth = slideWidth / 2;
        this.cursorHitWidth = slideWidth;
        setPadding(sliderWidth + horizontalPadding, verticalPadding, sliderWidth + horizontalPadding, verticalPadding);
    }
}
