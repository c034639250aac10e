/*
 * Waits for the next global layout pass, then unregisters itself from the add button's tree
 * observer and shows the add guide, so the guide is shown once per registration.
 */
package app.caption.editor;

import android.view.ViewTreeObserver;

public class SubtitleLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SubtitleToolView owner;
    public SubtitleLayoutListener(SubtitleToolView view) {
        owner = view;
    }

    @Override
    public void onGlobalLayout() {
        SubtitleToolView.getAddButton(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        SubtitleToolView.showAddGuide(owner);
    }

}
