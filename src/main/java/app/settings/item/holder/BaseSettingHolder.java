/*
 * Abstract base for settings list view holders; it only passes the row view to
 * RecyclerView.ViewHolder.
 */
package app.settings.item.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseSettingHolder extends RecyclerView.ViewHolder {
    public BaseSettingHolder(View itemView) {
        super(itemView);
    }
}
