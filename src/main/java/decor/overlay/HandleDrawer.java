/*
 * Holds the item whose handles are shown, along with the paints, bitmaps and pressed or visible
 * flags for its border and three corner icons. EditView sets item, the icons and the pressed
 * flags. It then calls drawIcon to paint each icon centred on a corner and getHandleRect to find
 * where a rotated corner's icon lies for touches.
 */
package decor.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

public class HandleDrawer {
    /**
     * Read from the application context, so icons can load before any view exists.
     */
    public Resources resources = VidsMakerApplication.appContext.getResources();
    public boolean showHandles = true;
    public boolean scalePressed = false;
    public boolean rightTopPressed = false;
    public boolean leftTopPressed = false;

    public boolean leftTopVisible = true;
    public boolean rightTopVisible = true;
    public boolean scaleVisible = true;

    public Paint borderPaint;
    public Paint iconPaint;

    public Bitmap scaleIcon;
    public Bitmap scaleIconPressed;
    public Bitmap rightTopIcon;
    public Bitmap rightTopIconPressed;
    public Bitmap leftTopIcon;
    public Bitmap leftTopIconPressed;

    public DecorItem item;

    public HandleDrawer() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setStyle(Paint.Style.STROKE);
        float dip = resources.getDisplayMetrics().density;
        // 1.3 dp: on a screen with density 3 this is 3.9 pixels.
        borderPaint.setStrokeWidth(1.3f * dip);
        borderPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
    }

    public final void drawIcon(Canvas canvas, float x, float y, Bitmap icon) {
        if (icon != null) {
            // Centres the icon on (x, y), and a null icon draws nothing.
            float _x = x - icon.getWidth() / 2;
            float _y = y - icon.getHeight() / 2;
            canvas.drawBitmap(icon, _x, _y, iconPaint);
        }
    }

    /**
     * Touches arrive unrotated, so the corner is turned by the item's rotation about its centre.
     * item and icon must be non-null. Example: a 60 by 60 icon at a mapped corner (300, 400) gives
     * a rect from (270, 370) to (330, 430).
     */
    public final RectF getHandleRect(float x, float y, Bitmap icon) {
        float[] xy = new float[2];
        Matrix m = new Matrix();
        m.setRotate(item.rotation, item.centerX, item.centerY);
        m.mapPoints(xy, new float[] { x, y });
        int width = icon.getWidth();
        int height = icon.getHeight();
        float left = xy[0] - width / 2;
        float top = xy[1] - height / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * True only when handles are enabled and the item exists and is visible.
     */
    public boolean isItemSelected() {
        return showHandles && item != null && item.visible;
    }
}
