/*
 * Implements an image view that hosts a single CropOverlay and lets one finger move or resize the
 * overlay's crop rectangle inside the image bounds. Callers first set the pixel image rect, then a
 * fractional crop rect through setCropRatio or setCropRatioRect, and optionally
 * setMaintainAspectRatio; resetCrop then builds and styles a fresh overlay from that state. On
 * touch, ACTION_DOWN hit-tests the laid-out crop rect into the touchMode bit flags, ACTION_MOVE
 * edits the overlay's mRect according to those flags, and ACTION_UP reports that the move or
 * resize has finished. touchMode, lastTouchX/Y and activePointerId carry the gesture state between
 * these events.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview;

import android.support.v7.widget.AppCompatImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.overlay.CropListenerAdapter;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.overlay.CropOverlay;

/**
 * Holds at most one overlay at a time: resetCrop replaces it and releaseCropOverlay clears it, and
 * the touch, draw and setter paths check it for null before using it.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Receives the finish callbacks on ACTION_UP; when it is null those callbacks are skipped.
     */
    public OnCropImageViewListener listener;
    /**
     * Transparent hairline paint, used only by onDraw when there is no overlay.
     */
    public Paint paint;
    /**
     * Null until resetCrop or setCropOverlay installs one.
     */
    public CropOverlay cropOverlay;
    // 1 = none, 2 = left, 4 = right, 8 = top, 16 = bottom, 32 = move
    public int touchMode;
    /**
     * Last pointer position that was handled; it is set on a hitting ACTION_DOWN and after every
     * handled ACTION_MOVE, so each move applies only the delta since the previous event.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Crop rectangle as fractions of imageRect (0 to 1 on each axis); resetCrop scales it to
     * pixels.
     */
    public RectF cropRatioRect;
    /**
     * Pixel rectangle of the image; most operations do nothing while it is null or has no area.
     */
    public Rect imageRect;
    /**
     * Pointer id captured on a hitting ACTION_DOWN; moves from any other pointer id are ignored.
     */
    public int activePointerId;
    /**
     * Copied into the overlay's isEnableRatio only when resetCrop runs, so changing it later does
     * not affect an overlay that already exists.
     */
    public boolean maintainAspectRatio;

    public CropImageView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colour 0 has zero alpha and stroke width 0 draws a hairline, so the placeholder point
        // drawn with this paint in onDraw is invisible.
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(0);
        this.paint.setStrokeWidth(0.0F);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.setHighlightMode(enabled);
    }

    /**
     * Switches the overlay between Grow (enabled) and None (disabled); it does nothing when no
     * overlay exists.
     */
    private void setHighlightMode(boolean enabled) {
        CropOverlay overlay = this.cropOverlay;
        if (overlay == null) {
            return;
        }

        CropOverlay.CropMode mode;
        if (enabled) {
            mode = CropOverlay.CropMode.Grow;
        } else {
            mode = CropOverlay.CropMode.None;
        }

        // The overlay's host view is redrawn only when the mode actually changes, but this view is
        // always invalidated.
        if (mode != overlay.mode) {
            overlay.mode = mode;
            overlay.view.invalidate();
        }

        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches get default view handling and the crop rect cannot change.
        if (!this.isEnabled()) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.cropOverlay != null) {
                    CropOverlay overlay = this.cropOverlay;
                    float x = event.getX();
                    float y = event.getY();
                    // computeLayout gives the crop rect as laid out on screen; handleRadius serves
                    // as the touch slop on each side of every edge.
                    Rect bounds = overlay.computeLayout();
                    float padding = overlay.handleRadius;
                    // An edge counts as touched only when the finger is also within the span of
                    // that edge, widened by the slop, along the other axis.
                    boolean withinY = y >= bounds.top - padding && y < bounds.bottom + padding;
                    boolean withinX;
                    if (x >= bounds.left - padding && x < bounds.right + padding) {
                        withinX = true;
                    } else {
                        withinX = false;
                    }

                    int hit;
                    // Example: with left = 100 and handleRadius = 30, x = 120 gives |100 - 120| =
                    // 20 < 30, so the left flag 2 is chosen; otherwise the start value is 1,
                    // meaning no handle.
                    if (Math.abs(bounds.left - x) < padding && withinY) {
                        hit = 2;
                    } else {
                        hit = 1;
                    }

                    if (Math.abs(bounds.right - x) < padding && withinY) {
                        // ORs in the right-edge flag and masks off bit value 1, so a hit never
                        // also reads as none; when the rect is narrow, left and right can both be
                        // set.
                        hit = (hit | 4) & 0xfe;
                    }

                    if (Math.abs(bounds.top - y) < padding && withinX) {
                        hit = (hit | 8) & 0xfe;
                    }

                    if (Math.abs(bounds.bottom - y) < padding && withinX) {
                        hit = (hit | 16) & 0xfe;
                    }

                    // with a fixed aspect ratio an edge drags the adjacent sides too
                    if (overlay.isEnableRatio) {
                        // Only the four single-edge codes are widened: left 2 becomes 26 and right
                        // 4 becomes 28, adding top and bottom; top 8 becomes 14 and bottom 16
                        // becomes 22, adding left and right. Corner codes such as 10 are left
                        // unchanged.
                        if (hit == 2) {
                            hit |= 24;
                        } else if (hit == 8) {
                            hit |= 6;
                        } else if (hit == 4) {
                            hit |= 24;
                        } else if (hit == 16) {
                            hit |= 6;
                        }
                    }

                    // A touch inside the rect that hit no handle starts a move; a touch outside
                    // keeps mode 1, and the rest of the gesture is then ignored.
                    if (hit == 1 && bounds.contains((int) x, (int) y)) {
                        hit = 32;
                    }

                    this.touchMode = hit;
                    // Start position and pointer id are recorded only when something was hit.
                    if (hit != 1) {
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        this.activePointerId = event.getPointerId(event.getActionIndex());
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the gesture, and mode 1 also stops ACTION_UP from firing
                // a finish callback.
                this.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-touch moves are ignored entirely, so a drag only progresses with exactly
                // one finger down.
                if (event.getPointerCount() == 1) {
                    if (this.cropOverlay != null) {
                        int pointerId = event.getPointerId(event.getActionIndex());
                        // Only the pointer recorded on ACTION_DOWN may drive the drag.
                        if (pointerId == this.activePointerId) {
                            if (this.touchMode != 1) {
                                CropOverlay overlay = this.cropOverlay;
                                float dx = event.getX() - this.lastTouchX;
                                float dy = event.getY() - this.lastTouchY;
                                Rect boundsRect = overlay.computeLayout();
                                if (this.touchMode == 32) {
                                    // Converts the screen delta into mRect's units: mRect 200 wide
                                    // shown 400 wide with dx = 10 gives offsetX = 5.
                                    float offsetX = overlay.mRect.width() / boundsRect.width() * dx;
                                    float offsetY = overlay.mRect.height() / boundsRect.height() * dy;
                                    // The old on-screen rect is copied before moving so the
                                    // repaint can cover both old and new positions.
                                    Rect currentBounds = new Rect(overlay.drawRect);
                                    // Clamps the move so the rect stops flush with the image edge:
                                    // left = 10, image left = 5 and offsetX = -8 give 2 <= 5, so
                                    // offsetX becomes -5.
                                    if (overlay.mRect.left + offsetX <= overlay.imageBounds.left) {
                                        offsetX = overlay.imageBounds.left - overlay.mRect.left;
                                    }

                                    if (overlay.mRect.right + offsetX >= overlay.imageBounds.right) {
                                        offsetX = overlay.imageBounds.right - overlay.mRect.right;
                                    }

                                    if (overlay.mRect.top + offsetY <= overlay.imageBounds.top) {
                                        offsetY = overlay.imageBounds.top - overlay.mRect.top;
                                    }

                                    if (overlay.mRect.bottom + offsetY >= overlay.imageBounds.bottom) {
                                        offsetY = overlay.imageBounds.bottom - overlay.mRect.bottom;
                                    }

                                    if (overlay.listener != null) {
                                        overlay.listener.onCropMove(offsetX, offsetY);
                                    }

                                    overlay.mRect.offset(offsetX, offsetY);
                                    overlay.drawRect = overlay.computeLayout();
                                    currentBounds.union(overlay.drawRect);
                                    // A negative inset enlarges the dirty region by handleRadius,
                                    // so handles drawn beyond the rect are repainted too.
                                    int inset = -(int) overlay.handleRadius;
                                    currentBounds.inset(inset, inset);
                                    overlay.view.invalidate(currentBounds);
                                } else {
                                    // Flags 6 (left or right) and 24 (top or bottom) decide which
                                    // axes may change; an axis with no flag set gets a zero delta.
                                    if ((this.touchMode & 6) == 0) {
                                        dx = 0.0F;
                                    }

                                    if ((this.touchMode & 24) == 0) {
                                        dy = 0.0F;
                                    }

                                    // a single edge handle moves along one axis only
                                    if (!overlay.isLeftEdge(this.touchMode) && !overlay.isRightEdge(this.touchMode)) {
                                        if (overlay.isTopEdge(this.touchMode) || overlay.isBottomEdge(this.touchMode)) {
                                            dx = 0.0F;
                                        }
                                    } else {
                                        dy = 0.0F;
                                    }

                                    float scaledX = overlay.mRect.width() / boundsRect.width() * dx;
                                    float scaledY = overlay.mRect.height() / boundsRect.height() * dy;
                                    int leftFlag = this.touchMode & 2;
                                    // growX and growY are outward growth: dragging the left or top
                                    // edge in the positive direction shrinks the rect, so the sign
                                    // is flipped.
                                    float growX = (leftFlag != 0 ? -1 : 1) * scaledX;
                                    int topFlag = this.touchMode & 8;
                                    float growY = (topFlag == 0 ? 1 : -1) * scaledY;
                                    RectF cropRect = new RectF(overlay.mRect);
                                    float appliedX;
                                    float appliedY;
                                    if (overlay.isEnableRatio) {
                                        // With a fixed ratio, the driving axis is horizontal when
                                        // it moved; otherwise the horizontal growth is derived
                                        // from the vertical growth.
                                        if (growX != 0.0F) {
                                            growY = growX / overlay.aspectRatio;
                                        } else if (growY != 0.0F) {
                                            growX = overlay.aspectRatio * growY;
                                        }

                                        // Below the minimum size, growth is reset so the side
                                        // lands exactly on sizeRect, and the other axis is
                                        // recomputed to keep the ratio.
                                        if (overlay.limitSize) {
                                            if (cropRect.width() + growX <= overlay.sizeRect) {
                                                growX = overlay.sizeRect - cropRect.width();
                                                growY = growX / overlay.aspectRatio;
                                            }

                                            if (cropRect.height() + growY <= overlay.sizeRect) {
                                                growY = overlay.sizeRect - cropRect.height();
                                                growX = overlay.aspectRatio * growY;
                                            }
                                        }

                                        boolean verticalEdge;
                                        if (!overlay.isTopEdge(this.touchMode) && !overlay.isBottomEdge(this.touchMode)) {
                                            verticalEdge = false;
                                        } else {
                                            verticalEdge = true;
                                        }

                                        // The perpendicular growth is split over both opposite
                                        // sides: with aspectRatio 2 and growX 10, growY is 5,
                                        // halved to 2.5 and applied to top and bottom, so height
                                        // grows 5 while width grows 10 and the ratio holds.
                                        if (!overlay.isLeftEdge(this.touchMode) && !overlay.isRightEdge(this.touchMode)) {
                                            if (verticalEdge) {
                                                growX /= 2.0F;
                                            }
                                        } else {
                                            growY /= 2.0F;
                                        }

                                        if (overlay.isLeftEdge(this.touchMode)) {
                                            // In each ratio branch the change is applied only if
                                            // every moved side stays inside imageBounds; otherwise
                                            // this event leaves the rect unchanged.
                                            if (cropRect.left - growX >= overlay.imageBounds.left && cropRect.top - growY >= overlay.imageBounds.top && cropRect.bottom + growY <= overlay.imageBounds.bottom) {
                                                cropRect.left -= growX;
                                                cropRect.top -= growY;
                                                cropRect.bottom += growY;
                                            }
                                        } else if (!overlay.isRightEdge(this.touchMode)) {
                                            if (overlay.isTopEdge(this.touchMode)) {
                                                if (cropRect.left - growX >= overlay.imageBounds.left && cropRect.top - growY >= overlay.imageBounds.top && cropRect.right + growX <= overlay.imageBounds.right) {
                                                    cropRect.left -= growX;
                                                    cropRect.top -= growY;
                                                    cropRect.right += growX;
                                                }
                                            } else if (overlay.isBottomEdge(this.touchMode)) {
                                                if (cropRect.right + growX <= overlay.imageBounds.right && cropRect.left - growX >= overlay.imageBounds.left && cropRect.bottom + growY <= overlay.imageBounds.bottom) {
                                                    cropRect.right += growX;
                                                    cropRect.left -= growX;
                                                    cropRect.bottom += growY;
                                                }
                                            } else if (overlay.isEnableRatio && this.touchMode == 10) {
                                                if (cropRect.left - growX >= overlay.imageBounds.left && cropRect.top - growY >= overlay.imageBounds.top) {
                                                    cropRect.left -= growX;
                                                    cropRect.top -= growY;
                                                }
                                            } else if (overlay.isEnableRatio && this.touchMode == 12) {
                                                if (cropRect.right + growX <= overlay.imageBounds.right && cropRect.top - growY >= overlay.imageBounds.top) {
                                                    cropRect.right += growX;
                                                    cropRect.top -= growY;
                                                }
                                            } else if (overlay.isEnableRatio && this.touchMode == 18) {
                                                if (cropRect.left - growX >= overlay.imageBounds.left && cropRect.bottom + growY <= overlay.imageBounds.bottom) {
                                                    cropRect.left -= growX;
                                                    cropRect.bottom += growY;
                                                }
                                            } else if (overlay.isEnableRatio && this.touchMode == 20) {
                                                if (cropRect.right + growX <= overlay.imageBounds.right && cropRect.bottom + growY <= overlay.imageBounds.bottom) {
                                                    cropRect.right += growX;
                                                    cropRect.bottom += growY;
                                                }
                                            }
                                        } else {
                                            if (cropRect.right + growX <= overlay.imageBounds.right && cropRect.top - growY >= overlay.imageBounds.top && cropRect.bottom + growY <= overlay.imageBounds.bottom) {
                                                cropRect.right += growX;
                                                cropRect.top -= growY;
                                                cropRect.bottom += growY;
                                            }
                                        }

                                        // In ratio mode the listener always receives zero applied
                                        // growth.
                                        appliedY = 0.0F;
                                        appliedX = 0.0F;
                                    } else {
                                        // Caps growth so that growing both sides could not exceed
                                        // the image: image 300, crop 280 and growX 15 give 310 >
                                        // 300, so growX becomes 10.
                                        if (growX > 0.0F && growX * 2.0F + cropRect.width() > overlay.imageBounds.width()) {
                                            growX = (overlay.imageBounds.width() - cropRect.width()) / 2.0F;
                                        }

                                        if (growY > 0.0F && growY * 2.0F + cropRect.height() > overlay.imageBounds.height()) {
                                            growY = (overlay.imageBounds.height() - cropRect.height()) / 2.0F;
                                        }

                                        if (overlay.limitSize) {
                                            // Stops shrinking at sizeRect: with sizeRect 100,
                                            // width 110 and growX -20, 90 <= 100 gives growX =
                                            // -10.
                                            if (cropRect.width() + growX <= overlay.sizeRect) {
                                                growX = overlay.sizeRect - cropRect.width();
                                            }

                                            if (cropRect.height() + growY <= overlay.sizeRect) {
                                                growY = overlay.sizeRect - cropRect.height();
                                            }
                                        }

                                        // Left and top sides are clamped to the image bounds, but
                                        // their movement is not counted in the applied values.
                                        if (leftFlag != 0) {
                                            cropRect.left = Math.max(cropRect.left - growX, overlay.imageBounds.left);
                                        }

                                        if (topFlag != 0) {
                                            cropRect.top = Math.max(cropRect.top - growY, overlay.imageBounds.top);
                                        }

                                        if ((this.touchMode & 4) != 0) {
                                            // appliedX is the right-side growth that actually fits
                                            // before the image's right edge; it is 0 when the
                                            // right flag is not set.
                                            appliedX = Math.min(growX, overlay.imageBounds.right - cropRect.right);
                                            cropRect.right = Math.min(cropRect.right + growX, overlay.imageBounds.right);
                                        } else {
                                            appliedX = 0.0F;
                                        }

                                        if ((this.touchMode & 16) != 0) {
                                            appliedY = Math.min(growY, overlay.imageBounds.bottom - cropRect.bottom);
                                            cropRect.bottom = Math.min(cropRect.bottom + growY, overlay.imageBounds.bottom);
                                        } else {
                                            appliedY = 0.0F;
                                        }
                                    }

                                    if (overlay.listener != null) {
                                        overlay.listener.onCropResize(appliedX, appliedY);
                                    }

                                    // keep the crop rect at least 25 wide and tall
                                    float width = cropRect.width();
                                    // In ratio mode the minimum height is 25 / aspectRatio so the
                                    // minimum box matches the ratio; for example, aspectRatio 2
                                    // gives 12.5.
                                    float minHeight = 25.0F;
                                    if (width < 25.0F) {
                                        // A narrow rect is widened equally on both sides up to 25.
                                        cropRect.inset(-(25.0F - cropRect.width()) / 2.0F, 0.0F);
                                    }

                                    if (overlay.isEnableRatio) {
                                        minHeight = 25.0F / overlay.aspectRatio;
                                    }

                                    if (cropRect.height() < minHeight) {
                                        cropRect.inset(0.0F, -(minHeight - cropRect.height()) / 2.0F);
                                    }

                                    // Enlarging can push a side past the image, so the rect is
                                    // shifted back inside rather than clipped, which keeps its
                                    // size.
                                    if (cropRect.left < overlay.imageBounds.left) {
                                        cropRect.offset(overlay.imageBounds.left - cropRect.left, 0.0F);
                                    } else if (cropRect.right > overlay.imageBounds.right) {
                                        cropRect.offset(-(cropRect.right - overlay.imageBounds.right), 0.0F);
                                    }

                                    if (cropRect.top < overlay.imageBounds.top) {
                                        cropRect.offset(0.0F, overlay.imageBounds.top - cropRect.top);
                                    } else if (cropRect.bottom > overlay.imageBounds.bottom) {
                                        cropRect.offset(0.0F, -(cropRect.bottom - overlay.imageBounds.bottom));
                                    }

                                    // The edited copy is committed only here, after every
                                    // adjustment, and the on-screen rect is then recomputed from
                                    // it.
                                    overlay.mRect.set(cropRect);
                                    overlay.drawRect = overlay.computeLayout();
                                    overlay.view.invalidate();
                                }

                                // Updated even when the change was rejected, so the next event
                                // measures from the current finger position.
                                this.lastTouchX = event.getX();
                                this.lastTouchY = event.getY();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Mode 32 reports a finished move; any other hit mode reports a finished resize.
                if (this.cropOverlay != null && this.touchMode != 1 && this.listener != null) {
                    if (this.touchMode == 32) {
                        this.listener.onMoveFinished();
                    } else {
                        this.listener.onResizeFinished();
                    }
                }
                break;
        }

        // Every event is consumed while enabled, including ones that miss the crop rect.
        return true;
    }

    /**
     * The overlay must be non-null; its listener is replaced with an adapter bound to this view.
     */
    public void setCropOverlay(CropOverlay overlay) {
        this.cropOverlay = overlay;
        this.cropOverlay.listener = new CropListenerAdapter(this);
        this.invalidate();
    }

    /**
     * Does nothing until an overlay exists, so it must be called after the overlay is installed.
     */
    public void setHandleLocation(CropOverlay.HandleLocation handleLocation) {
        CropOverlay overlay = this.cropOverlay;
        if (overlay == null) {
            return;
        }

        overlay.handleLocation = handleLocation;
    }

    /**
     * Does nothing until an overlay exists; when true, resizing cannot shrink the rect below the
     * overlay's sizeRect.
     */
    public void setLimitSize(boolean limitSize) {
        CropOverlay overlay = this.cropOverlay;
        if (overlay == null) {
            return;
        }

        overlay.limitSize = limitSize;
    }

    /**
     * Static accessor returning the view's listener, which may be null.
     */
    public static OnCropImageViewListener getListener(CropImageView view) {
        return view.listener;
    }

    /**
     * Rebuilds the overlay from cropRatioRect and imageRect; it does nothing if either is missing
     * or the image rect has no area.
     */
    public void resetCrop() {
        if (this.cropRatioRect != null && !this.isImageRectEmpty()) {
            float width = (float) this.imageRect.width();
            float height = (float) this.imageRect.height();
            // Scales the fractions by the image's width and height: (0.25, 0, 0.75, 1) over a
            // 400x300 image gives (100, 0, 300, 300).
            RectF cropRect = new RectF(this.cropRatioRect.left * width, this.cropRatioRect.top * height, this.cropRatioRect.right * width, this.cropRatioRect.bottom * height);
            // The old overlay is dropped before the new one is built.
            this.releaseCropOverlay();
            Rect bounds = this.imageRect;
            boolean keepRatio = this.maintainAspectRatio;
            this.imageRect = bounds;
            CropOverlay overlay = new CropOverlay(this);
            overlay.outsidePaint.setARGB(125, 63, 63, 63);
            overlay.outlinePaint.setStyle(Paint.Style.STROKE);
            overlay.outlinePaint.setAntiAlias(true);
            overlay.outlineWidth = overlay.dpToPx(2.0F);
            overlay.handlePaint.setColor(overlay.handleColor);
            overlay.handlePaint.setStyle(Paint.Style.STROKE);
            overlay.handlePaint.setAntiAlias(true);
            // handleRadius sets both the handle size and the touch slop used by hit testing.
            overlay.handleRadius = overlay.dpToPx(18.0F);
            overlay.handleWidth = overlay.dpToPx(4.0F);
            overlay.mode = CropOverlay.CropMode.Grow;
            // Minimum crop side enforced by the resize code while limitSize is on.
            overlay.sizeRect = overlay.dpToPx(66.7F);
            overlay.halfOutlineWidth = overlay.outlineWidth / 2.0F;
            // inset by half the outline so the stroke stays inside the rect
            float inset = overlay.halfOutlineWidth;
            // mRect is the editable crop rect in image pixels.
            overlay.mRect = new RectF(cropRect.left + inset, cropRect.top + inset, cropRect.right - inset, cropRect.bottom - inset);
            float boundsInset = overlay.halfOutlineWidth;
            // Bounds that the move and resize code keep mRect inside, shrunk by the same half
            // outline.
            overlay.imageBounds = new RectF(bounds.left + boundsInset, bounds.top + boundsInset, bounds.right - boundsInset, bounds.bottom - boundsInset);
            overlay.isEnableRatio = keepRatio;
            // The ratio is taken from the initial crop rect, so ratio-locked resizing keeps
            // whatever shape resetCrop started with.
            overlay.aspectRatio = overlay.mRect.width() / overlay.mRect.height();
            overlay.drawRect = overlay.computeLayout();
            // The overlay is installed first because setHandleLocation and setLimitSize do nothing
            // while no overlay exists.
            this.setCropOverlay(overlay);
            this.setHandleLocation(CropOverlay.HandleLocation.In);
            this.setLimitSize(true);
        }
    }

    /**
     * Only stores a centred fractional rect of the requested ratio; resetCrop must run to apply
     * it. A zero or negative ratio selects the whole image.
     */
    public void setCropRatio(float ratioWidth, float ratioHeight) {
        if (this.isImageRectEmpty()) {
            return;
        }

        if (ratioWidth <= 0.0F || ratioHeight <= 0.0F) {
            this.cropRatioRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            return;
        }

        float width = (float) this.imageRect.width();
        float height = (float) this.imageRect.height();
        float scaledWidth = width * 1.0F;

        RectF ratioRect;
        // Image 400x300 with ratio 1:1: 1.33 > 1, so cropWidth = 300 and the rect spans x 0.125 to
        // 0.875 at full height. Image 300x400 takes the other branch: cropHeight = 300, and y
        // spans 0.125 to 0.875.
        if (scaledWidth / height > ratioWidth / ratioHeight) {
            float cropWidth = height * 1.0F * ratioWidth / ratioHeight;
            ratioRect = new RectF((width - cropWidth) * 1.0F / 2.0F / width, 0.0F, (width + cropWidth) * 1.0F / 2.0F / width, 1.0F);
        } else {
            float cropHeight = scaledWidth * ratioHeight / ratioWidth;
            ratioRect = new RectF(0.0F, (height - cropHeight) * 1.0F / 2.0F / height, 1.0F, (height + cropHeight) * 1.0F / 2.0F / height);
        }

        this.cropRatioRect = ratioRect;
    }

    public final boolean isImageRectEmpty() {
        // True when imageRect is null or has no positive width or height.
        return this.imageRect == null || this.imageRect.width() <= 0 || this.imageRect.height() <= 0;
    }

    /**
     * onDraw then falls back to the placeholder point.
     */
    public void releaseCropOverlay() {
        if (this.cropOverlay != null) {
            this.cropOverlay = null;
            this.invalidate();
        }
    }

    /**
     * Mirrors resetCrop's scaling: crop (100, 0, 300, 300) over a 400x300 image gives (0.25, 0,
     * 0.75, 1). It returns null without an overlay or a usable image rect.
     */
    public RectF getCropRatioRect() {
        Rect cropRect = this.getCropRect();
        if (cropRect != null && !this.isImageRectEmpty()) {
            float left = (float) cropRect.left;
            float top = (float) cropRect.top;
            return new RectF(left * 1.0F / (float) this.imageRect.width(), top * 1.0F / (float) this.imageRect.height(), (float) cropRect.right * 1.0F / (float) this.imageRect.width(), (float) cropRect.bottom * 1.0F / (float) this.imageRect.height());
        } else {
            return null;
        }
    }

    /**
     * Delegates to the overlay, or returns null when there is none.
     */
    public Rect getCropRect() {
        return this.cropOverlay == null ? null : this.cropOverlay.getCropRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.cropOverlay != null) {
            this.cropOverlay.draw(canvas);
        } else {
            canvas.drawPoint(0.0F, 0.0F, this.paint);
        }

    }

    /**
     * Null is ignored; a width or height above 1 falls back to the whole image.
     */
    public void setCropRatioRect(RectF cropRatioRect) {
        if (cropRatioRect == null) {
            return;
        } else {
            if (!(cropRatioRect.width() > 1.0F) && !(cropRatioRect.height() > 1.0F)) {
                this.cropRatioRect = cropRatioRect;
            } else {
                this.cropRatioRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            }

        }
    }

    /**
     * Null is ignored; the passed instance is kept as is, not copied.
     */
    public void setImageRect(Rect imageRect) {
        if (imageRect == null) {
            return;
        } else {
            this.imageRect = imageRect;
        }
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setOnCropImageViewListener(OnCropImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the finish callbacks that onTouchEvent fires on ACTION_UP to the overlay's listener
     * callbacks.
     */
    public interface OnCropImageViewListener extends CropOverlay.CropListener {
        void onResizeFinished();

        void onMoveFinished();
    }
}
