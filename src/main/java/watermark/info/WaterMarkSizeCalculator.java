/*
 * Places a watermark on a view using fractions of the view's width and height, from the bitmap's
 * aspect ratio and the view's width-to-height ratio. The constructor stores the results in the
 * inherited width, height, centerX and centerY fields and marks the position as absolute;
 * WaterMarkView turns them into pixels.
 */
package watermark.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import media.encode.clip.Clip;

public class WaterMarkSizeCalculator extends Clip<Bitmap> {

    public WaterMarkSizeCalculator(float sWToHRatio) {
        if (sWToHRatio <= 0) {
            throw new IllegalArgumentException("sWToHRatio <= 0");
        }
        src = BitmapFactory.decodeResource(VidsMakerApplication.appContext.getResources(), 0);
        if (src != null) {
            float imageWToHRatio = src.getWidth() * 1.0f / src.getHeight();
            width = calculateSizeRatio(sWToHRatio);
            // Dividing by the image ratio and multiplying by the view ratio keeps the bitmap's
            // shape when the fraction is applied to the view's height.
            height = width / imageWToHRatio * sWToHRatio;
            float paddingR = (calculateSizeRatio(sWToHRatio) / 20);
            // Padding is one twentieth of the width fraction; for example, a 16:9 view gives width
            // 0.2946, padding 0.0147 and centerX 0.838.
            centerX = 1 - (width / 2 + paddingR);
            centerY = 1 - (height / 2 + paddingR);
            absolutePosition = true;
        }
    }

    // Width ratio of the watermark, clamped to [0.25, 0.5].
    public final float calculateSizeRatio(float sWToHRatio) {
        // For example, ratio 1 gives 0.357, ratio 9/16 gives 0.468 and ratio 4 gives exactly 0.25.
        float out = 1.0f / sWToHRatio * 1.0f / 7.0f + 0.21428572f;
        out = Math.max(out, 0.25f);
        out = Math.min(out, 0.5f);
        return out;
    }
}
