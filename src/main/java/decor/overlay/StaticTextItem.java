package decor.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.util.Logger;
import subtitle.tool.style.FontItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

/**
 * Static text item.
 * <p>
 * <ul>
 *     <li>Rotation</li>
 *     <li>Scaling of text size and box size</li>
 *     <li>Static text layout block</li>
 *     <li>Font</li>
 * </ul>
 * </p>
 */
public class StaticTextItem extends DecorItem {
    /**
     * min, max and default text size
     */
    public static int minTextSize;
    public static int maxTextSize;
    public static int defaultTextSize;

    /**
     * This layout manages the text
     */
    public StaticLayout layout;

    /**
     * use to control the text size
     */
    public TextPaint textPaint;

    public String text;

    /**
     * Constructor
     *
     * @param centerX : Center X of the item
     * @param centerY : Center Y of the item
     */
    public StaticTextItem(int centerX, int centerY) {
        super(centerX, centerY);

        // Loaded once, on the first construction. The sizes are in pixels and shared by all items.
        if (defaultTextSize == 0) {
            Resources res = VidsMakerApplication.appContext.getResources();
            defaultTextSize = res.getDimensionPixelSize(R.dimen.vids_text_decor_default_text_size);
            minTextSize = res.getDimensionPixelSize(R.dimen.vids_text_decor_min_text_size);
            maxTextSize = res.getDimensionPixelSize(R.dimen.vids_text_decor_max_text_size);
        }
        textPaint = new TextPaint();
        textPaint.setTextSize(defaultTextSize);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        //noinspection UnnecessaryLocalVariable
        Canvas dstCanvas = canvas;
        dstCanvas.drawRect(getBounds(), paint);
        if (layout != null) {
            layout.draw(dstCanvas);
        }
    }

    /**
     * Empty because scaleWidth already scales the text uniformly; scaling here too would apply the
     * resize factor twice.
     */
    @Override
    public void scaleHeight(float factor) {}

    /**
     * Rebuilds the text layout and updates the box size
     */
    public final void updateLayout() {
        if (text == null)
            return;

        // The layout width is the text's desired single-line width, so only explicit line breaks
        // wrap. The box becomes the layout plus padding on each side, replacing any scaled width
        // and height.
        layout = new StaticLayout(text,
                textPaint,
                (int)Layout.getDesiredWidth(text, textPaint),
                Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true);

        float layoutWidth = layout.getWidth();
        width = layoutWidth + padding * 2;
        float layoutHeight = layout.getHeight();
        height = layoutHeight + padding * 2;
    }

    /**
     * Scales text by the factor
     */
    @Override
    public void scale(float factor) {
        scaleText(factor, true);
    }

    /**
     * Constructor
     *
     * @param source : Source object.
     */
    public StaticTextItem(StaticTextItem source) {
        super(source);

        // The paint is copied, so later size or font changes leave the source alone. The layout is
        // rebuilt here and rebuilt again if a font is set.
        textPaint = new TextPaint(source.textPaint);
        text = source.text;
        updateLayout();

        setFont(source.font);
    }

    public FontItem font;
    public void setFont(FontItem font) {
        this.font = font;
        // A null font keeps the current typeface and layout.
        if (this.font != null) {
            textPaint.setTypeface(font.typeface);
            updateLayout();
        }
    }

    @Override
    public void scaleWidth(float factor) {
        scaleText(factor, false);
    }

    public final void scaleText(float factor, boolean scaleBox) {
        float expectTextSize = textPaint.getTextSize() * factor;
        // Pinch scaling (scaleBox true) is refused, leaving the item untouched, when the new size
        // falls outside minTextSize..maxTextSize. For example, size 40 at factor 1.5 is refused if
        // maxTextSize is below 60. View resizes pass false and skip the limit.
        if (scaleBox &&
                !(expectTextSize <= maxTextSize && expectTextSize >= minTextSize)) {
            Logger.warn("TextDecorationItem",
                    "the font size is not rightful which must between sMaxFontSize and sMinFontSize");
        } else {
            // updateLayout below overwrites width and height; the padding scaled here feeds into
            // that new box.
            width *= factor;
            height *= factor;

            padding *= factor;

            textPaint.setTextSize(expectTextSize);
            updateLayout();
        }
    }

    public int getTextColor() {
        return textPaint.getColor();
    }
}
