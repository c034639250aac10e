/*
 * Runs an image through a chain of filters into two offscreen textures, then through a crop/rotate
 * stage and a zoom stage, and maps touch input back through those same stages. The setters set up
 * the shared sizes: setTargetSize and setImageSize compute displayRect, and its size becomes the
 * framebuffer size. renderToFramebuffer then leaves outputTexture and clipRect for the caller, and
 * getViewport and dispatchTouch rely on them. dispatchTouch lets two-finger pinch and pan drive
 * the zoom stage directly. Other gestures are rescaled into image space and offered to the chained
 * filters, topmost first.
 */
package app.filter.core;

import app.filter.core.type.FilterType;
import app.filter.core.type.ScaleType;
import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.media.text.CommonUtils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.MotionEvent;

public class VideoGroupFilter extends GroupFilter {
    /**
     * Picks how updateDisplayRect places the image: RATIO fits the ratioWidth:ratioHeight shape
     * centred in the surface, FIT fills the whole surface.
     */
    public ScaleType scaleType = ScaleType.RATIO;
    /**
     * Area of the surface, in pixels, where the image is shown; its width and height become
     * targetWidth and targetHeight.
     */
    public Rect displayRect = new Rect();

    /**
     * Stays null until the first renderToFramebuffer, then holds the rect of the final output
     * after transform and zoom; touch mapping and getViewport prefer it over displayRect.
     */
    public Rect clipRect;
    public boolean zoomEnabled;
    /**
     * Set once the zoom stage handles part of a gesture and cleared at each ACTION_DOWN; while
     * set, later events of that gesture bypass the chained filters.
     */
    public boolean gestureActive;

    /**
     * The constructor inserts this at index 0 of filters, so it draws first and is offered touch
     * last; its disabled flag also makes the group count as released.
     */
    public ImageFilter imageFilter = new ImageFilter();
    /**
     * The transform and zoom stages are not in filters; they run after the chain in
     * renderToFramebuffer and are sized and released separately.
     */
    public CropRotateFilter transformFilter = new CropRotateFilter();
    public ZoomFilter zoomFilter = new ZoomFilter();

    /**
     * Texture left by the last renderToFramebuffer; it is inputTexture itself when no chained pass
     * drew.
     */
    public int outputTexture;
    /**
     * Image size from setImageSize, used only for its aspect ratio in RATIO layout.
     */
    public int ratioWidth;
    public int ratioHeight;

    public VideoGroupFilter() {
        filters.add(0, imageFilter);
        if(listener != null) imageFilter.setRenderCallback(listener);
        // Resets transform and zoom before the first frame.
        onInit();
    }
    
