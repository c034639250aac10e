/*
 * On init, clears the caption wall, adds each timeline overlay as a hidden caption and turns
 * editing off. On each progress update while enabled, overlays whose time range holds the position
 * are made visible and all others are passed to deselectSubtitle by id.
 */
package app.merge.caption.render;

import app.editor.project.Timeline;
import app.editor.timeline.SubtitleToolController;
import app.merge.caption.model.CaptionInfo;
import app.merge.render.BaseRender;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;
import decor.overlay.DecorEditor;
import decor.overlay.DecorItem;

/**
 * Puts the timeline's captions on the caption wall and shows or hides them by the playback position.
 *
 */
public class CaptionWallRender extends BaseRender {
    public SubtitleToolController captionWall;

    public CaptionWallRender(MergeMediaPlayer player) {
        super(player);
        captionWall = player.getCaptionWall();
    }

    @Override
    public void onInit(Timeline timeline) {
        DecorEditor decorEditor = captionWall.handleView;
        // Clearing first keeps a second init from stacking duplicate items on the wall.
        decorEditor.items.clear();
        decorEditor.setSelected(null);
        decorEditor.view.invalidate();
        for (CaptionInfo captionInfo : timeline.overlays) {
            captionWall.addSubtitle(captionInfo);
            DecorEditor editor = captionWall.handleView;
            DecorItem item = editor.findItem(captionInfo.id);
            // Captions for which addSubtitle created no item are skipped.
            if (item != null) {
                item.setVisible(false);
                editor.view.invalidate();
            }
        }
        captionWall.setFocusEnabled(false);
    }

    @Override
    public void onProgressUpdate(Timeline timeline, long pos) {
        if (!enabled || timeline == null || timeline.overlays.isEmpty()) return;
        final int progress = (int)pos;
        for (CaptionInfo captionInfo : timeline.overlays) {
            // Both ends are inclusive: a caption from 1000 to 3000 shows at 1000 and at 3000, and
            // at 3001 goes to deselectSubtitle.
            if (progress >= captionInfo.startTime && progress <= captionInfo.endTime) {
                DecorEditor editor = captionWall.handleView;
                DecorItem item = editor.findItem(captionInfo.id);
                if (item != null) {
                    item.setVisible(true);
                    editor.view.invalidate();
                }
            }
            else captionWall.deselectSubtitle(captionInfo.id);
        }
    }
}
