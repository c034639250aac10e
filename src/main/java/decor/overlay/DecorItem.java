/*
 * A rectangle centred on (centerX, centerY) with a size, a rotation, a paint and an inner padding.
 * draw fills the axis-aligned bounds from getBounds, while containsPoint hit-tests against those
 * bounds turned by rotation. scale, scaleWidth and scaleHeight resize it around its centre, and
 * the inner size is the outer size less padding on both sides.
 */
package decor.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

public class DecorItem {
    public long startTime;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float rotation;
    public boolean visible = true;
    public Paint paint;
    public float padding;

    /**
     * The paint starts transparent and anti-aliased. The padding comes from a dimension resource
     * through VidsMakerApplication.appContext, so that context must exist before any item is
     * built.
     */
    public DecorItem(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        padding = VidsMakerApplication.appContext.getResources().getDimension(R.dimen.vids_text_decor_default_space_size);
    }

    public DecorItem(DecorItem base) {
        startTime = base.startTime;
        centerX = base.centerX;
        centerY = base.centerY;
        width = base.width;
        height = base.height;
        rotation = base.rotation;
        visible = base.visible;
        // The paint is copied into a new Paint instead of being shared, so changing the copy's
        // paint leaves the base untouched.
        paint = new Paint(base.paint);
        padding = base.padding;
    }

    /**
     * Padding scales with the size so the inner area keeps its proportion. Width 100 with padding
     * 10 has inner 80; scale 2 gives 200 and 20, so inner 160.
     */
    public void scale(float scale) {
        width *= scale;
        height *= scale;
        padding *= scale;
    }

    public void draw(Canvas canvas) {
        RectF bounds = getBounds();
        canvas.drawRect(bounds, paint);
    }

    /**
     * A new RectF is built on each call. Centre (50,40), width 20 and height 10 give
     * (40,35,60,45).
     */
    public RectF getBounds() {
        return new RectF(centerX - width / 2.0f, centerY - height / 2.0f, centerX + width / 2.0f, centerY + height / 2.0f);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The touch point is rotated by -rotation degrees about the box centre into the item's
     * unrotated frame, then tested against the plain bounds.
     */
    public boolean containsPoint(float x, float y) {
        RectF dstBounds = getBounds();
        Matrix animMatrix = new Matrix();
        animMatrix.setRotate(-rotation, dstBounds.centerX(), dstBounds.centerY());
        final float[] point = new float[]{x, y};
        animMatrix.mapPoints(point, point);
        return dstBounds.contains(point[0], point[1]);
    }

    /**
     * Unlike scale, this leaves padding unchanged, so the inner width shrinks or grows by the
     * whole change.
     */
    public void scaleWidth(float scale) {
        width *= scale;
    }

    public void scaleHeight(float scale) {
        height *= scale;
    }

    /**
     * The result goes negative once padding exceeds half the height.
     */
    public float getInnerHeight() {
        return height - 2.0f * padding;
    }

    public float getInnerWidth() {
        return width - 2.0f * padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }
}
