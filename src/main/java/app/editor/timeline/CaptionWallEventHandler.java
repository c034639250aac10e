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
    public void onCaptionAdjust(Object obj, DecorEditor.HandleType type) {
        StaticTextItem subtitle = (StaticTextItem)obj;
        if (subtitle == null) {
            Logger.error("CaptionWall", "the item is null");
            return;
        }
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
            return;
        }
        Logger.debug("CaptionWall", CommonUtils.newBuilder("adjust ").append(subtitle.startTime).append(" target = ").append(type).toString());
        switch (type) {
            case CAPTION:
                return;
            case ROTATE:
                return;
            // Zoom is the only adjustment reported; every other handle type is ignored here.
            case ZOOM:
                CommonUtils.sendBundleEvent("page", "video_edit_subtitle", "btn", "subtitle_zoom", "click");
                return;
            case DELETE:
                return;
            case TEXT_EDITOR:
                return;
            default:
                return;
        }
    }

    @Override
    public void onCaptionMove(Object obj, Object obj2) {
        StaticTextItem staticTextItem = (StaticTextItem)obj;
        StaticTextItem staticTextItem2 = (StaticTextItem)obj2;
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
        }
    }

    @Override
    public void onCaptionAction(Object data, DecorEditor.HandleType type) {
        StaticTextItem subtitle = (StaticTextItem)data;
        // Nothing is handled while focus is disabled, which CaptionWallRender.onInit sets.
        if (!captionWall.focusEnabled) {
            Logger.error("CaptionWall", "the caption wall is not editable!!");
            return;
        }
        // focus mode 0: nothing focused, 1: editing a caption
        switch (type) {
            case CAPTION:
                // Tapping a caption while editing leaves edit mode. With nothing focused, the tap
                // does nothing.
                if (captionWall.focusMode == 1) {
                    captionWall.setFocusMode(0, true);
                    return;
                }
                return;
            case ROTATE:
                // Acts as a toggle. Tapping the caption being edited drops focus, while any other
                // caption is selected and reported as video_area.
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
                // The callback gets the caption's start time whichever branch ran, even for a
                // focusMode other than 0 or 1.
                if (SubtitleToolController.getCallback(captionWall) != null) {
                    ((SubtitleHandleListener) SubtitleToolController.getCallback(captionWall)).onSubtitleSelected(subtitle.startTime);
                    return;
                }
                return;
            case ZOOM:
                // don't handle it
                return;
            case DELETE:
                // Focuses the caption and reports a subtitle_delete click.
                captionWall.focusSubtitle(subtitle);
                Bundle bundle = new Bundle();
                bundle.putString("page", "video_edit_subtitle");
                bundle.putString("btn", "subtitle_delete");
                MediaUtils.reportEvent("click", bundle);
                return;
            case TEXT_EDITOR:
                // Selects the caption and reports a subtitle_edit click in a fresh bundle.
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
