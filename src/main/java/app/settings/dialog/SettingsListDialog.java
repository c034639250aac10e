/*
 * Builds a dialog whose body is a vertical list with one row per element of items, each inflated
 * from layoutRes. Set items, layoutRes, itemListener, maxHeight and dismissOnSelect before show().
 * show() rebuilds the rows each time and calls the subclass's onBindItem for each one. A row tap
 * is handled 250 ms later through ThreadUtils, and only if the window is still attached; the
 * attach and detach callbacks track that.
 */
package app.settings.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.dialog.CustomDialog;
import app.util.Logger;
import app.core.storage.task.ThreadUtils;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.List;

public abstract class SettingsListDialog<T> extends CustomDialog {

    public interface ItemClickListener<T> {
        void onItemClick(View view, int itemId, T item);
    }

    /**
     * When true, the dialog closes after a tap has been handed to itemListener.
     */
    public boolean dismissOnSelect = true;
    /**
     * Pixel height for the scrolling content; a value of 0 or less leaves the layout height as it
     * is.
     */
    public int maxHeight;
    public List<T> items;

    public LinearLayout listContainer;
    public ItemClickListener<T> itemListener;
    public int layoutRes;

    public final ViewGroup.LayoutParams itemLayoutParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * True between attach and detach. The delayed tap handler checks it, so a tap that lands after
     * the dialog has closed is only logged.
     */
    public boolean attached = false;

    public SettingsListDialog(Context context) {
        super(context);

        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);

        setCustomView(listContainer);
        setCloseButtonVisible(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        // Clearing first lets show() run again without duplicating rows.
        listContainer.removeAllViews();
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0, n = items.size(); i < n; ++i) {
                // Inflating with a null parent skips the layout params of the row XML's root;
                // itemLayoutParams supplies full width and wrapped height when the row is added.
                final View v = inflater.inflate(layoutRes, null);
                // The view id is the item's index, and the tap handler uses it to fetch the item.
                // The items list must therefore keep its order and length between show() and a
                // tap.
                v.setId(i);
                v.setOnClickListener(vi -> {
                    // Delayed
                    ThreadUtils.postDelayed(() -> {
                        if (attached) {
                            if (itemListener != null) {
                                itemListener.onItemClick(vi, vi.getId(), items.get(vi.getId()));
                            }
                            if (dismissOnSelect) {
                                dismiss();
                            }
                        } else {
                            Logger.warn("sld", "SettingsListDialog has been detached from window");
                        }
                    }, 250L);
                });
                listContainer.addView(v, itemLayoutParams);

                T item = items.get(i);
                onBindItem(v, item);
            }

            if (maxHeight > 0) {
                // contentScrollView and contentPanel are inherited from CustomDialog. Capping the
                // height lets a long list scroll, and the panel loses its top padding but keeps it
                // on the sides and bottom.
                contentScrollView.getLayoutParams().height = maxHeight;

                Resources res = getContext().getResources();
                int padding = res.getDimensionPixelSize(R.dimen.vids_dialog_padding);
                contentPanel.setPadding(padding, 0, padding, padding);
            }
        }
        super.show();
    }

    protected abstract void onBindItem(View itemView, T item);
}
