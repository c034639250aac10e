/*
 * Shows DialogItem rows inside a SettingsListDialog: it fills a title and up to three subtitles
 * and reflects each item's state. For a disabled row, the whole view tree is turned off and an
 * extra illustration view is shown; other rows are marked selected or not.
 */
package app.settings.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

public class StateListDialog extends SettingsListDialog<DialogItem> {
    public int extra;

    public StateListDialog(DialogConfig config, Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(View itemView, DialogItem item) {
        TextView nameView = (TextView) itemView.findViewById(R.id.item_name);
        TextView subheadOneView = (TextView) itemView.findViewById(R.id.item_subhead_one);
        TextView subheadTwoView = (TextView) itemView.findViewById(R.id.item_subhead_two);
        TextView subheadThreeView = (TextView) itemView.findViewById(R.id.item_subhead_three);
        nameView.setText(item.title);
        // A subtitle view becomes visible only when its text is non-empty; a null or empty
        // subtitle leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(item.subtitleOne)) {
            subheadOneView.setVisibility(View.VISIBLE);
            subheadOneView.setText(item.subtitleOne);
        }
        if (!TextUtils.isEmpty(item.subtitleTwo)) {
            subheadTwoView.setVisibility(View.VISIBLE);
            subheadTwoView.setText(item.subtitleTwo);
        }
        if (!TextUtils.isEmpty(item.subtitleThree)) {
            subheadThreeView.setVisibility(View.VISIBLE);
            subheadThreeView.setText(item.subtitleThree);
        }
        if (item.state == DialogItem.ItemState.STATE_DISABLED) {
            // Disabling the whole tree greys out every child, not just the row root, and
            // setSelected is skipped for disabled rows.
            setTreeEnabled(itemView, false);
            itemView.findViewById(R.id.item_illustrate).setVisibility(View.VISIBLE);
        } else {
            itemView.setSelected(item.state == DialogItem.ItemState.STATE_SELECTED);
        }
    }

    /**
     * Walks the view tree depth first and sets the flag on each group and each leaf, so children
     * at any depth follow their parent. A null view is ignored.
     */
    public final void setTreeEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setEnabled(enabled);
            for (int i = 0; i < group.getChildCount(); ++i) {
                setTreeEnabled(group.getChildAt(i), enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }
}
