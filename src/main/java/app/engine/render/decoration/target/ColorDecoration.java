/*
 * Builds a bitmap of the decoration's pixel size, fills it with the configured colour and uploads
 * it to the texture; checkSource is true when there is no colour.
 */
package app.engine.render.decoration.target;

import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;

import android.graphics.Bitmap;

/**
 * Decoration filling its area with one colour (an ARGB Integer).
 */
public class ColorDecoration extends DecorationTarget<Integer> {

    @Override
    public boolean renderFrame(int textureId, FrameSize bounds) {
        int[] size = pixelSize(bounds);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // eraseColor writes the alpha too, so 0x80FF0000 gives a half-transparent red area.
        bitmap.eraseColor(config.src);
        return MediaUtils.uploadBitmap(textureId, bitmap, true);
    }

    @Override
    public boolean checkSource() {
        return config == null || config.src == null;
    }
}
