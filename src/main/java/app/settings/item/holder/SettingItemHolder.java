/*
 * Holds the views of one settings row and copies a SettingItem's fields onto them. The constructor
 * looks up the child views once. bindItem runs on every bind, so it sets each property explicitly,
 * including visibility, clickability and the click listener. That way nothing carries over from
 * the item a recycled row showed before.
 */
package app.settings.item.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.item.model.SettingItem;

import com.lanvolia.videoeditor.videocreator.R;

public class SettingItemHolder extends BaseSettingHolder {

    public ImageView iconView;
    public View dotView;
    public TextView titleView;
    public TextView messageView;
    public TextView versionView;
    public View lineView;

    public SettingItemHolder(View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(R.id.setting_item_icon);
        dotView = itemView.findViewById(R.id.setting_item_dot);
        titleView = (TextView) itemView.findViewById(R.id.setting_item_title);
        messageView = (TextView) itemView.findViewById(R.id.setting_item_message);
        versionView = (TextView) itemView.findViewById(R.id.setting_item_version);
        lineView = itemView.findViewById(R.id.setting_item_line);
    }

    public void bindItem(SettingItem item) {
        itemView.setBackgroundResource(item.backgroundRes);
        iconView.setImageResource(item.iconRes);
        titleView.setText(item.title);
        // An empty message or version is set to GONE, so its space is removed rather than left
        // blank.
        messageView.setVisibility(!TextUtils.isEmpty(item.message) ? View.VISIBLE : View.GONE);
        messageView.setText(item.message);
        versionView.setVisibility(!TextUtils.isEmpty(item.version) ? View.VISIBLE : View.GONE);
        versionView.setText(item.version);

        itemView.setFocusable(item.clickable);
        itemView.setClickable(item.clickable);
        // Replaced on every bind; a null listener clears the one a recycled row was bound with
        // before.
        if (item.clickListener != null) {
            // Android's setOnClickListener makes the view clickable, so an item with a listener
            // ends up clickable here even when item.clickable is false.
            itemView.setOnClickListener(item.clickListener);
        } else {
            itemView.setOnClickListener(null);
            itemView.setClickable(item.clickable);
        }

        // Dot and divider are shown per item; showLine is true unless the item turns it off.
        dotView.setVisibility(item.showDot ? View.VISIBLE : View.GONE);
        lineView.setVisibility(item.showLine ? View.VISIBLE : View.GONE);
    }
}
