/*
 * A horizontal colour bar with a draggable circular cursor. On layout, the colours from a resource
 * array are painted as equal-width strips into an offscreen bitmap, and onDraw blits that bitmap.
 * A touch clamps x to the bar, reads the bitmap pixel under it, stores it as the selected colour
 * and forwards it to the colour listener. The same touch also drives a slide-up preview popup
 * through the press-down listener. setColor moves the cursor to the centre of the strip whose
 * colour matches. onDraw and onTouchEvent both use the bitmap, so they depend on onSizeChanged
 * having run with a non-zero size.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.editor.timeline.ColorPickListener;
import app.editor.timeline.PressDownListener;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;

/**
 * Color Drawer
 *
 *
 */
public class ColorView extends View {

    /**
     * Horizontal bar of colour swatches drawn into an offscreen bitmap, rebuilt when the view size
     * changes. A touch picks the bitmap pixel under the cursor.
     */
    public Paint cursorPaint;
    public Paint pickedPaint;
    /**
     * Also sets the vertical inset of the bar: the bitmap is drawn this far down and is 2 *
     * innerRadius = height - 2 * cursorBorderWidth tall.
     */
    public int cursorBorderWidth;
    public int borderColor;
    /**
     * Set by setColor or by a touch, and the value passed to the listeners and used to fill the
     * cursor.
     */
    public int selectedColor;
    public boolean showCursor = false;

    public int innerRadius;
    public int halfHeight;
    public int cursorX;
    public int[] colors;
    /**
     * Cursor centre in view coordinates; subtracting offsetX gives the matching bitmap x.
     */
    public float cursorPosition;

    public Canvas bitmapCanvas;
    public Bitmap bitmap;
    public Paint bitmapPaint;
    /**
     * Usually negative, so half of the first strip lies left of the view and the first strip's
     * centre lands at halfHeight.
     */
    public float offsetX;
    /**
     * The last strip whose colour is exactly white; onDraw outlines it so it stays visible on a
     * light background.
     */
    public Rect whiteRect;

    public float stepWidth;
    public int colorCount;
    public Rect[] colorRects;

    /**
     * Both listeners are cast to ColorPickListener and PressDownListener where they are used, so
     * callers must pass instances of those classes.
     */
    public OnColorPickListener colorListener;
    public OnPressDownListener pressDownListener;

    public ColorView(Context context) {
        super(context);
        initPaints(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);

    }

    /**
     * Strip i has its centre at bitmap x (i + 0.5) * stepWidth, which is i * stepWidth +
     * halfHeight in view coordinates. The default is therefore the centre of the last strip, which
     * is the right end of the bar. The loop does not break, so if a colour appears twice the later
     * strip wins. With a 400x40 view and six colours, matching strip 1 gives (72 + 144) / 2 - 16 =
     * 92.
     */
    public final float getCursorPosition(int color) {

        float position = (colorCount - 1) * stepWidth + halfHeight;
        for (int i = 0; i < colorCount; i++) {
            if (color == colors[i]) {
                position = (colorRects[i].left + colorRects[i].right) / 2 + offsetX;
            }
        }

        return position;
    }

    public final void initPaints(Context context) {
        Resources r = getResources();
        cursorBorderWidth = r.getDimensionPixelSize(R.dimen.color_view_cursor_border_width);

        pickedPaint = new Paint();
        pickedPaint.setColor(getResources().getColor(R.color.vids_colorPrimary));
        borderColor = r.getColor(R.color.vids_gray_bright_dark);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(getResources().getColor(R.color.vids_cloud_video_item_disabled_color));
        cursorPaint.setStrokeWidth(cursorBorderWidth);
        cursorPaint.setStyle(Paint.Style.STROKE);


    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero dimension would give a non-positive bitmap size, so layout is skipped until a
        // real size arrives.
        if (w == 0 || h == 0)
            return;

        // Geometry and bitmap are rebuilt on every non-zero size change; listeners are notified
        // only on the first.
        boolean firstLayout = bitmap == null;
        if (firstLayout || w != oldw || h != oldh) {
            halfHeight = h / 2;
            innerRadius = halfHeight - cursorBorderWidth;
            cursorX = halfHeight;
            colors = getResources().getIntArray(R.array.dugif_color_picker_array);
            colorCount = colors.length;
            // Strip centres run from halfHeight to width - halfHeight. For example, w = 400, h =
            // 40 and 6 colours give halfHeight 20, stepWidth (400 - 40) / 5 = 72 and offsetX 20 -
            // 36 = -16.
            stepWidth = (w - halfHeight * 2F) / ((float) colorCount - 1);
            offsetX = halfHeight - stepWidth / 2F;
            // The width w - 2 * offsetX equals colorCount * stepWidth, so it holds every strip
            // whole: 400 + 32 = 432 in the example.
            bitmap = Bitmap.createBitmap((int) (w - offsetX * 2), innerRadius * 2, Bitmap.Config.ARGB_8888);

            bitmapCanvas = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorRects = new Rect[colors.length];

            for (int i = 0; i < colorCount; i++) {

                p.setColor(colors[i]);
                //last item
                if (i == colorCount - 1) {
                    // The last strip stops cursorBorderWidth short of the bitmap's right edge
                    // instead of at a multiple of stepWidth.
                    colorRects[i] = new Rect((int) (i * stepWidth), 0, bitmap.getWidth() - cursorBorderWidth, innerRadius * 2);
                    bitmapCanvas.drawRect(colorRects[i], p);
                } else {
                    colorRects[i] = new Rect((int) (i * stepWidth), 0, (int) ((i + 1) * stepWidth), innerRadius * 2);
                    bitmapCanvas.drawRect(colorRects[i], p);
                }
                if (colors[i] == Color.WHITE)
                    whiteRect = colorRects[i];
            }

            //initialize cursor position
            cursorPosition = getCursorPosition(selectedColor);

            // Passing false marks the notification as not caused by the user.
            if (firstLayout && colorListener != null) {
                ((ColorPickListener) colorListener).onColorPicked(selectedColor, false);
                ((ColorPickListener) colorListener).onColorChanged(selectedColor, false);
            }

        }


        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // Drawn cursorBorderWidth from the top, so the bar sits inside the cursor ring's vertical
        // extent.
        canvas.drawBitmap(bitmap, offsetX, cursorBorderWidth, bitmapPaint);

        // The outline is drawn into the bitmap itself, not onto the view canvas. It therefore
        // shows from the following draw onward and is also what touches read back as pixels.
        if (whiteRect != null) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setColor(borderColor);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(1);
            bitmapCanvas.drawRect(whiteRect, border);
        }