    @Override
    public boolean dispatchTouch(final FilterMotionEvent event) {
        // A released group, or one whose image filter is disabled, refuses every touch event.
        if(released || imageFilter.disabled) return false;

        if(event.action == MotionEvent.ACTION_DOWN) {
            gestureActive = false;
        }

        if(zoomEnabled) {
            boolean isHandled = false;
            ZoomFilter zoomFilter = this.zoomFilter;
            // contentWidth and contentHeight are only set by renderToFramebuffer, so before the
            // first frame pinches fall through to the filters.
            if(!zoomFilter.disabled && zoomFilter.contentWidth != 0 && zoomFilter.contentHeight != 0) {
                int action = event.action;
                int pointCount = event.pointCount;
                // Fewer than two pointers turns the action into ACTION_DOWN, which matches no
                // case, so one-finger events are never handled here and never set gestureActive.
                if(pointCount < 2) action = MotionEvent.ACTION_DOWN;
                switch(action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if(pointCount > 1) {
                            // Stores the starting distance and midpoint so each later MOVE
                            // measures change against them.
                            zoomFilter.lastDistance = zoomFilter.getPinchDistance(event);
                            zoomFilter.center.x = (event.xArr[0] + event.xArr[1]) / 2;
                            zoomFilter.center.y = (event.yArr[0] + event.yArr[1]) / 2;
                            if(zoomFilter.zoomListener != null) zoomFilter.zoomListener.onZoomChanged();
                            isHandled = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(pointCount > 1) {
                            float pinchDistance = zoomFilter.getPinchDistance(event);
                            float scale = zoomFilter.scale;
                            // Zoom steps are taken only toward the 1..2 range: spreading while
                            // below 2, pinching while above 1.
                            boolean isZoomEnabled = (pinchDistance > zoomFilter.lastDistance && scale < 2.0f)
                                                 || (pinchDistance < zoomFilter.lastDistance && scale > 1.0f);
                            if(isZoomEnabled) {
                                // Damp the pinch ratio so zooming follows the fingers more slowly
                                float zoomScale = pinchDistance / zoomFilter.lastDistance;
                                if(zoomScale > 1.0f) {
                                    // Halves the change, for example fingers going from 100 to 120
                                    // apart give 1.2, damped to 1.1; going from 100 to 80 gives
                                    // 0.8, damped to 0.9.
                                    zoomScale = 1.0f + (zoomScale - 1.0f) / 2;
                                } else if(zoomScale < 1.0f) {
                                    zoomScale = 1.0f - (1.0f - zoomScale) / 2;
                                }
                                // Changes under 1% are ignored and lastDistance is kept, so slow
                                // finger movement builds up until it crosses the threshold.
                                if(Math.abs(1.0f - zoomScale) > 0.01) {
                                    float newScale = zoomScale * scale;
                                    // Clamps the result, for example scale 1.9 times 1.1 gives
                                    // 2.09, which becomes 2.0.
                                    if(newScale > 2.0f) {
                                        newScale = 2.0f;
                                    } else if(newScale < 1.0f) {
                                        newScale = 1.0f;
                                    }
                                    // When the scaled content is narrower than the minimum width
                                    // there is nothing to pan sideways, so the horizontal offset
                                    // is reset.
                                    if(zoomFilter.contentWidth * scale < zoomFilter.minWidth) {
                                        zoomFilter.translateX = 0;
                                    } else {
                                        zoomFilter.translateX -= (scale - newScale) * zoomFilter.translateX;
                                    }
                                    if(zoomFilter.contentHeight * scale < zoomFilter.minHeight) {
                                        zoomFilter.translateY = 0;
                                    } else {
                                        zoomFilter.translateY -= (scale - newScale) * zoomFilter.translateY;
                                    }
                                    zoomFilter.scale = newScale;
                                    zoomFilter.lastDistance = pinchDistance;
                                    zoomFilter.updateMatrix();
                                }
                            }
                            // Re-read because the zoom step may have changed the scale; panning
                            // only happens while zoomed in.
                            scale = zoomFilter.scale;
                            if(scale != 1.0f) {
                                // Midpoint movement since the last event, divided by scale so the
                                // offset is in unscaled content units.
                                float offsetX = ((event.xArr[0] + event.xArr[1]) / 2 - zoomFilter.center.x) / scale;
                                float offsetY = ((event.yArr[0] + event.yArr[1]) / 2 - zoomFilter.center.y) / scale;
                                float zoomWidth = zoomFilter.contentWidth * scale;
                                float zoomHeight = zoomFilter.contentHeight * scale;
                                if(zoomWidth > zoomFilter.minWidth) {
                                    // The offset is kept within half the overflow, for example
                                    // content 1000 wide at scale 1.5 is 1500, and with minWidth
                                    // 1000 the limit is ±250.
                                    float maxOffsetX = (zoomWidth - zoomFilter.minWidth) / 2;
                                    offsetX = zoomFilter.translateX + offsetX;
                                    if(offsetX > maxOffsetX) {
                                        offsetX = maxOffsetX;
                                    } else if(offsetX < -maxOffsetX) {
                                        offsetX = -maxOffsetX;
                                    }
                                    zoomFilter.translateX = offsetX;
                                    zoomFilter.updateMatrix();
                                }
                                if(zoomHeight > zoomFilter.minHeight) {
                                    float maxOffsetY = (zoomHeight - zoomFilter.minHeight) / 2;
                                    offsetY = zoomFilter.translateY + offsetY;
                                    if(offsetY > maxOffsetY) {
                                        offsetY = maxOffsetY;
                                    } else if(offsetY < -maxOffsetY) {
                                        offsetY = -maxOffsetY;
                                    }
                                    zoomFilter.translateY = offsetY;
                                    zoomFilter.updateMatrix();
                                }
                            }
                            // Becomes the reference midpoint for the next MOVE.
                            zoomFilter.center.x = (event.xArr[0] + event.xArr[1]) / 2;
                            zoomFilter.center.y = (event.yArr[0] + event.yArr[1]) / 2;
                        }
                        // Any two-finger move counts as handled, even when neither zoom nor pan
                        // changed anything.
                        isHandled = true;
                        break;
                }
            }
            if(isHandled) gestureActive = true;
        }

        if(gestureActive) return true;

        // Calculate new touch points
        Rect rect = clipRect != null ? clipRect : displayRect;
        for(int i = 0; i < event.pointCount; i++) {
            PointF point = new PointF();
            point.x = event.xArr[i] / rect.width();
            point.y = event.yArr[i] / rect.height();
            // Zoom is undone before transform because rendering applies transform first and zoom
            // last.
            if(zoomFilter.isEnabled()) {
                zoomFilter.mapTouchPoint(point);
            }
            if(transformFilter.isEnabled()) {
                transformFilter.mapTouchPoint(point);
            }
            point.x *= displayRect.width();
            point.y *= displayRect.height();
            float x = point.x;
            if(i < event.pointCount) event.xArr[i] = x;
            float y = point.y;
            if(i < event.pointCount) event.yArr[i] = y;
        }

        boolean isHandled = false;
        if(!isReleased()) {
            if(event.action == MotionEvent.ACTION_DOWN) {
                // A new gesture starts a fresh search for the filter that will take it.
                lastFilter = null;
            }
            // The filter that accepted the gesture's first handled event receives the rest of it.
            if(lastFilter != null) {
                isHandled = lastFilter.dispatchTouch(event);
            } else {
                // Searched from last to first so the filter drawn on top is asked first;
                // imageFilter at index 0 is asked last.
                for(int i = filters.size() - 1; i >= 0; i--) {
                    BaseFilter filter = filters.get(i);
                    if(filter.dispatchTouch(event)) {
                        lastFilter = filter;
                        isHandled = true;
                        break;
                    }
                }
            }
        }
        // With zoom on, every event counts as handled so the rest of the gesture keeps arriving.
        return isHandled || zoomEnabled;
    }

    @Override
    public void release() {
        released = false;
        // Drops the error callback and frees GL resources of every chained filter and of the two
        // stages kept outside the list.
        errorCallback = null;
        clearFramebuffers();
        for(BaseFilter filter : filters) {
            filter.releaseResources();
        }
        transformFilter.releaseResources();
        zoomFilter.releaseResources();
    }

    @Override
    public void renderToFramebuffer() {
        // Labelled block so a framebuffer failure can jump straight to the transform and zoom
        // steps.
        framebuffer: {
            // Create framebuffer
            if(fbWidth != targetWidth || fbHeight != targetHeight) {
                clearFramebuffers();
                try{
                    int width = targetWidth;
                    int height = targetHeight;
                    MediaUtils.checkGlError("before create framebuffer");
                    GLES20.glGenFramebuffers(1, framebufferId, 0);
                    MediaUtils.checkGlError("createFrameBuffer: glGenFramebuffers");
                    // Two textures so passes can alternate between reading one and writing the
                    // other.
                    MediaUtils.createTextures(2, textureIds, 0, GLES20.GL_RGBA, width, height);
                    fbWidth = width;
                    fbHeight = height;
                } catch(Exception ex) {
                    String msg = CommonUtils.builder("createFrameBuffer", " ").append(ex.toString()).toString();
                    Logger.error("GroupFilter", msg);
                    // Marks the group released, so isReleased reports true and touch is refused.
                    released = true;
                    if(errorCallback != null) errorCallback.onError(msg);
                    // Skip the filter pass; the output texture is still updated below
                    break framebuffer;
                }
            }
            // Update filter sizes
            updateFilterSizes(false);

            // Apply filters - ping-pong render to other texture
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
            // -1 means no pass has drawn yet this frame.
            lastOutputIndex = -1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
            for(BaseFilter filter : filters) {
                if(!filter.isEnabled()) continue;
                switch(filter.getType()) {
                    case PARAM: {
                        // The first PARAM filter reads inputTexture and is skipped without one;
                        // later ones read the previous result. With three PARAM filters: the first
                        // reads input and writes textureIds[0], the second reads 0 and writes 1,
                        // the third reads 1 and writes 0.
                        if(lastOutputIndex == -1) {
                            if(inputTexture <= 0) continue;
                            filter.setInputTexture(inputTexture);
                        } else {
                            filter.setInputTexture(textureIds[lastOutputIndex % 2]);
                        }
                        lastOutputIndex++;
                    }
                    break;

                    case OVERLAY:
                        // OVERLAY filters draw into the current target without advancing the
                        // index. A leading one draws into textureIds[0].
                        if(lastOutputIndex == -1) lastOutputIndex = 0;
                        break;
                }
                // The write target is attached before each draw so each pass lands in the texture
                // chosen above.
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[lastOutputIndex % 2], 0);
                filter.updateSize(true);
                filter.drawFrame();
            }
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
            MediaUtils.unbindFramebuffer();
        }

        // Output is the last texture written, or the input when nothing drew.
        outputTexture = filters.isEmpty() || lastOutputIndex < 0 ? inputTexture : textureIds[lastOutputIndex % 2];
        // Each frame starts from displayRect, then the transform and zoom stages may replace it
        // with their own output rect.
        clipRect = displayRect;
        if(transformFilter.isEnabled()) {
            transformFilter.setInputTexture(outputTexture);
            int imageWidth = clipRect.width();
            int imageHeight = clipRect.height();
            // The crop is recalculated only when the incoming size changes.
            if(transformFilter.inputWidth != imageWidth || transformFilter.inputHeight != imageHeight) {
                transformFilter.inputWidth = imageWidth;
                transformFilter.inputHeight = imageHeight;
                transformFilter.updateCrop();
            }
            transformFilter.drawFrame();
            // On a transform error the untransformed texture and displayRect are kept.
            if(!transformFilter.hasError) {
                // Without a framebuffer yet, the transform passes its source texture on unchanged.
                outputTexture = transformFilter.lastWidth == 0 ? transformFilter.inputTexture : transformFilter.textureIds[0];
                clipRect = transformFilter.frameRect;
            }
        }
        int clipWidth = clipRect.width();
        int clipHeight = clipRect.height();
        // Zoom content size follows the rect leaving the transform even when zoom is off, which
        // keeps dispatchTouch's guard and pan limits current.
        if(zoomFilter.contentWidth != clipWidth || zoomFilter.contentHeight != clipHeight) {
            zoomFilter.contentWidth = clipWidth;
            zoomFilter.contentHeight = clipHeight;
            zoomFilter.updateContentSize();
        }

        if(zoomFilter.isEnabled()) {
            zoomFilter.setInputTexture(outputTexture);
            zoomFilter.outputRect.set(clipRect);
            zoomFilter.drawFrame();
            if(!zoomFilter.disabled) {
                outputTexture = zoomFilter.isEnabled() ? zoomFilter.frameTextures[0] : -1;
                clipRect = zoomFilter.outputRect;
            }
        }
    }

