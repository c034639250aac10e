/*
 * Shows a bitmap loaded from a file, scaled so it covers the whole view and centred, and lets the
 * user pan with one finger and pinch-zoom with two, with zoom kept between that cover scale and
 * four times it; getPartBitmap then copies out the bitmap region currently under the view.
 * loadSource must run off the main thread: it waits on lock until onDraw has recorded the canvas's
 * maximum bitmap size, loads the bitmap, clears viewSize and then waits until onLayout rebuilds it
 * and notifies lock. The ready flag keeps touches ignored until loading finishes, and lock also
 * keeps bitmap recycling from overlapping a draw.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.media.text.CommonUtils;
import app.util.Logger;
import app.media.codec.FrameSize;
import core.editor.app.main.module.video.merge.functions.crop.renderview.ViewSizeUpdater;

import java.io.File;

public class CropPartView extends ViewGroup {
    /**
     * Guarded by lock when drawn or recycled; imageWidth and imageHeight are copied from its size
     * after loading.
     */
    public Bitmap bitmap;
    /**
     * Stay -1 until the first onDraw reads the canvas limits; loadSource blocks on this.
     */
    public int maxTextureWidth = -1;
    public int maxTextureHeight = -1;
    public int imageWidth;
    public int imageHeight;
    public float displayWidth;
    public float displayHeight;
    public FrameSize viewSize;
    /** touch is handled only after loading has finished */
    public boolean ready = false;


    /**
     * (-1, -1) means no reference point, so single-finger moves do nothing until an ACTION_DOWN
     * sets one.
     */
    public PointF lastTouchPoint = new PointF(-1, -1);
    public float deltaX;
    public float deltaY;
    /**
     * Current scale from bitmap pixels to view pixels; fitScale is the cover scale from onLayout
     * and bounds the zoom range.
     */
    public float zoomScale = 1;
    public float fitScale;
    public float marginX;
    public float marginY;
    public float offsetX;
    public float offsetY;
    /**
     * Finger distance at the last pointer-down or last applied zoom step, the baseline for the
     * next pinch ratio.
     */
    public double pinchSpan;
    public Matrix imageMatrix = new Matrix();
    public final Object lock = new Object();

    public CropPartView(Context context) {
        this(context, null);
    }

    public CropPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Converts the view rectangle back into bitmap pixels by dividing by zoomScale, then clamps it
     * inside the bitmap. Example: a 1080x1920 view over a 720x720 image at zoom 2.667 with offsetX
     * -420 gives w 405, h 720 and startX 157. Returns null with no bitmap, no layout yet, or a
     * zero-sized region.
     */
    public Bitmap getPartBitmap() {
        if(bitmap == null || viewSize == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int w = (int) (viewSize.width / zoomScale);
        int h = (int) (viewSize.height / zoomScale);
        if(w == 0 || h == 0) {
            return null;
        }
        // The offset is zero or negative when the image overflows the view, so its magnitude is
        // how far the view has moved into the bitmap.
        int startX = (int)Math.abs(offsetX/zoomScale);
        int startY = (int)Math.abs(offsetY/zoomScale);
        if(h > height) {
            h = height;
        }
        if(startY + h > height) {
            startY = height - h;
        }
        if(w > width) {
            w = width;
        }
        if(startX + w > width) {
            startX = width - w;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, startX, startY, w, h);
        return Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs only after an image is loaded, and rebuilds the fit only on the first layout or a size
     * change. Example: a 1080x1920 view and a 720x720 image give scale max(1.5, 2.667) = 2.667, a
     * 1920x1920 display, margin_x -420 and margin_y 0.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if(imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        if(viewSize == null || changed) {
            viewSize = new FrameSize(r - l, b - t);
            if(imageWidth > 0 && imageHeight > 0 && viewSize != null) {
                int viewWidth = viewSize.width;
                int viewHeight = viewSize.height;
                imageMatrix.reset();
                float scale = Math.max(viewWidth / (imageWidth * 1f), viewHeight / (imageHeight * 1f));
                imageMatrix.postScale(scale, scale);
                float margin_y = (viewHeight - imageHeight * scale) / 2f;
                float margin_x = (viewWidth - imageWidth * scale) / 2f;
                imageMatrix.postTranslate(margin_x, margin_y);
                zoomScale = fitScale = scale;
                marginX = offsetX = margin_x;
                marginY = offsetY = margin_y;
                displayWidth = imageWidth * fitScale;
                displayHeight = imageHeight * fitScale;
            }
            // Wakes loadSource, which is waiting for viewSize to become non-null.
            synchronized(lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so every gesture stream keeps coming here, even while touches are
        // ignored.
        super.onTouchEvent(event);
        if(!isEnabled() || !ready || viewSize == null || imageWidth <= 0 || imageHeight <= 0) {
            return true;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if(event.getPointerCount() == 1) {
                lastTouchPoint.x = event.getX();
                lastTouchPoint.y = event.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
        	/** 手势移动为二根手指的时候 */
        	if(event.getPointerCount() > 1) {
                float x = (event.getX(0) + event.getX(1)) / 2;
                float y = (event.getY(0) + event.getY(1)) / 2;
                // After a finger lift the reference point is cleared; seeding it from the current
                // midpoint makes the first delta zero instead of a jump.
                if(lastTouchPoint.x == -1 && lastTouchPoint.y == -1) {
                    recordMidpoint(event);
                }
                deltaX = x - lastTouchPoint.x;
                deltaY = y - lastTouchPoint.y;
                // A two-finger pan step is dropped per axis if it would move the image edge past
                // its fitted margin; the delta is not applied below, the midpoint is only
                // recorded.
                if(offsetX + deltaX > marginX || viewSize.width - marginX - (offsetX + deltaX) > displayWidth){
                    deltaX = 0;
                }
                if(offsetY + deltaY > marginY || viewSize.height - marginY - (offsetY + deltaY) > displayHeight) {
                    deltaY = 0;
                }

                /** 记录中心点 */
                recordMidpoint(event);

                boolean scaled = false;
                double currentSpan = pointerSpacing(event);
                /**
                 * 缩放：两指距离变大且当前缩放小于最大值（fitScale * 4）时放大，
                 * 两指距离不变或变小且当前缩放大于 fitScale 时缩小
                 */
                if ((currentSpan > pinchSpan && zoomScale < fitScale * 4)
                        || (currentSpan <= pinchSpan && zoomScale > fitScale)) {
                    scaled = true;
                    // Ratio of the current spread to the baseline, e.g. 300 / 200 = 1.5 multiplies
                    // the zoom by 1.5 before clamping.
                    float sScale = (float) (currentSpan / pinchSpan);
                    zoomScale *= sScale;
                    /**
                     * 将缩放限制在 fitScale 与 fitScale * 4 之间
                     */
                    if (zoomScale > fitScale * 4) {
                        zoomScale = fitScale * 4;
                    } else if (zoomScale < fitScale) {
                        zoomScale = fitScale;
                    }
                    imageMatrix.reset();
                    imageMatrix.postScale(zoomScale, zoomScale);
                    float newWidth = imageWidth * zoomScale;
                    float newHeight = imageHeight * zoomScale;
                    float newOffsetX, newOffsetY;
                    /**
                     * 如果之前显示的宽度小于视图宽度，则让图像的offsetX = (视图宽度 -放大后的图像宽度)/2
                     */
                    if (displayWidth < viewSize.width ) {
                        newOffsetX = (viewSize.width - newWidth) / 2f;
                    } else {
                        /** 如果放大，计算相对点击中心点变换后原点的偏移位置 */
                        float temp = offsetX * sScale;
                        // When the image already fills this axis, the offset is scaled and then
                        // adjusted about the pinch midpoint, then clamped so no gap opens past the
                        // fitted margins.
                        newOffsetX = CommonUtils.offsetScale(1, sScale,
                                lastTouchPoint.x, temp);
                        /**
                         * 如果新的偏移量大于初始边距，则设置为默认值，如果到屏幕边缘
                         * 设置为边缘值
                         */
                        if (newOffsetX > marginX){
                            newOffsetX = marginX;
                        } else if (viewSize.width - marginX - newOffsetX > newWidth){
                            newOffsetX = viewSize.width - marginX - newWidth;
                        }
                    }
                    if (displayHeight < viewSize.height ) {
                        newOffsetY = (viewSize.height - newHeight) / 2;
                    } else {
                        float temp = offsetY * sScale;
                        newOffsetY = CommonUtils.offsetScale(1, sScale,
                                lastTouchPoint.y, temp);
                        if (newOffsetY > marginY){
                            newOffsetY = marginY;
                        } else if (viewSize.height - marginY - newOffsetY > newHeight){
                            newOffsetY = viewSize.height - marginY - newHeight;
                        }
                    }
                    /** 根據偏移量 重新绘制Matrix */
                    imageMatrix.postTranslate(newOffsetX, newOffsetY);
                    /** 记录偏移量 */
                    offsetX = newOffsetX;
                    offsetY = newOffsetY;
                    displayWidth = newWidth;
                    displayHeight = newHeight;
                }
                invalidate();
                if(scaled) {
                    // The baseline moves only when a zoom step was applied, so while zoom sits at
                    // a limit the ratio keeps being measured from the last applied step.
                    pinchSpan = currentSpan;
                }
            } else if(lastTouchPoint.x != -1 || lastTouchPoint.y != -1) {
                float x = event.getX();
                float y = event.getY();
                deltaX = x - lastTouchPoint.x;
                deltaY = y - lastTouchPoint.y;
                // Per-axis clamp: a step is dropped if it would move the image's near edge past 0
                // or its far edge inside the view.
                if(offsetX + deltaX > 0 || viewSize.width - (offsetX + deltaX) > displayWidth) {
                    deltaX = 0;
                }
                if(offsetY + deltaY > 0 || viewSize.height - (offsetY + deltaY) > displayHeight) {
                    deltaY = 0;
                }
                /** 清空所有转换 */
                imageMatrix.reset();
                /** X和Y轴的偏移量 */
                float tempX = offsetX + deltaX;
                float tempY = offsetY + deltaY;
                /** 根据偏移量重新计算Matrix */
                imageMatrix.postScale(zoomScale, zoomScale);
                imageMatrix.postTranslate(tempX, tempY);
                offsetX = tempX;
                offsetY = tempY;
                /** 重绘数据 */
                invalidate();
                // Each move is measured from the previous event, not from the gesture start.
                lastTouchPoint.x = event.getX();
                lastTouchPoint.y = event.getY();
            }
            break;
        // Records the starting spread when a second finger lands so the first pinch ratio is
        // relative to it.
        case MotionEvent.ACTION_POINTER_DOWN: // 多点操作
            if (event.getPointerCount() > 1) {
                pinchSpan = pointerSpacing(event);
            }
            break;
        }
        /** 抬起或取消时重置触点 */
        if(event.getActionMasked() == MotionEvent.ACTION_UP
            || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
            || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        	invalidate();
            lastTouchPoint.x = -1;
            lastTouchPoint.y = -1;
        }
        return true;
    }

    /**
     * 记录之前的中心点
     */
    public final void recordMidpoint(MotionEvent event) {
        // Reads pointers 0 and 1, so it must only be called with at least two pointers down.
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        lastTouchPoint.x = (x1 + x2) / 2;
        lastTouchPoint.y = (y1 + y2) / 2;
    }

    /**
     * Blocks with timed waits, so the main thread is refused; it also needs that thread free to
     * run onDraw and layout, which release the waits. A non-existent path is logged and leaves
     * state untouched.
     */
    public void loadSource(String filePath, int w, int h) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("setSrcPath couldn't run on main thread!");
        }
        if(!new File(filePath).exists()) {
            Logger.error("CropPartView", "invalid file path " + filePath);
            return;
        }
        ready = false;
        try {
            /** 重置数据和状态 */
            resetState();
            postInvalidate();
            synchronized(lock) {
                // maxTextureWidth and maxTextureHeight are set by onDraw, which postInvalidate
                // above schedules.
                while((maxTextureWidth < 0 || maxTextureHeight < 0)) {
                    lock.wait(50);
                }
            }
            /** 获取屏幕宽高 */
            int screenWidth = MediaUtils.getScreenWidth(getContext());
            int screenHeight = MediaUtils.getScreenHeight(getContext());
            if(w <= 0 || h <= 0) {
                w = getWidth();
                // Default height uses integer math on the view width, e.g. width 1080 on a
                // 1080x1920 screen gives h = 1080 * 1080 / 1920 = 607.
                h = w * screenWidth / screenHeight;
            }
            Logger.info("CropPartView", "req size (" + w + "x" + h + ")");
            // Gets the requested area w * h and the canvas limits so the loaded bitmap can be
            // drawn.
            bitmap = MediaUtils.loadScaledBitmap(
                    filePath, w * h,
                    maxTextureWidth,
                    maxTextureHeight);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            Logger.info("CropPartView", "Screen size (" + screenWidth + "x" + screenHeight + ")");
            Logger.info("CropPartView", "Image size (" + imageWidth + "x" + imageHeight + ")");
            /** 等待重新计算视图尺寸 */
            viewSize = null;
            post(new ViewSizeUpdater(this));
            synchronized(lock) {
                // Stops waiting if the view leaves the window, since layout would not run then.
                while (isAttachedToWindow() && viewSize == null) {
                    lock.wait(50);
                }
            }
            if(!isAttachedToWindow()) {
                resetState();
            }
        } catch (Exception e) {
            Logger.error("CropPartView", "failed to load " + filePath + ": " + e);
            if(e instanceof InterruptedException) {
                // Restores the interrupt flag so the calling thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            return;
        }
        ready = true;
    }

    /**
     * Recycles the bitmap under lock so onDraw never draws a recycled bitmap, and resets zoom and
     * pan; fitScale, margins and image size are kept. Always returns true.
     */
    public boolean resetState() {
        synchronized(lock) {
            if(bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        imageMatrix.reset();
        zoomScale = 1;
        offsetX = 0;
        offsetY = 0;
        return true;
    }

    /** 计算两点位置，得到两指之间的距离大小 */
    public final double pointerSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(y * y + x * x);
    }

    /**
     * The image rectangle at fit scale in view coordinates, ignoring current zoom and pan; for the
     * 720x720 example it is (-420, 0, 1500, 1920). Null before an image size is known.
     */
    public Rect getImageDisplayRect() {
        if(imageWidth > 0 && imageHeight > 0) {
            return new Rect((int)marginX, (int)marginY, (int)(imageWidth * fitScale + marginX), (int)(imageHeight * fitScale + marginY));
        }
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bitmap; loadSource also checks attachment while waiting and resets if
        // detached.
        resetState();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw records the canvas's maximum bitmap size and wakes loadSource waiting on
        // lock.
        if(maxTextureWidth < 0 || maxTextureHeight < 0) {
            maxTextureWidth = canvas.getMaximumBitmapWidth();
            maxTextureHeight = canvas.getMaximumBitmapHeight();
            synchronized(lock) {
                lock.notifyAll();
            }
        }
        synchronized(lock) {
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, imageMatrix, null);
            }
        }
    }

    /**
     * Uses the default size from loadSource, so the same off-main-thread rule applies.
     */
    public void setSrcPath(String filePath) {
        loadSource(filePath, -1, -1);
    }
}
