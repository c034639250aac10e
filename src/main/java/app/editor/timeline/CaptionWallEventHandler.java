/*
 * Reacts to DecorEditor handle events on the caption wall, treating each item as a StaticTextItem.
 * Each callback first checks the controller's focusEnabled flag and logs an error when it is off.
 * onHandleStart drives selection through the controller's focusMode, trySelect and selection
 * callback. onHandleEnd only logs and reports a zoom event for the scale handle, and
 * onItemReplaced only logs.
 */
package app.editor.timeline;

import android.os.Bundle;

import app.caption.editor.SubtitleHandleListener;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.util.Logger;
import decor.overlay.DecorEditor;
import decor.overlay.StaticTextItem;

/**
 * Check action from caption wall
 *
 */
public class CaptionWallEventHandler implements DecorEditor.Listener {
    public final SubtitleToolController captionWall;

    public CaptionWallEventHandler(SubtitleToolController wall) {
        captionWall = wall;
    }

    @Override
    public void onHandleEnd(Object obj, DecorEditor.HandleType type) {
        // Casting null yields null, so the null check below still catches a missing item.
        StaticTextItem subtitle = (StaticTextItem)obj;
        if (subtitle == null) {
            Logger.error("CaptionWall", "the item is null");
            return;
        }
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
            return;
        }
        // Only the scale handle produces any action below; all other types just return.
        Logger.debug("CaptionWall", CommonUtils.builder("adjust ").append(subtitle.startTime).append(" target = ").append(type).toString());
        switch (type) {
            case None:
                return;
            case FOCUSED_ITEM:
                return;
            case SCALE_HANDLE:
                CommonUtils.reportEvent("page", "video_edit_subtitle", "btn", "subtitle_zoom", "click");
                return;
            case LEFT_TOP_HANDLE:
                return;
            case RIGHT_TOP_HANDLE:
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemReplaced(Object obj, Object obj2) {
        StaticTextItem staticTextItem = (StaticTextItem)obj;
        StaticTextItem staticTextItem2 = (StaticTextItem)obj2;
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
        }
    }

    @Override
    public void onHandleStart(Object data, DecorEditor.HandleType type) {
        StaticTextItem subtitle = (StaticTextItem)data;
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
            return;
        }
        // focus mode 0: nothing focused, 1: editing a caption
        switch (type) {
            case None:
                // Tapping empty space while a caption is being edited drops back to mode 0; in
                // mode 0 nothing changes.
                if (captionWall.focusMode == 1) {
                    captionWall.setFocusMode(0, true);
                    return;
                }
                return;
            case FOCUSED_ITEM:
                // In mode 0 a tap selects the caption; in mode 1 tapping the selected caption
                // again clears focus, and tapping another one switches the selection.
                if (captionWall.focusMode == 0) {
                    SubtitleToolController.trySelect(captionWall, subtitle, true);
                    ClipUtils.reportAction("video_area");
                } else if (captionWall.focusMode == 1) {
                    if (subtitle == captionWall.selectedSubtitle) {
                        captionWall.setFocusMode(0, true);
                    } else {
                        SubtitleToolController.trySelect(captionWall, subtitle, true);
                        ClipUtils.reportAction("video_area");
                    }
                }
                // Runs in every mode, so the callback receives the tapped caption's start time
                // even when the tap just cleared focus.
                if (SubtitleToolController.getCallback(captionWall) != null) {
                    ((SubtitleHandleListener) SubtitleToolController.getCallback(captionWall)).onSubtitleSelected(subtitle.startTime);
                    return;
                }
                return;
            case SCALE_HANDLE:
                // don't handle it
                return;
            case LEFT_TOP_HANDLE:
                // Focuses the caption and records a click on the delete button under the subtitle
                // edit page.
                captionWall.focusSubtitle(subtitle);
                Bundle bundle = new Bundle();
                bundle.putString("page", "video_edit_subtitle");
                bundle.putString("btn", "subtitle_delete");
                MediaUtils.reportEvent("click", bundle);
                return;
            case RIGHT_TOP_HANDLE:
                // Selects the caption and records a click on the edit button, reusing the bundle
                // variable with a fresh Bundle.
                captionWall.selectSubtitle(subtitle, true);
                bundle = new Bundle();
                bundle.putString("page", "video_edit_subtitle");
                bundle.putString("btn", "subtitle_edit");
                MediaUtils.reportEvent("click", bundle);
                return;
            default:
                return;
        }
    }
}
