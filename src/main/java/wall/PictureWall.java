package wall;

import android.content.Context;
import android.os.Bundle;

import app.media.bytes.MediaUtils;
import app.video.merge.picture.PictureEditCallback;
import app.video.merge.picture.PictureToolView;
import decor.overlay.DecorItem;
import decor.overlay.TextBitmapEditor;
import decor.overlay.TextBitmapItem;
import model.PictureInfo;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.List;

/**
 * Picture wall that shows the pictures over the video.
 * Keeps the selected picture, the current mode and whether the pictures can be edited.
 */
public class PictureWall {

    // use TextBitmapEditor to draw pictures
    public TextBitmapEditor wallView;

    // current selected picture
    public TextBitmapItem selectedItem;

    // current picture wall mode
    public int mode = MODE_NONE;

    // whether the pictures can be selected and edited
    public boolean editable = true;

    /**
     * setMode always clears selectedItem for MODE_NONE. MODE_PICTURE_SELECTED is entered through
     * trySelect, which sets selectedItem first.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PICTURE_SELECTED = 1; // one picture is selected

    // listener
    public Listener listener;

    public PictureWall(Context context) {
        // initialize the picture wall
        TextBitmapEditor wallView = new TextBitmapEditor(context);
        // The listener holds this wall, so clicks and adjusts on the view are checked against its
        // mode and editable flag.
        PictureWallClickListener listener = new PictureWallClickListener(this);
        wallView.setListener(listener);

        // top-left close icons
        int leftPictures = R.drawable.vids_focused_decor_handle_close;
        int rightPictures = R.drawable.vids_focused_decor_handle_close_pressed;
        wallView.setLeftTopIcons(leftPictures, rightPictures);
        // top-right time edit icons
        leftPictures = R.drawable.vids_focused_decor_handle_time_edit;
        rightPictures = R.drawable.vids_focused_decor_handle_time_edit_pressed;
        wallView.setRightTopIcons(leftPictures, rightPictures);
        // scale icons
        leftPictures = R.drawable.vids_focused_decor_handle_scale;
        rightPictures = R.drawable.vids_focused_decor_handle_scale_pressed;
        wallView.setScaleIcons(leftPictures, rightPictures);

        this.wallView = wallView;
    }

    // add a picture
    public void addPicture(long id, String path) {

        TextBitmapItem item = new TextBitmapItem(this.wallView.getViewWidth() / 2f, this.wallView.getViewHeight() / 2f,
                this.wallView.getViewWidth(),
                this.wallView.getViewHeight());

        // The item's startTime carries the picture id. deletePicture reads it back as the id for
        // findItem and removeById.
        item.startTime = id;

        item.setText(path);
        // scale the item down to fit the view
        float wf = this.wallView.getViewWidth() * 0.8f / item.width;
        float hf = this.wallView.getViewHeight() * 0.8f / item.height;
        float factor = Math.min(wf, hf);
        // Cap the scale at 0.8.
        factor = Math.min(factor, 0.8f);
        item.scaleWithMinSize(factor, true);

        wallView.items.add(item);
        wallView.view.invalidate();

        // select current picture
        wallView.setSelected(item);
    }

    // controls whether the picture wall is editable.
    public void setEditable(boolean editable) {
        // when the wall is disabled, reset the current state and deselect
        if (!editable) {
            // This must run while editable is still true, because resetSelection does nothing on a
            // non-editable wall.
            resetSelection(false);
        }
        wallView.view.setFocusHandleTouchEvent(editable);
        this.editable = editable;

        // controls whether to display the handles.
        this.setHandleVisible(editable);
    }

    /** Resets the current selection. */
    public void resetSelection(boolean fireEvent) {
        // A non-editable wall keeps its mode and selection.
        if (!editable) {
            return;
        }
        setMode(MODE_NONE, fireEvent);
    }

    /** Shows the picture with the given id. */
    public void selectItem(long id) {
        // This only makes the item visible. Selection and mode stay unchanged, and an unknown id
        // does nothing.
        DecorItem item = wallView.findItem(id);
        if (item == null) {
            return;
        }
        item.setVisible(true);
        wallView.view.invalidate();
    }

