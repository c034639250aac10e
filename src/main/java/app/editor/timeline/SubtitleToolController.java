/*
 * Manages the caption overlays drawn on a SubtitleView and which one is selected. It converts
 * between CaptionInfo, whose position and text size are fractions of the view size, and
 * StaticTextItem pixels on screen. Selection and removal go through setFocusMode, which stores the
 * focus mode (none, handle or edit). When asked, it also reports the mode to the focus listener,
 * with the selected item's startTime as the id. Items are found by that id, which addSubtitle
 * copies from CaptionInfo.id. View touch events and picker events go to forwarders built with this
 * controller.
 */
package app.editor.timeline;

import android.content.Context;

import app.caption.editor.SubtitleHandleListener;
import app.caption.editor.SubtitleToolView;
import app.editor.export.MergeViewSwitcher;
import app.merge.caption.model.CaptionInfo;
import com.lanvolia.videoeditor.videocreator.R;
import decor.overlay.DecorEditor;
import decor.overlay.DecorItem;
import decor.overlay.StaticTextItem;
import decor.overlay.SubtitleView;

import java.util.List;

public class SubtitleToolController implements Callback<CaptionInfo> {

    /**
     * Focus mode values, stored in focusMode and passed to the focus listener; focusMode starts at
     * none.
     */
    private static final int FOCUS_MODE_NONE = 0;
    private static final int FOCUS_MODE_SHOW_HANDLE = 1;
    private static final int FOCUS_MODE_SHOW_EDIT = 2;

    public SubtitleView handleView;
    public StaticTextItem selectedSubtitle;
    public CaptionColorPicker fontPicker;
    public int focusMode = 0;
    public boolean focusEnabled = true;
    public FocusChangeListener focusListener;
    public CaptionColorPicker.ColorPickerListener fontListener;
    public SubtitleSelectionListener callback;

    /**
     * Selects the item and switches to handle mode. For null it changes nothing and returns false,
     * so callers going through trySelect can tell.
     */
    public final boolean selectAndFocus(StaticTextItem item, boolean callbackFlag) {
        if (item == null) {
            return false;
        }
        selectedSubtitle = item;
        handleView.setSelected(selectedSubtitle);
        setFocusMode(FOCUS_MODE_SHOW_HANDLE, callbackFlag);
        return true;
    }

    public final void setFocusMode(int mode, boolean callbackFlag) {
        // Stays -1 for mode none, for a mode with no selected item, and for any value outside the
        // three modes, which is still stored.
        long id = -1L;
        if (mode == FOCUS_MODE_NONE) {
            selectedSubtitle = null;
            handleView.setSelected(null);
            handleView.view.invalidate();
        } else if (mode == FOCUS_MODE_SHOW_HANDLE) {
            if (null != selectedSubtitle) {
                id = selectedSubtitle.startTime;
            }
            // Handle mode lets the view take touches on the focus handles; edit mode turns that
            // off.
            handleView.view.focusTouchEnabled = true;
            handleView.view.invalidate();
        } else if (mode == FOCUS_MODE_SHOW_EDIT) {
            if (null != selectedSubtitle) {
                id = selectedSubtitle.startTime;
            }
            handleView.view.focusTouchEnabled = false;
            handleView.view.invalidate();
        }
        focusMode = mode;

        // Reporting is skipped when callbackFlag is false, so callers can change mode without
        // notifying.
        if (focusListener != null && callbackFlag) {
            focusListener.onFocusChanged(focusMode, id);
        }
    }

    /**
     * Builds the overlay view and the colour picker, each wired to a forwarder that holds this
     * controller.
     */
    public SubtitleToolController(Context context) {
        handleView = new SubtitleView(context);
        handleView.setListener(new CaptionWallEventHandler(this));
        handleView.setLeftTopIcons(R.drawable.vids_focused_decor_handle_close, R.drawable.vids_focused_decor_handle_close_pressed);
        handleView.setRightTopIcons(R.drawable.vids_caption_edit_icon_normal, R.drawable.vids_caption_edit_icon_clicked);
        handleView.setScaleIcons(R.drawable.vids_focused_decor_handle_scale, R.drawable.vids_focused_decor_handle_scale_pressed);

        fontPicker = new CaptionColorPicker(context);
        fontPicker.listener = new CaptionPickForwarder(this);
    }

    public void setHandleVisible(boolean visible) {
        handleView.view.setShowHandle(visible);
        handleView.view.invalidate();
    }

    public void setSubtitleIds(List<Long> ids) {
        if (ids == null) {
            return;
        }
        handleView.updateSelection(ids);
    }

