package controller;

import app.editor.project.Timeline;
import app.merge.render.BaseRender;
import decor.overlay.DecorEditor;
import model.PictureInfo;
import wall.PictureWall;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.List;

/**
 * Keeps the picture wall in step with the player.
 * While enabled, only the pictures whose time range contains the current position are shown.
 */
public class PictureWallPlaybackController extends BaseRender {

    public PictureWall pictureWall;

    public PictureWallPlaybackController(MergeMediaPlayer player) {
        super(player);
        this.pictureWall = player.getPictureWall();
    }

    @Override
    public void onInit(Timeline timeline) {

        // Clear the wall, then add the timeline's pictures hidden.
        DecorEditor wallView = pictureWall.wallView;
        // Clearing first keeps repeated onInit calls from adding each picture twice, since
        // restorePicture appends to items.
        wallView.items.clear();
        wallView.setSelected(null);
        wallView.view.invalidate();
        // Each picture is restored and then hidden, so nothing shows until the first progress
        // update picks the ones in range.
        for (PictureInfo info : timeline.stickers) {
            pictureWall.restorePicture(info);
            pictureWall.deselectItem(info.id);
        }

        // Hide the handles.
        pictureWall.setHandleVisible(false);
    }

    @Override
    public void onProgressUpdate(Timeline timeline, long progress) {
        if (!enabled) {
            return;
        }
        if (timeline == null) {
            return;
        }
        boolean hasPictures = !timeline.stickers.isEmpty();
        // Determine whether to show each item based on the current time.
        int currentTime = (int) progress;
        if (hasPictures) {
            List<PictureInfo> stickers = timeline.stickers;
            if (stickers != null) {
                for (PictureInfo sticker : stickers) {

                    // Both ends are inclusive: a range of 1000 to 3000 shows at 1000 and at 3000.
                    // selectItem only makes the item visible and leaves the wall's selection
                    // alone.
                    if (currentTime >= sticker.startTime && currentTime <= sticker.endTime) {
                        pictureWall.selectItem(sticker.id);
                    } else {
                        pictureWall.deselectItem(sticker.id);
                    }
                }
            }
        }
    }
}
