/*
 * Feeds a list of SettingItem rows to a RecyclerView. getItemViewType passes each item's type
 * through as the view type. onCreateViewHolder inflates a SettingItemHolder for type 1, and
 * onBindViewHolder hands the item at that position to the holder's bindItem. The list is stored,
 * not copied, so changes to it show only after the adapter is notified.
 */
package app.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.settings.item.holder.SettingItemHolder;
import app.settings.item.model.SettingItem;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public List<SettingItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1: // plain setting item
                View itemView = inflater.inflate(R.layout.vids_setting_item_layout, parent, false);
                holder = new SettingItemHolder(itemView);
                break;
            // Any type other than 1 fails here, so a new SettingItem type needs its own case and
            // holder before it can be shown.
            default:
                throw new IllegalArgumentException("Unknown type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItem item = items.get(position);
        ((SettingItemHolder) holder).bindItem(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public SettingsAdapter(Context context, List<SettingItem> items, SparseArray<SettingItem> map) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }
}
