/*
 * Builds a paint from the style on each frame, draws the text on a new bitmap of the decoration's
 * pixel size and uploads it; checkSource is true for empty text.
 */
package app.engine.render.decoration.target;

import app.filter.image.DecorationTarget;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import media.encode.clip.text.TextStyle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Decoration drawing one line of styled text centred in its area. Without keepRatio the text
 * size is shrunk until the line fits the width.
 */
public class TextDecoration extends DecorationTarget<TextStyle> {

    @Override
    public boolean renderFrame(int textureId, FrameSize bounds) {
        TextStyle style = config.src;
        int[] size = pixelSize(bounds);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style.color);
        // Without a style size the text takes 80% of the bitmap height, e.g. size 80 for a 100 px
        // tall area.
        paint.setTextSize(style.size > 0 ? style.size : size[1] * 0.8f);
        if (style.typeface != null) {
            paint.setTypeface(style.typeface);
        }
        if (style.shadowEnabled) {
            paint.setShadowLayer(style.shadowRadius, 0f, 0f, Color.BLACK);
        }
        if (!style.keepRatio) {
            float textWidth = paint.measureText(style.text);
            if (textWidth > size[0]) {
                // Scales the size by available over measured width: a line measuring 400 px in a
                // 300 px area goes from size 40 to 30.
                paint.setTextSize(paint.getTextSize() * size[0] / textWidth);
            }
        }
        // With CENTER alignment the x given to drawText is the middle of the line.
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this centres the glyph box vertically: with ascent -30, descent 8
        // and height 100 the baseline is 50 + 11 = 61.
        float baseline = size[1] / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(style.text, size[0] / 2f, baseline, paint);
        return MediaUtils.uploadBitmap(textureId, bitmap, true);
    }

    @Override
    public boolean checkSource() {
        return config == null || config.src == null || TextUtils.isEmpty(config.src.text);
    }
}
