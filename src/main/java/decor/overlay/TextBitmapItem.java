/*
 * An overlay item that shows the image named by text, stretched over its content box. setText
 * reads that image's size to set the box and drops any old bitmap. setVisible(true) loads the
 * bitmap lazily using bitmapWidth and bitmapHeight. Uniform scaling keeps the shorter content side
 * at least 80 pixels.
 */
package decor.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;

public class TextBitmapItem extends DecorItem {
    public Paint paint2;
    public String text;
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;

    /**
     * Reused on every draw. Only right and bottom are set, so left and top stay 0 and the bitmap
     * fills the content box from its origin.
     */
    public RectF rectF = new RectF();

    public TextBitmapItem(float centerX, float centerY, int bitmapWidth, int bitmapHeight) {
        super(centerX, centerY);

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setDither(true);

        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        padding = 0;
        // Starts hidden so no bitmap loads until the item is shown.
        visible = false;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
        if (bitmap != null) {
            rectF.right = getInnerWidth();
            rectF.bottom = getInnerHeight();
            canvas.drawBitmap(bitmap, null, rectF, paint2);
        }
    }

    /**
     * With uniform set, the factor is raised so the shorter content side ends at 80 or more.
     * Example: content 100 by 60 with factor 0.5 gives a short side of 30, so the factor becomes
     * 0.5 * 80 / 30, about 1.33.
     */
    public final void scaleWithMinSize(float factor, boolean uniform) {
        if (uniform) {
            float fx = getInnerWidth() * factor;
            float fy = getInnerHeight() * factor;

            float min = Math.min(fx, fy);
            if (min < 80)
                factor *= 80 / min;
        }

        width *= factor;
        height *= factor;

        padding *= factor;
    }

    public void setText(String text) {
        this.text = text;
        bitmap = null;

        FrameSize size = MediaUtils.getImageSize(text, false);
        width = size.width + padding * 2;
        height = size.height + padding * 2;
        // A visible item reloads its bitmap at once, because the old one was cleared above.
        if (visible)
            setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            if (bitmap == null) {
                bitmap = MediaUtils.loadScaledBitmap(text,
                        bitmapWidth * bitmapHeight, bitmapWidth, bitmapHeight);
            }
        }
    }

    @Override
    public void scaleHeight(float factor) {
    }

    @Override
    public void scaleWidth(float factor) {
        // View resizes scale the whole box by the width ratio without the 80 pixel floor, and
        // scaleHeight ignores the height ratio, so the aspect is kept.
        scaleWithMinSize(factor, false);
    }

    @Override
    public void scale(float factor) {
        scaleWithMinSize(factor, true);
    }
}