    // adds a picture restored from the saved picture info.
    public void restorePicture(PictureInfo info) {

        if (info == null) {
            return;
        }
        // Saved values are fractions of the view. Example: view width 1000, info.width 0.3 and
        // aspectRatio 1.5 give a 300x200 inner size, and padding 10 makes the item 320x220.
        TextBitmapItem item = new TextBitmapItem(info.centerX * wallView.getViewWidth(),
                info.centerY * wallView.getViewHeight(),
                wallView.getViewWidth(), wallView.getViewHeight());
        item.startTime = info.id;
        item.setText(info.path);
        // Restore position and size from the saved relative values.
        item.centerX = info.centerX * wallView.getViewWidth();
        item.centerY = info.centerY * wallView.getViewHeight();

        float wf = this.wallView.getViewWidth() * info.width;
        float hf = wf / info.aspectRatio;
        item.width = wf + item.padding * 2;
        item.height = hf + item.padding * 2;

        item.rotation = info.rotate;
        this.wallView.items.add(item);
        this.wallView.view.invalidate();

        // select current picture
        wallView.setSelected(item);
    }

    // copies the position, size, rotation and path of the picture with the given id into the info.
    public void fillPictureInfo(long id, PictureInfo info) {
        if (info == null) {
            return;
        }

        TextBitmapItem item = (TextBitmapItem) wallView.findItem(id);

        if (item == null) {
            return;
        }
        info.id = id;
        int w = wallView.getViewWidth();
        int h = wallView.getViewHeight();

        // Center and width are stored as fractions of the current view size, in the form
        // restorePicture reads back. An unknown id leaves info untouched.
        info.centerX = item.centerX / w;
        info.centerY = item.centerY / h;
        info.width = item.getInnerWidth() / w;
        info.aspectRatio = item.getInnerWidth() / item.getInnerHeight();
        info.rotate = item.rotation;

        info.path = item.text;
    }

    //Selects a picture by its ID. Returns true if the picture is selected successfully, otherwise false.
    public boolean selectById(long id, boolean fireEvent) {
        TextBitmapItem item = (TextBitmapItem) wallView.findItem(id);
        // An unknown id yields null, which trySelect rejects, so this returns false.
        boolean selected = trySelect(item, fireEvent);
        return selected;
    }

    //Hides a picture by its ID.
    public void deselectItem(long id) {
        DecorItem item = wallView.findItem(id);
        if (item == null) {
            return;
        }
        item.setVisible(false);
        wallView.view.invalidate();
    }

    //Deletes a picture from the project.
    public void deletePicture(TextBitmapItem item) {
        if (item == null) {
            return;
        }
        long id = item.startTime;
        TextBitmapItem current = (TextBitmapItem) wallView.findItem(id);
        // Selection is cleared before removal so selectedItem does not keep pointing at the
        // removed item.
        if (current == this.selectedItem) {
            // reset the selection
            resetSelection(true);
        }
        // remove the item
        wallView.removeById(id);

        if (this.listener != null) {
            PictureWall.Listener listener = this.listener;
            PictureEditCallback callback = (PictureEditCallback) listener;
            // The segment with the same id leaves the track bar, and the bar is made active again.
            PictureToolView.getMultiTrackBar(callback.presenter).removePiece(id);
            PictureToolView.getMultiTrackBar(callback.presenter).updateSelection(false);
            Bundle args = new Bundle();
            args.putString("page", "merge_function_picture_page");
            args.putString("btn", "picture_delete");
            MediaUtils.reportEvent("click", args);
        }
    }

    /** Selects a picture and sets the picture wall to the selection mode. */
    public final boolean trySelect(TextBitmapItem item, boolean fireEvent) {
        // When the wall is not editable or the item is null, this returns false and leaves the
        // selection untouched.
        if (editable && item != null) {
            this.selectedItem = item;
            this.wallView.setSelected(item);
            // enter the selection mode
            setMode(MODE_PICTURE_SELECTED, fireEvent);
            return true;
        }
        return false;
    }

    /** Controls whether the handles are shown. */
    public void setHandleVisible(boolean visible) {
        wallView.view.setShowHandle(visible);
        wallView.view.invalidate();
    }

    public final void setMode(int mode, boolean fireEvent) {
        // MODE_NONE clears both selectedItem and the view's selection.
        if (mode == MODE_NONE) {
            this.selectedItem = null;
            this.wallView.setSelected(null);
            wallView.view.invalidate();
            // deselect
        } else if (mode == MODE_PICTURE_SELECTED) {
            DecorItem selected = this.selectedItem;
            if (selected != null) {
                long id = selected.startTime;
            }
        }
        this.mode = mode;
    }

    public static boolean selectPicture(PictureWall wall, TextBitmapItem item, boolean fireEvent) {
        return wall.trySelect(item, fireEvent);
    }

    /** Passes the given picture ids to the wall view. */
    public void setPictureIds(List<Long> ids) {
        if (ids == null) {
            return;
        }
        wallView.updateSelection(ids);
    }

    public interface Listener {};
}
