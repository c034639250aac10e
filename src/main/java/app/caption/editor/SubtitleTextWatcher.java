/*
 * Sends each edit of the subtitle text box to the selected caption overlay and to the track bar's
 * segment label. Text over 100 characters is cut to 100 and written back into the box. That write
 * fires this watcher again with the short text, so the long text is never applied. A flag on the
 * view decides whether an edit counts as keyboard use.
 */
package app.caption.editor;

import android.text.Editable;
import android.text.TextWatcher;

import app.editor.timeline.SubtitleToolController;
import app.media.text.CommonUtils;
import app.util.Logger;
import decor.overlay.StaticTextItem;

public class SubtitleTextWatcher
        implements TextWatcher {

    public final SubtitleToolView owner;
    public SubtitleTextWatcher(SubtitleToolView view) {
        owner = view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }
        Logger.debug("SubtitleToolView", CommonUtils.builder("text changed:").append(editable.toString()).toString());
        String oldText = editable.toString();
        // Example: pasting 120 characters sets the first 100 and returns; the callback that
        // follows sees 100 characters and goes on.
        if (oldText.length() > 100) {
            String newText = oldText.substring(0, 100);
            SubtitleToolView.getSubtitleEditText(owner).setText(newText);   /*make valid string*/
            Logger.debug("SubtitleToolView", "Input length > 100 !! Clip length to 100");
            return;
        }
        SubtitleToolController controller = SubtitleToolView.getCaptionWall(owner);
        String text = editable.toString();
        StaticTextItem item = controller.selectedSubtitle;
        // With no selected caption the overlay is left alone, but the track bar segment is still
        // relabelled.
        if (item != null && text != null) {
            item.text = text;
            item.updateLayout();
            controller.handleView.view.invalidate();
        }
        SubtitleToolView.getTrackBar(owner).setSegmentText(SubtitleToolView.getSelectedId(owner), editable.toString());
        // Allow-adjust marks one edit to skip: it is cleared instead of marking the keyboard as
        // used.
        if (SubtitleToolView.isAllowAdjust(owner)) {
            SubtitleToolView.setAllowAdjust(owner, false);
        } else {
            SubtitleToolView.setKeyboardUsed(owner, true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

}
