/*
 * Draws the configured shape over a new ARGB bitmap of the decoration's pixel size and uploads it;
 * checkSource is true for a config without a source or shape.
 */
package app.engine.render.decoration.target;

import app.engine.render.decoration.source.ShapeSource;
import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Decoration drawing a shape over its whole area.
 */
public class ShapeDecoration extends DecorationTarget<ShapeSource> {

    @Override
    public boolean renderFrame(int textureId, FrameSize bounds) {
        int[] size = pixelSize(bounds);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        ShapeSource source = config.src;
        // The shape must be resized before drawing so it spans the bitmap; this changes the stored
        // Shape, which keeps the size of the last rendered bounds.
        source.shape.resize(size[0], size[1]);
        source.shape.draw(new Canvas(bitmap), source.paint);
        return MediaUtils.uploadBitmap(textureId, bitmap, true);
    }

    @Override
    public boolean checkSource() {
        return config == null || config.src == null || config.src.shape == null;
    }
}
