package app.editor.preview.timepicker.adapter;

/**
 * The items of a WheelView, each itemWidth by itemHeight pixels.
 */
public abstract class WheelAdapter {
    public int itemWidth;
    public int itemHeight;

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
