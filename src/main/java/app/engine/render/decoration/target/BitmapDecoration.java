/*
 * Uploads the configured bitmap into the given texture on each frame without drawing into it,
 * passing false where the other decorations pass true for bitmaps they build themselves.
 */
package app.engine.render.decoration.target;

import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;

import android.graphics.Bitmap;

/**
 * Decoration showing a bitmap as given; the bitmap stays the caller's.
 */
public class BitmapDecoration extends DecorationTarget<Bitmap> {

    @Override
    public boolean renderFrame(int textureId, FrameSize bounds) {
        return MediaUtils.uploadBitmap(textureId, config.src, false);
    }

    @Override
    public boolean checkSource() {
        // A recycled bitmap counts the same as a missing config or source.
        return config == null || config.src == null || config.src.isRecycled();
    }
}
