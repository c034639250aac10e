/*
 * Turns a click on any view into a navigator selection of the rate-us settings item, ignoring
 * which view was clicked.
 */
package app.util;

import android.view.View;

import app.settings.item.OnItemSelectListener;

import com.lanvolia.videoeditor.videocreator.R;

public final class RateUsClickListener implements View.OnClickListener {
    private final OnItemSelectListener navigator;

    @Override
    public final void onClick(View view) {
        navigator.onItemSelected(R.id.setting_item_rate_us);
    }

    public RateUsClickListener(OnItemSelectListener navigator) {
        this.navigator = navigator;
    }
}
