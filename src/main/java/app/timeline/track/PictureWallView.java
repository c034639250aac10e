/*
 * Shows a horizontal row of thumbnails described by a Decoration, using PictureWallAdapter and a
 * linear layout manager. setDecoration swaps the decoration and rebinds every row, and the adapter
 * reads it back through getDecoration.
 */
package app.timeline.track;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.editor.preview.ThumbnailLoader;

import java.util.List;

/**
 * Horizontal recycler view showing the thumbnails of its decoration.
 */
public class PictureWallView extends TrackRecyclerView {
    public static class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * A value of -1 means no load is queued, and otherwise it holds the position the adapter
         * last queued for this holder.
         */
        public int pendingPosition = -1;
        public ImageView image;
        public long start;
        public long end;
        public String subtitle;
        public String title;

        public ImageHolder(View view) {
            super(view);
            this.image = (ImageView) view;
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Spacer view holder making the half-width space at the head and tail of the list.
     */
    static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View spacerView, PictureWallAdapter adapter) {
            super(spacerView);
        }
    }

    public Decoration decoration;

    /**
     * Field initializers run before the constructor body, so setAdapter receives this adapter.
     */
    public RecyclerView.Adapter adapter = new PictureWallAdapter(this);

    public PictureWallView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setDecoration(Decoration decoration) {
        this.decoration = decoration;
        // A null decoration leaves the list empty, because the item count drops to 0.
        adapter.notifyDataSetChanged();
    }

    public static abstract class Decoration {

        /**
         * The size of this list sets the number of thumbnail rows.
         */
        public List<ThumbnailLoader.ThumbnailItem> items;

        public Decoration(List<ThumbnailLoader.ThumbnailItem> items) {
            this.items = items;
        }
    }

    public static Decoration getDecoration(PictureWallView pictureWall) {
        return pictureWall.decoration;
    }
}