    @Override
    public void renderToScreen() {
        // Unlike renderToFramebuffer, filters draw straight into the bound framebuffer with no
        // ping-pong; the viewport is clipRect or displayRect.
        updateFilterSizes(false);

        // Draw to screen
        Rect targetRect = getViewport();
        if(targetRect == null) {
            GLES20.glViewport(0, 0, width, height);
        } else {
            GLES20.glViewport(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
        }

        int index = 0;
        for(BaseFilter filter : filters) {
            if(!filter.isEnabled()) continue;
            // Only the first enabled filter, when it is PARAM, is given the input texture, and it
            // is skipped if there is none. The index still advances, so no later filter is treated
            // as first; the others draw with the input they already hold.
            if(index == 0 && filter.getType() == FilterType.PARAM) {
                // The first enabled param filter draws the input texture directly
                if(inputTexture > 0) {
                    filter.setInputTexture(inputTexture);
                    filter.updateSize(false);
                    filter.drawFrame();
                }
            } else {
                filter.updateSize(false);
                filter.drawFrame();
            }
            index++;
        }
        // Restores the full-surface viewport for drawing that follows.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public boolean hasEnabledFilter() {
        // True only when not released, at least one filter is enabled and displayRect has area.
        boolean valid = false;
        if(!isReleased()) {
            for(BaseFilter filter : filters) {
                valid |= filter.isEnabled();
                if(valid) break;
            }
        }
        return valid && displayRect.width() > 0 && displayRect.height() > 0;
    }

    @Override
    public boolean isReleased() {
        return released || imageFilter.disabled;
    }

    public final void updateDisplayRect() {
        switch(scaleType) {
            case RATIO: {
                // All four sizes must be positive; otherwise displayRect keeps its previous value.
                if(width > 0 && height > 0 && ratioWidth > 0 && ratioHeight > 0) {
                    int x, y;
                    int displayWidth = width;
                    int displayHeight = height;
                    float ratioSurface = width * 1.0f / height;
                    float ratioImage = ratioWidth * 1.0f / ratioHeight;
                    // The wider shape decides which side is kept. For example a 1080x1920 surface
                    // (0.5625) with a 1920x1080 image (1.778) gives a quotient above 1, so width
                    // stays 1080 and height is 1080/1.778=607. Then y=(1920-607)/2=656, giving a
                    // rect of (0,656,1080,1263).
                    if(ratioImage / ratioSurface > 1f) {
                        displayHeight = (int)(displayWidth / ratioImage);
                    } else {
                        displayWidth = (int)(displayHeight * ratioImage);
                    }
                    x = (width - displayWidth) / 2;
                    y = (height - displayHeight) / 2;
                    displayRect.set(x, y, x + displayWidth, y + displayHeight);
                }
            }
            break;

            case FIT: {
                displayRect.set(0, 0, width, height);
            }
            break;
        }
    }

    /**
     * Lays the image out again for the current scale type and surface size.
     */
    public void updateLayout() {
        // setSize ignores its arguments, so this just repeats the layout for the stored width and
        // height.
        setSize(width, height);
    }

    @Override
    public void setTargetSize(int width, int height) {
        // The transform and zoom stages get the full surface size, while the chain's framebuffer
        // gets the displayRect size through setSize.
        transformFilter.setSize(width, height);
        zoomFilter.setSize(width, height);
        this.width = width;
        this.height = height;
        setSize(width, height);
    }

    @Override
    public void setSize(int width, int height) {
        // The arguments are unused; a zero-sized displayRect leaves the target size unchanged.
        updateDisplayRect();
        if(displayRect.width() == 0 || displayRect.height() == 0) return;

        targetWidth = displayRect.width();
        targetHeight = displayRect.height();
        updateFilterSizes(true);
    }

    public void setImageSize(final int width, final int height) {
        // Update size
        ratioWidth = width;
        ratioHeight = height;
        // The image filter's editor is rebuilt only when the image size actually changes.
        if(imageFilter.inputWidth != width || imageFilter.inputHeight != height) {
            imageFilter.inputWidth = width;
            imageFilter.inputHeight = height;
            imageFilter.updateEditor();
        }
        updateDisplayRect();
        if(displayRect.width() == 0 || displayRect.height() == 0) return;

        // Update framebuffer size
        final int newWidth = displayRect.width();
        final int newHeight = displayRect.height();
        targetWidth = newWidth;
        targetHeight = newHeight;
        updateFilterSizes(true);
    }

    @Override
    public void setListener(final Callback listener) {
        // Every filter, including both stages outside the list, gets the callback, and those with
        // a pending size change redraw at once.
        this.listener = listener;
        for(BaseFilter filter : filters) {
            filter.renderCallback = listener;
            if(filter.sizeDirty) filter.requestRedraw();
        }
        transformFilter.renderCallback = listener;
        if(transformFilter.sizeDirty) transformFilter.requestRedraw();
        zoomFilter.renderCallback = listener;
        if(zoomFilter.sizeDirty) zoomFilter.requestRedraw();
    }

    @Override
    public FilterType detectType() {
        // The group always reports PARAM, so a containing chain treats it as a pass that reads an
        // input texture.
        return FilterType.PARAM;
    }

    @Override
    public Rect getViewport() {
        return clipRect != null ? clipRect : displayRect;
    }

    @Override
    public int getOutputTexture() {
        return outputTexture;
    }

    /**
     * Puts the transform and zoom stages in their initial (unrotated, unzoomed) state.
     */
    public void onInit() {
        // Rotation offset 0 and a fresh zoom matrix leave the image unrotated and unzoomed.
        transformFilter.offsetRotation(0);
        zoomFilter.updateMatrix();
    }
}
