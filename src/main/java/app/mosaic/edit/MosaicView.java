/*
 * Lets the user paint a mask per item with touch strokes and composites a styled version of the
 * input texture through that mask with OpenGL. Items are kept by long key. Selection and removal
 * of the selected item go through queued commands that set currentId, and draw runs only while
 * that item exists. Each frame renders the style's cached layer, paints the stroke into the mask,
 * uploads the mask when it changed, then blends.
 */
package app.mosaic.edit;

import app.media.bytes.MediaUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.filter.blur.mosaic.MosaicStyle;
import app.filter.core.BaseFilter;
import app.filter.core.FilterMotionEvent;
import app.filter.core.FrameRenderer;
import app.filter.core.StyleLayer;
import app.filter.core.type.FilterType;

public class MosaicView extends BaseFilter {
    /**
     * Set when a stroke starts; selecting or removing an item resets it.
     */
    public boolean moved;
    private final LongSparseArray<MosaicItem> items = new LongSparseArray<>();
    private final SparseArray<BaseFilter> layers = new SparseArray<>();

    private final FrameRenderer renderer = new FrameRenderer();
    private final Path path = new Path();
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean inverted;
    private int textureId;
    private int width;
    private int height;

    /**
     * Bitmap last uploaded into textureId; draw compares against it to skip re-uploading an
     * unchanged mask.
     */
    Bitmap lastBitmap;
    public boolean enabled = true;

    /**
     * Key of the selected item, or null when none; written by the queued commands.
     */
    Long currentId;

    /**
     * Style given to items made by addItem; setItemStyle updates it and resetStyle restores BLUR.
     */
    private MosaicStyle style = MosaicStyle.BLUR;

    public MosaicView() {
        super();

        // Opaque white, 40-pixel round strokes, so painted pixels get full alpha in the mask that
        // draw blends with.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(40.0f);
    }

    @Override
    public boolean onTouch(FilterMotionEvent event) {
        if (!isReady() || !enabled) return false;
        switch (event.action) {
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX0(), event.getY0());
                break;
            // A press starts a new subpath at the touch point, reports the event once per stroke
            // and marks moved.
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX0(), event.getY0());

                Bundle params = new Bundle();
                params.putString("event", "merge_mosaic_move_action");
                MediaUtils.reportEvent("other", params);
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the path on up or cancel stops draw from painting and re-uploading the
                // mask until the next stroke.
                path.reset();
                break;
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return !released && currentId != null && items.get(currentId) != null;
    }

    @Override
    public void destroy() {
        renderer.releaseResources();
        for (int i = 0; i < layers.size(); i++) {
            layers.valueAt(i).releaseResources();
        }
        layers.clear();
        int[] oldTextures = {textureId};
        GLES20.glDeleteTextures(1, oldTextures, 0);
    }

    @Override
    public void draw() {
        if (!isReady()) return;

        MosaicItem mosaicItem = items.get(currentId);

        // The mask is allocated lazily, at the current view size, on the first draw for that item.
        if (mosaicItem.bitmap == null) {
            mosaicItem.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mosaicItem.bitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
        MosaicStyle style = mosaicItem.style;
        int ordinal = style.ordinal();
        // one cached layer per style, keyed by the style's ordinal
        int index = ordinal <= 2 ? ordinal : -1;

        // Ordinals 0 to 2 are their own keys, so ordinal 1 uses key 1, while every ordinal above 2
        // maps to key -1.
        BaseFilter layer = layers.get(index);
        if (layer == null) {
            layer = new StyleLayer(style);
            layers.put(index, layer);
        }
        if (!layer.initialized) {
            layer.initialize();
            layer.setSize(width, height);
        }
        layer.setInputTexture(inputTexture);
        layer.setInverted(inverted);
        layer.draw();

        // The whole path since the last press is redrawn onto the mask each frame while a stroke
        // is active.
        if (!path.isEmpty()) {
            canvas.setBitmap(mosaicItem.bitmap);
            canvas.drawPath(path, paint);
            mosaicItem.isDrawMosaic = true;
        }
        // Uploads while a stroke is active or when a different item's bitmap is shown; a failed
        // upload is logged and lastBitmap still advances.
        if (!path.isEmpty() || (mosaicItem.bitmap != lastBitmap)) {
            try {
                MediaUtils.uploadBitmap(textureId, mosaicItem.bitmap, false);
                MediaUtils.checkGlError("text Image failure");
            } catch (Exception e) {
                logException("draw", e);
            }
            lastBitmap = mosaicItem.bitmap;
        }

        // mask the styled layer with the painted texture, then blend in the original input
        GLES20.glEnable(GLES20.GL_BLEND);
        // Result is destination times mask alpha, so the styled layer survives only where strokes
        // were painted; mask alpha 0 leaves destination alpha 0.
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        renderer.inputTexture = textureId;
        renderer.setInverted(inverted);
        renderer.draw();

        // Result is input times one minus destination alpha, plus destination; where the mask was
        // empty the original input shows fully.
        GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);
        renderer.inputTexture = inputTexture;
        renderer.draw();

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public void create() {
        // Creates the mask texture and initializes the renderer; needs a current GL context and
        // must precede draw.
        textureId = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
        renderer.initialize();
    }

    public MosaicItem getItem(long id) {
        return items.get(id);
    }

    /**
     * Also makes this style the default for later addItem calls; unknown keys are ignored.
     */
    public void setItemStyle(long key, MosaicStyle style) {
        MosaicItem mosaicItem = items.get(key);
        if (mosaicItem == null) return;
        mosaicItem.style = style;
        this.style = style;
        requestRedraw();
    }

    public MosaicStyle getItemStyle(long id) {
        MosaicItem item = items.get(id);
        if (item == null) return null;
        return items.get(id).style;
    }

    public void resetStyle() {
        style = MosaicStyle.BLUR;
    }

    @Override
    public String getName() {
        return MosaicView.class.getName();
    }

    /**
     * An existing key keeps its item and queues no selection; a new item is stored and selected.
     */
    public void putItem(long id, MosaicItem item) {
        MosaicItem mosaicItem = items.get(id);
        if (mosaicItem != null) return;
        items.put(id, item);
        selectItem(id);
    }

    @Override
    public FilterType getType() {
        return FilterType.PARAM;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
    }

    @Override
    public void release() {
    }

    public void addItem(long duration) {
        MosaicItem item = new MosaicItem();
        item.style = style;
        putItem(duration, item);
    }

    public void removeItem(long id) {
        // Removing the selected item is deferred to a command that also clears the selection;
        // other items are released at once.
        if (currentId != null && currentId == id) {
            addCommand(new RemoveItemTask(this, id));
            return;
        }
        releaseItem(id);
    }

    /**
     * Recycles the mask bitmap before dropping the entry; unknown ids do nothing.
     */
    public final void releaseItem(long id) {
        MosaicItem item = items.get(id);
        if (item == null) return;
        if (item.bitmap != null) {
            item.bitmap.recycle();
            item.bitmap = null;
        }
        items.remove(id);
    }

    public void clearSelection() {
        if (currentId == null) return;
        addCommand(new ClearSelectionTask(this));
    }

    public void selectItem(long startUs) {
        if (currentId != null && currentId == startUs) return;
        addCommand(new SelectItemTask(this, startUs));
    }
}
