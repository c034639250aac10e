/*
 * Supplies the text of a numeric wheel: item index i stands for minValue + i, so the item count is
 * the inclusive range size.
 */
package app.editor.preview.timepicker.adapter;

import android.content.Context;

/**
 * The numbers minValue..maxValue, each shown through format (e.g. "%02d"), followed by label when
 * one is given.
 */
public class ToolPanel extends WheelAdapter {
    public final Context context;
    public final int minValue;
    public final int maxValue;
    public final String format;
    public final String label;

    public ToolPanel(Context context, int minValue, int maxValue, String format, String label) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: minValue 0 and maxValue 59 give 60 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indices outside the range yield null rather than throwing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With format "%02d", value 7 becomes "07"; with no format it is plain "7".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
