/*
 * A text view that picks its own text size so the current text fits its box. When the size or text
 * changes, fitTextToBounds starts from maxTextSize and lowers the size one pixel at a time. It
 * measures with a private copy of the paint until the text fits or minTextSize is reached, then
 * applies that size in pixels. fitMode decides whether only height, or both width and height, must
 * fit.
 */
package subtitle.tool.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.FontTextView;

public class AutoFitTextView extends FontTextView {

    /**
     * Defaults in pixels: the constructor raises maxTextSize to at least 75 and sets minTextSize
     * to 5.
     */
    public static float defaultMinTextSize;
    public static float defaultTextSize;

    public float maxTextSize;
    public float minTextSize;
    public int fitMode = Gravity.CENTER;
    public TextPaint textPaint;

    static {
        defaultMinTextSize = 5.0f;
        defaultTextSize = 75.0f;
    }

    public AutoFitTextView(Context context) {
        super(context, null, 0);
        textPaint = new TextPaint();
        maxTextSize = getTextSize();
        if (maxTextSize < defaultTextSize) {
            maxTextSize = defaultTextSize;
        }
        minTextSize = defaultMinTextSize;
    }

    // Shrinks the text size step by step until the text fits inside the padded bounds.
    public final void fitTextToBounds(String text, int textWidth, int textHeight) {
        // An unmeasured view has zero size; returning here keeps the current text size.
        if (textWidth <= 0 || textHeight <= 0) {
            return;
        }

        TextPaint oldTextPaint = getPaint();
        // Measuring on a copy keeps trial sizes off the view's own paint until the final
        // setTextSize.
        textPaint.set(oldTextPaint);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.vids_caption_typeface_edgeSpace_horizontal);
        // Width loses the horizontal padding and the edge spacing on both sides; height loses only
        // the vertical padding.
        textWidth -= getPaddingLeft() + getPaddingRight();
        textWidth -= spacing * 2;
        textHeight -= getPaddingTop() + getPaddingBottom();
        float lastFittingTextSize = maxTextSize;
        textPaint.setTextSize(lastFittingTextSize);
        boolean shouldDownsize = true;
        Rect bounds = new Rect();

        while (shouldDownsize && lastFittingTextSize > minTextSize) {
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int width = bounds.width();
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int height = (int) (metrics.bottom - metrics.top);
            if (fitMode == Gravity.CENTER_VERTICAL) {
                // In CENTER_VERTICAL mode only the font's full line height, bottom minus top, must
                // fit, and width is not checked.
                shouldDownsize = height >= textHeight;
            } else {
                shouldDownsize = width >= textWidth || height >= textHeight;
            }

            if (shouldDownsize) {
                lastFittingTextSize = lastFittingTextSize - 1;
                // Example: max 75, min 5, inner height 40. Sizes drop 75, 74 and so on until the
                // line height is under 40, since equal still counts as too big. If it never fits,
                // the size stops at 5.
                if (lastFittingTextSize <= minTextSize) {
                    lastFittingTextSize = minTextSize;
                    break;
                }
                textPaint.setTextSize(lastFittingTextSize);
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, lastFittingTextSize);
    }


    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // In vertical mode only a height change refits; other modes refit when either dimension
        // changes.
        if (fitMode == Gravity.CENTER_VERTICAL) {
            if (newHeight != oldHeight) {
                fitTextToBounds(getText().toString(), newWidth, newHeight);
            }
        } else {
            if (newWidth != oldWidth || newHeight != oldHeight) {
                fitTextToBounds(getText().toString(), newWidth, newHeight);
            }
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Each text edit refits against the current size; before layout, the zero size makes this
        // do nothing.
        fitTextToBounds(text.toString(), getWidth(), getHeight());
    }

    public void setFitMode(int mode) {
        fitMode = mode;
    }
}
