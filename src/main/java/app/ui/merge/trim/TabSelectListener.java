package app.ui.merge.trim;

import app.media.bytes.MediaUtils;

import android.os.Bundle;
import android.support.design.widget.TabLayout;

import app.editor.export.MergeEventTracker;

/**
 * Tab listener of the trim tool. When a tab is chosen, calls {@link TrimToolView#applyMode(TrimToolView, int)}: mode 1 for the trim
 * tab, mode 0 for the remove-middle tab.
 */
class TabSelectListener implements TabLayout.OnTabSelectedListener {

    private final TrimToolView trimView;

    TabSelectListener(TrimToolView trimView) {
        this.trimView = trimView;
    }

    /**
     * Tab 0 applies mode 1 (trim), and any other tab applies mode 0 (remove middle). Each
     * selection also reports a show event.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            TrimToolView.applyMode(trimView, 1);

            MergeEventTracker.reportTrimShow();
        } else {
            TrimToolView.applyMode(trimView, 0);

            Bundle command = new Bundle();
            command.putString("page", "merge_function_trim_page");
            command.putString("item", "remove_middle");
            MediaUtils.reportEvent("show", command);
        }
    }

    /**
     * Same tab-to-mode mapping as on selection, without reporting an event.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        TrimToolView.applyMode(trimView, tab.getPosition() == 0 ? 1 : 0);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Do nothing.
    }

}
