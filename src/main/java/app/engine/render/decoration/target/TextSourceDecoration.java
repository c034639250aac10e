/*
 * Lays out the text with its own TextPaint in a StaticLayout as wide as the decoration, draws it
 * centred on a new bitmap of the pixel size and uploads it; checkSource is true for empty text.
 */
package app.engine.render.decoration.target;

import app.engine.render.decoration.text.TextSource;
import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

/**
 * Decoration laying out free text over several lines to its width, centred vertically.
 */
public class TextSourceDecoration extends DecorationTarget<TextSource> {

    @Override
    public boolean renderFrame(int textureId, FrameSize bounds) {
        int[] size = pixelSize(bounds);
        TextSource source = config.src;
        // Lines break at the bitmap width, so the layout height grows with the line count and can
        // exceed the bitmap height.
        StaticLayout layout = StaticLayout.Builder
                .obtain(source.text, 0, source.text.length(), source.paint, size[0])
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts down by half the free space, e.g. 40 px for a 120 px layout in a 200 px area; a
        // taller layout gets a negative shift and is clipped equally at top and bottom.
        canvas.translate(0f, (size[1] - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return MediaUtils.uploadBitmap(textureId, bitmap, true);
    }

    @Override
    public boolean checkSource() {
        return config == null || config.src == null || TextUtils.isEmpty(config.src.text);
    }
}
