package app.editor.filter;

import android.graphics.RectF;

/**
 * A clip's crop: the crop rectangle in fractions of the frame (0..1) and the ratio button that
 * made it (CropToolView's ratioType 1..6).
 */
public class ClipFilter {
    public RectF cropRect;
    public int ratioType;

    public void copyFrom(ClipFilter other) {
        this.cropRect = other.cropRect == null ? null : new RectF(other.cropRect);
        this.ratioType = other.ratioType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClipFilter)) return false;
        ClipFilter other = (ClipFilter) obj;
        return ratioType == other.ratioType
                && (cropRect == null ? other.cropRect == null : cropRect.equals(other.cropRect));
    }
}