        // Integer division: with cursorBorderWidth 6 and height 40, the fill radius is 20 - 2 = 18
        // and the ring radius is innerRadius 14 + 4 = 18.
        if (showCursor) {
            int tempHalfHeight = getHeight() / 2;
            pickedPaint.setColor(selectedColor);
            canvas.drawCircle(cursorPosition, tempHalfHeight, tempHalfHeight - cursorBorderWidth / 3, pickedPaint);
            cursorPaint.setColor(borderColor);
            canvas.drawCircle(cursorPosition, tempHalfHeight, innerRadius + cursorBorderWidth / 3 * 2, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // keep the cursor inside the color bar
        if (x < halfHeight) {
            x = halfHeight;
        }
        int maxX = getWidth() - halfHeight;
        if (x >= maxX) {
            x = maxX;
        }
        if ((y < 0 ? 0 : y) >= bitmap.getHeight()) {
            bitmap.getHeight();
        }

        cursorX = x;
        cursorPosition = cursorX;
        Log.d("ColorView", "onTouchEvent: bitmap w = " + bitmapCanvas.getWidth());
        Log.d("ColorView", "onTouchEvent: x = " + x);

        if (pressDownListener != null) {
            int action = event.getAction();
            // On press the popup is moved to the finger, shown, and slid up from one popup-height
            // below to its resting place. A move only repositions it. Any other action (up,
            // cancel, and so on) repositions it and then hides it.
            if (action == MotionEvent.ACTION_DOWN) {
                PressDownListener listener = (PressDownListener) pressDownListener;
                listener.moveCursor(x);
                listener.previewView.setVisibility(View.VISIBLE);
                View popup = listener.previewView;
                popup.setTranslationY(popup.getHeight());
                listener.previewView.animate().translationY(0F).start();
            } else if (action == MotionEvent.ACTION_MOVE) {
                ((PressDownListener) pressDownListener).moveCursor(x);
            } else {
                PressDownListener listener = (PressDownListener) pressDownListener;
                listener.moveCursor(x);
                listener.previewView.setVisibility(View.INVISIBLE);
            }
        }

        // The bitmap x is the view x minus offsetX. At x = 20 in the example that gives bitmap x
        // 36, inside strip 0 (0..72).
        int pixel = bitmap.getPixel((int) (cursorX - offsetX), halfHeight);
        Logger.debug("ColorView", "You select color is:" + pixel);
        selectedColor = pixel;

        // onColorPicked fires on every touch event so the colour updates while dragging;
        // onColorChanged fires only when the gesture ends with up or cancel.
        if (colorListener != null) {
            ((ColorPickListener) colorListener).onColorPicked(pixel, true);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                ((ColorPickListener) colorListener).onColorChanged(pixel, true);
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * Before the first layout colors is null, so only the colour is stored. The first
     * onSizeChanged then positions the cursor and notifies the listener.
     */
    public void setColor(int color) {
        selectedColor = color;
        if (colors != null) {
            cursorPosition = getCursorPosition(color);
            if (colorListener != null) {
                ((ColorPickListener) colorListener).onColorPicked(selectedColor, false);
                ((ColorPickListener) colorListener).onColorChanged(selectedColor, false);
            }
        }
        invalidate();
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.colorListener = listener;
    }

    public void setOnPressDownListener(OnPressDownListener listener) {
        this.pressDownListener = listener;
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }


    public interface OnPressDownListener {

    }

    public interface OnColorPickListener {


    }
}
