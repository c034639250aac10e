/*
 * Routes DecorEditor handle events to the PictureWall it is built with. When the wall is not
 * editable, each event is only logged. onHandleStart branches on the handle's ordinal: it clears a
 * selection, toggles or switches a selection and notifies the callback, deletes a picture, or
 * opens the presenter's duration dialog. onHandleEnd reports an adjust event through the callback.
 * The wall's listener must be a PictureEditCallback for these casts to succeed.
 */
package wall;

import android.os.Bundle;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.util.Logger;
import app.video.merge.picture.PictureEditCallback;
import decor.overlay.DecorEditor;
import decor.overlay.TextBitmapItem;

/**
 * Handles the click, adjust and move events of the items on the picture wall.
 */
public class PictureWallClickListener implements DecorEditor.Listener {

    /**
     * Every handler reads this wall's editable flag, mode, selectedItem and listener.
     */
    public final PictureWall pictureWall;

    public PictureWallClickListener(PictureWall pictureWall) {
        this.pictureWall = pictureWall;
    }

    @Override
    public void onHandleStart(Object item, DecorEditor.HandleType target) {

        String logTag = "PictureWall";
        // A null item is logged and dropped before any cast to TextBitmapItem.
        if (item == null) {
            Logger.error(logTag, "the item is null");
            return;
        }

        // On a wall that is not editable, no selection, deletion or dialog follows a handle start.
        if (this.pictureWall.editable) {
            Logger.debug(logTag, CommonUtils.builder("clicked ")
                    .append(((TextBitmapItem) item).startTime)
                    .append(" target = ")
                    .append(target)
                    .toString());
        } else {
            Logger.error(logTag, "the picture wall is not editable!!");
            return;
        }

        // the handle types are told apart by their position in DecorEditor.HandleType
        switch (target.ordinal()) {
            case 0:
                // cancel the current selection
                if (this.pictureWall.mode == PictureWall.MODE_PICTURE_SELECTED) {
                    this.pictureWall.resetSelection(true);
                }
                return;
            case 1: {
                // select the clicked picture
                if (this.pictureWall.mode == PictureWall.MODE_NONE) {
                    PictureWall.selectPicture(this.pictureWall, (TextBitmapItem) item, true);
                } else if (this.pictureWall.mode == PictureWall.MODE_PICTURE_SELECTED) {
                    if (item == this.pictureWall.selectedItem) {
                        // the clicked picture is already selected: cancel the selection
                        this.pictureWall.resetSelection(true);
                    } else {
                        PictureWall.selectPicture(this.pictureWall, (TextBitmapItem) item, true);
                    }
                }
                // The callback gets the picture id even when the click has just cleared the
                // selection.
                PictureWall.Listener listener = this.pictureWall.listener;
                if (listener != null) {
                    PictureEditCallback callback = (PictureEditCallback) listener;
                    callback.onPictureSelected(((TextBitmapItem) item).startTime);
                }
                return;
            }
            case 3:
                // delete the picture
                this.pictureWall.deletePicture((TextBitmapItem) item);
                return;
            case 4: {
                // edit picture duration
                PictureWall.Listener listener = this.pictureWall.listener;
                // Without a listener, a click on this handle does nothing: no dialog opens and no
                // event is reported.
                if (listener != null) {
                    PictureEditCallback callback = (PictureEditCallback) listener;
                    callback.presenter.showClipDialog(((TextBitmapItem) item).startTime);
                    Bundle args = new Bundle();
                    args.putString("page", "merge_function_picture_page");
                    args.putString("btn", "picture_edit");
                    MediaUtils.reportEvent("click", args);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onHandleEnd(Object item, DecorEditor.HandleType target) {
        String logTag = "PictureWall";
        if (item == null) {
            Logger.error(logTag, "the item is null");
            return;
        }
        if (this.pictureWall.editable) {
            Logger.debug(logTag, CommonUtils.builder("adjust ")
                    .append(((TextBitmapItem) item).startTime)
                    .append(" target = ")
                    .append(target)
                    .toString());
        } else {
            Logger.error(logTag, "the picture wall is not editable!!");
            return;
        }
        // onAdjust runs for every handle type once an editable wall finishes a handle gesture.
        PictureWall.Listener listener = this.pictureWall.listener;
        if (listener != null) {
            PictureEditCallback callback = (PictureEditCallback) listener;
            callback.onAdjust();
        }
    }

    @Override
    public void onItemReplaced(Object fromItem, Object toItem) {
        String logTag = "PictureWall";
        // Only a wall that is not editable logs here; an editable wall ignores replacements.
        if (!this.pictureWall.editable) {
            Logger.error(logTag, "the picture wall is not editable!!");
        }
    }
}
