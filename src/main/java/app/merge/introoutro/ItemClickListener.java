/*
 * Handles taps on one row of an InoutroPanel list. The add entry only asks the panel callback to
 * start the add flow. Any other item is re-read from the panel's list at the tapped position and
 * then either selected (type 2 passes its picture path and bitmap, type 1 its template name) or,
 * for a clear item, reset through onClear. In both cases the preview is redrawn, the row refreshed
 * and the panel's selection updated.
 */
package app.merge.introoutro;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final InoutroPanel.ItemHolder holder;

    /**
     * The panel argument is not stored; the panel is reached through holder.panel instead.
     */
    public ItemClickListener(InoutroPanel.ItemHolder holder, InoutroPanel panel) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = this.holder.getPosition();
        // A position of -1 means the holder is not bound to an adapter row, so there is no item to
        // look up.
        if (position == -1) {
            return;
        }
        if (InoutroPanel.ItemHolder.getItem(this.holder) == null) {
            return;
        }
        // type 0 is the "add" entry
        if (InoutroPanel.ItemHolder.getItem(this.holder).type == 0) {
            if (InoutroPanel.getCallback(this.holder.panel) != null) {
                InoutroPanel.getCallback(this.holder.panel).onAddRequested();
            }
            return;
        }
        // The holder's item is replaced with the entry now at the tapped position, so the checks
        // below read the current list entry.
        InoutroPanel.ItemHolder.setItem(this.holder, InoutroPanel.getItems(this.holder.panel).get(position));
        if (!InoutroPanel.ItemHolder.getItem(this.holder).isClear) {
            // Only a non-clear item records its position as the holder's selection.
            InoutroPanel.ItemHolder.setPosition(this.holder, position);
            if (InoutroPanel.ItemHolder.getItem(this.holder).type == 2) {
                if (InoutroPanel.getCallback(this.holder.panel) != null) {
                    InoutroPanel.getCallback(this.holder.panel).onImageSelected(InoutroPanel.ItemHolder.getItem(this.holder).picturePath, InoutroPanel.ItemHolder.getItem(this.holder).bitmap, true);
                }
            } else if (InoutroPanel.ItemHolder.getItem(this.holder).type == 1) {
                if (InoutroPanel.getCallback(this.holder.panel) != null) {
                    InoutroPanel.getCallback(this.holder.panel).onTemplateSelected(InoutroPanel.ItemHolder.getItem(this.holder).templateName, true);
                }
            }
        } else {
            InoutroPanel.ItemHolder.clearItem(this.holder);
            if (InoutroPanel.getCallback(this.holder.panel) != null) {
                InoutroPanel.getCallback(this.holder.panel).onClear();
            }
        }
        InoutroPanel.getPreview(this.holder.panel).invalidate();
        InoutroPanel.getAdapter(this.holder.panel).notifyItemChanged(position);
        InoutroPanel.updateSelection(this.holder.panel, InoutroPanel.ItemHolder.getItem(this.holder));
    }
}
