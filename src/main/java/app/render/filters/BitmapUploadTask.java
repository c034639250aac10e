/*
 * A filter command that stores the bitmap's size on the blur filter, fills the filter's 2D texture
 * with the bitmap or a GL-sized copy of it, and then asks the filter to redraw.
 * BlurFilter.setBitmap queues it through addCommand.
 */
package app.render.filters;

import app.media.bytes.MediaUtils;

import app.filter.core.BaseFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads a bitmap into the blur filter's texture.
 */
public class BitmapUploadTask extends BaseFilter.Command {
    public final BlurFilter filter;
    public final boolean recycleAfterUpload;
    public final Bitmap bitmap;

    public BitmapUploadTask(BlurFilter filter, Bitmap bitmap, boolean recycle) {
        // Command is an inner class of BaseFilter, so the filter must be given as the enclosing
        // instance.
        filter.super();
        this.filter = filter;
        this.bitmap = bitmap;
        this.recycleAfterUpload = recycle;
    }

    @Override
    public void run() {
        // The size comes from the original bitmap, not the resized copy, so onDraw computes the
        // scaled rectangle from the source proportions.
        BlurFilter.getImageWidth(filter, bitmap.getWidth());
        BlurFilter.setImageHeight(filter, bitmap.getHeight());
        int textureId = BlurFilter.getTexture(filter);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            Bitmap b = MediaUtils.resizeForGl(bitmap);
            // When resizeForGl returns null, the original bitmap is uploaded as is. A resized copy
            // is recycled right after the upload because texImage2D has already copied its pixels
            // into GL.
            if (b != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
                b.recycle();
            } else {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // The caller's bitmap is recycled only when requested. setBitmap always passes false,
            // so the caller keeps ownership.
            if (recycleAfterUpload) {
                bitmap.recycle();
            }
        }
        // A redraw is requested even when the bitmap was recycled and nothing was uploaded.
        filter.requestRedraw();
    }
}
