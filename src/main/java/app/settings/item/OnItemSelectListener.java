/*
 * Callback that receives the position of the item a user selected.
 */
package app.settings.item;

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
