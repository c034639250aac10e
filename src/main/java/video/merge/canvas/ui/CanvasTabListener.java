/*
 * Sends a show event for whichever tab is selected or selected again: position 0 reports the
 * canvas page and position 1 the background page, while other positions report nothing. The
 * constructor ignores its argument, so the listener holds no state.
 */
package video.merge.canvas.ui;

import android.support.design.widget.TabLayout;

import app.editor.export.MergeEventTracker;

public class CanvasTabListener implements TabLayout.OnTabSelectedListener {
    public CanvasTabListener(CanvasBackgroundView view) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            MergeEventTracker.reportCanvasShow();
        } else if (tab.getPosition() == 1) {
            MergeEventTracker.reportBackgroundShow();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            MergeEventTracker.reportCanvasShow();
        } else if (tab.getPosition() == 1) {
            MergeEventTracker.reportBackgroundShow();
        }
    }
}
