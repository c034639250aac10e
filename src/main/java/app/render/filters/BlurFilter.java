/*
 * Draws a bitmap through the blur shader program as an overlay, limited to the rectangle the image
 * fills in the view under scaleType. setBitmap queues a BitmapUploadTask that fills the texture
 * created in onInit and records the image size. onSizeChanged records the view size, which onDraw
 * and applyUniforms read. The filter reports ready only while it is not released, is enabled, and
 * holds a bitmap.
 */
package app.render.filters;

import app.media.bytes.MediaUtils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.media.codec.ScaleType;
import app.filter.core.BaseFilter;
import app.filter.core.type.FilterType;

import com.lanvolia.videoeditor.videocreator.R;

public class BlurFilter extends BaseFilter {
    public int blurLevelLocation;
    public int widthOffsetLocation;
    public int heightOffsetLocation;
    /**
     * Sent as the uBlurLevel uniform on every draw. Changing it requests no redraw by itself.
     */
    public int blurLevel;
    public int textureId;
    /**
     * Set to true as soon as an upload is queued, before the upload task has run.
     */
    public boolean hasBitmap;
    public boolean enabled = true;
    public int imageWidth, imageHeight;
    public int viewWidth, viewHeight;
    public ScaleType scaleType = ScaleType.CENTER_CROP;

    public void setBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored entirely, and the current state is kept.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        // Cases: null with no bitmap does nothing; null with a bitmap clears the flag and redraws,
        // which makes isReady false; a non-null bitmap queues an upload that does not recycle it.
        if (hasBitmap || bitmap != null) {
            if (hasBitmap && bitmap == null) {
                hasBitmap = false;
                requestRedraw();
            } else {
                hasBitmap = true;
                addCommand(new BitmapUploadTask(this, bitmap, false));
            }
        }
    }

    @Override
    public boolean isReady() {
        return !released && enabled && hasBitmap;
    }

    @Override
    public void onInit() {
        initProgram(R.raw.base_vert, R.raw.blur_gaussian_frag);
        blurLevelLocation = GLES20.glGetUniformLocation(programId, "uBlurLevel");
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "uWidthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "uHeightOffset");

        textureId = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
        // Points the base filter's input at this texture, so the base draw samples the uploaded
        // bitmap.
        inputTexture = textureId;
    }
    public static int getTexture(BlurFilter filter) {
        return filter.textureId;
    }
    public static int getImageWidth(BlurFilter filter, int imagewidth) {
        filter.imageWidth = imagewidth;
        return imagewidth;
    }

    public static int setImageHeight(BlurFilter filter, int height) {
        filter.imageHeight = height;
        return height;
    }
    @Override
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setEnabled(boolean enabled) {
        // Skips the redraw when the value does not change.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        requestRedraw();
    }

    @Override
    public FilterType getType() {
        return FilterType.OVERLAY;
    }

    @Override
    public String getName() {
        return BlurFilter.class.getName();
    }

    @Override
    public void onDestroy() {
        // Frees the texture created in onInit.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    @Override
    public void onDraw() {
        // 只在图像按缩放方式占据的区域内绘制
        Rect r = MediaUtils.getScaledRect(viewWidth, viewHeight, imageWidth, imageHeight, scaleType);
        // The viewport covers only the image's scaled rectangle during the base draw. It is reset
        // to the full view afterwards, so later drawing is not clipped.
        GLES20.glViewport(r.left, r.top, r.width(), r.height());
        super.onDraw();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(blurLevelLocation, blurLevel);
        // The offsets are one view pixel in normalized units. For example, viewWidth 1080 gives
        // about 0.000926.
        GLES20.glUniform1f(widthOffsetLocation, 1.0F / (float) viewWidth);
        GLES20.glUniform1f(heightOffsetLocation, 1.0F / (float) viewHeight);
    }
}
