/*
 * Describes one settings row: its type, id, background, icon, texts, divider and dot flags and
 * click behaviour. Every instance has type 1, which SettingsAdapter maps to its only layout, and a
 * white background unless it is changed.
 */
package app.settings.item.model;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;

public class SettingItem {
    public final int type;
    public final int itemId;
    public int backgroundRes;
    public int iconRes;
    public String title;
    public String message;
    public String version;

    public boolean showLine = true;
    public boolean showDot;

    public boolean clickable = true;
    public View.OnClickListener clickListener;

    public SettingItem(int id) {
        this.itemId = id;
        this.type = 1;

        backgroundRes = R.color.vids_white;
    }

    /**
     * Returns this so calls can be chained while building an item.
     */
    public SettingItem setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