    public void addSubtitle(CaptionInfo info) {
        if (info == null) {
            return;
        }

        // Example: centerX 0.5 on a view 1080 wide places the item at x 540.
        StaticTextItem item = new StaticTextItem(
                (int) (info.centerX * handleView.getViewWidth()),
                (int) (info.centerY * handleView.getViewHeight()));
        item.startTime = info.id;
        item.text = info.text;
        item.updateLayout();
        item.textPaint.setColor(info.textColor);
        item.setFont(info.style);
        // Text size is stored as a fraction of view width. Example: 0.05 on 1080 px gives 54 px.
        // If the paint was 27 px, the ratio is 2, so the padding doubles and scales with the text.
        float textSize = info.textSize * handleView.getViewWidth();
        float ratio = textSize / item.textPaint.getTextSize();
        item.textPaint.setTextSize(textSize);
        item.setPadding(ratio * item.padding);
        item.updateLayout();

        item.centerX = info.centerX * handleView.getViewWidth();
        item.centerY = info.centerY * handleView.getViewHeight();
        item.rotation = info.rotation;

        // The new item becomes the selection without a focus mode change or listener call.
        handleView.items.add(item);
        handleView.view.invalidate();
        handleView.setSelected(item);
        selectedSubtitle = item;
    }

    public void selectById(long id, boolean callbackFlag) {
        // The id must belong to a StaticTextItem. A missing id gives null, which selectSubtitle
        // ignores.
        StaticTextItem item = (StaticTextItem) handleView.findItem(id);
        selectSubtitle(item, callbackFlag);
    }

    public static SubtitleSelectionListener getCallback(SubtitleToolController controller) {
        return controller.callback;
    }

    public static boolean trySelect(SubtitleToolController controller, StaticTextItem item, boolean callbackFlag) {
        return controller.selectAndFocus(item, callbackFlag);
    }

    /**
     * Unlike selectAndFocus, this opens edit mode and returns nothing to signal a null item.
     */
    public void selectSubtitle(StaticTextItem item, boolean flag) {
        if (item == null) {
            return;
        }
        selectedSubtitle = item;
        handleView.setSelected(selectedSubtitle);
        setFocusMode(FOCUS_MODE_SHOW_EDIT, flag);
    }

    public void removeSubtitle(long id) {
        StaticTextItem item = (StaticTextItem) handleView.findItem(id);
        // Clearing focus reports mode none with id -1. An unknown id while nothing is selected
        // also matches (both null) and clears focus.
        if (item == selectedSubtitle) {
            setFocusMode(FOCUS_MODE_NONE, true);
        }
        DecorItem decorItem = handleView.findItem(id);
        if (decorItem != null) {
            handleView.removeItem(decorItem);
        }

        // The callback must be a SubtitleHandleListener, which gives access to the tool view. The
        // track bar drops the piece and updates its selection. If the view has a callback, the
        // player is shown through a MergeViewSwitcher. Then the keyboard is hidden.
        if (callback != null) {
            SubtitleHandleListener handleListener = (SubtitleHandleListener) callback;
            SubtitleToolView.getTrackBar(handleListener.owner).removePiece(id);
            SubtitleToolView.getTrackBar(handleListener.owner).updateSelection(true);
            if (SubtitleToolView.getCallback(handleListener.owner) != null) {
                ((MergeViewSwitcher) SubtitleToolView.getCallback(handleListener.owner)).showPlayer();
            }

            SubtitleToolView.hideKeyboard(handleListener.owner);
        }
    }

    /**
     * Inverse of addSubtitle: pixels are divided by the view size to give fractions. Example:
     * centerX 540 on a width of 1080 gives 0.5; the 1.0f factor forces float division. Null info
     * or an unknown id leaves info untouched.
     */
    public void fillSubtitleInfo(long id, CaptionInfo info) {
        if (info == null) {
            return;
        }
        StaticTextItem item = (StaticTextItem) handleView.findItem(id);
        if (item == null) {
            return;
        }

        info.id = id;
        int renderWidth = handleView.getViewWidth();
        int renderHeight = handleView.getViewHeight();

        info.centerX = item.centerX / (1.0f * renderWidth);
        info.centerY = item.centerY / (1.0f * renderHeight);

        info.rotation = item.rotation;

        info.text = item.text;
        info.textSize = item.textPaint.getTextSize() / (1.0f * renderWidth);
        info.textColor = item.getTextColor();

        info.style = item.font;
    }

    /**
     * Turning focus off clears the selection without notifying the listener.
     */
    public void setFocusEnabled(boolean on) {
        focusEnabled = on;
        if (!on) {
            setFocusMode(FOCUS_MODE_NONE, false);
        }
        handleView.view.setFocusHandleTouchEvent(on);
    }

    /**
     * Hides the item instead of removing it and leaves the selection as it is.
     */
    public void deselectSubtitle(long id) {
        DecorItem item = handleView.findItem(id);
        if (item != null) {
            item.setVisible(false);
            handleView.view.invalidate();
        }
    }

    public String getSelectedText() {
        return selectedSubtitle != null ? selectedSubtitle.text : null;
    }

    /**
     * Removes the item, keyed by its startTime, with every effect of removeSubtitle.
     */
    public void focusSubtitle(StaticTextItem item) {
        if (item != null) {
            removeSubtitle(item.startTime);
        }
    }

    /**
     * id is the selected item's startTime, or -1 when there is none.
     */
    public interface FocusChangeListener {
        void onFocusChanged(int mode, long id);
    }

    public interface SubtitleSelectionListener {
    }

}
