/*
 * One mosaic region: a mask bitmap painted by touch strokes and the style rendered through it,
 * plus flags recording whether anything was painted and whether it was confirmed.
 */
package app.mosaic.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.filter.blur.mosaic.MosaicStyle;

public class MosaicItem {
    public Bitmap bitmap;
    public MosaicStyle style;
    public boolean isDrawMosaic;
    /**
     * Set when the piece editor's confirm keeps the piece.
     */
    public boolean confirmed;

    /**
     * Deep copy: the new item gets its own bitmap of equal size and config with the pixels drawn
     * in, while isDrawMosaic and confirmed start false.
     */
    public MosaicItem copy() {
        MosaicItem mosaicItem = new MosaicItem();
        mosaicItem.style = style;
        mosaicItem.bitmap = bitmap == null ? null :
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        if (bitmap != null) {
            new Canvas(mosaicItem.bitmap).drawBitmap(bitmap, 0, 0, null);
        }
        return mosaicItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MosaicItem)) return false;
        MosaicItem other = (MosaicItem) obj;
        // Bitmaps compare by reference, so a copy never equals its source; confirmed is ignored.
        return bitmap == other.bitmap &&
                style == other.style &&
                isDrawMosaic == other.isDrawMosaic;
    }

    @Override
    public String toString() {
        return "MosaicItem{" +
                "isDrawMosaic=" + isDrawMosaic +
                ", pathBitmap=" + bitmap +
                ", style=" + style +
                '}';
    }
}
