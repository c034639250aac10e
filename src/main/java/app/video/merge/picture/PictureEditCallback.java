package app.video.merge.picture;

import app.media.text.CommonUtils;
import wall.PictureWall;

/**
 * Picture wall listener of the picture tool view.
 * Reports an event when a picture is adjusted.
 */
public class PictureEditCallback implements PictureWall.Listener {

    public final PictureToolView presenter;

    public PictureEditCallback(PictureToolView presenter) {
        this.presenter = presenter;
    }

    /**
     * pictureId is the clicked item's startTime, which the wall uses as the picture id.
     */
    public void onPictureSelected(long pictureId) {
        // nothing to do when a picture is selected
    }

    /**
     * Reports one click event for each adjust on an editable wall.
     */
    public void onAdjust() {
        CommonUtils.reportEvent("page", "merge_function_picture_page", "btn", "adjust_size", "click");
    }
}
