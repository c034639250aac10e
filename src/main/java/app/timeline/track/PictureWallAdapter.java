/*
 * Lists one thumbnail per decoration item between a head and a tail spacer, so the item count is
 * items + 2, or 0 without a decoration. Binding copies a ThumbnailItem into the ImageHolder and
 * queues a message on the thumbnail loader's handler, using the adapter position as the what and
 * the holder as the object.
 */
package app.timeline.track;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.editor.preview.ThumbnailDecoration;
import app.editor.preview.ThumbnailLoader;
import app.editor.preview.ThumbnailTimelineView;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.List;

public class PictureWallAdapter extends RecyclerView.Adapter {

    public final PictureWallView pictureWall;

    public PictureWallAdapter(PictureWallView pictureWall) {
        this.pictureWall = pictureWall;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Logger.debug("PictureWallRecyclerView", "viewType:" + viewType);
        int width = this.pictureWall.getWidth();
        RecyclerView.ViewHolder holder;
        // Spacers are half the wall's width at creation time, so 1080 px gives 540 px each. A wall
        // that has not been laid out yet gives zero-width spacers.
        if (viewType == 1) {
            View spacerView = new View(viewGroup.getContext());
            spacerView.setLayoutParams(new RecyclerView.LayoutParams(width / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new PictureWallView.SpacerHolder(spacerView, null);
        } else {
            // The dimension width is only a starting size, because binding replaces it with the
            // item's duration.
            ImageView imageView = new ImageView(this.pictureWall.getContext());
            int thumbWidth = this.pictureWall.getContext().getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width);
            int thumbHeight = this.pictureWall.getContext().getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight));
            imageView.setImageResource(R.drawable.vids_local_video_placeholder);
            holder = new PictureWallView.ImageHolder(imageView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean spacer = PictureWallView.getDecoration(pictureWall) == null || position == 0 || position == getItemCount() - 1;
        if (!spacer && holder instanceof PictureWallView.ImageHolder && PictureWallView.getDecoration(pictureWall) != null) {
            PictureWallView.Decoration decoration = PictureWallView.getDecoration(pictureWall);
            PictureWallView.ImageHolder imageHolder = (PictureWallView.ImageHolder) holder;
            // The decoration must be a ThumbnailDecoration, or this cast throws.
            ThumbnailDecoration thumbnailDecoration = (ThumbnailDecoration) decoration;
            // the first position is the head spacer
            int index = position - 1;
            // The bound is checked against items2, while the item count comes from items. A
            // position past items2 keeps the holder's earlier values but still queues a load.
            List thumbnails = thumbnailDecoration.items2;
            if (thumbnails != null && index < thumbnails.size()) {
                ThumbnailLoader.ThumbnailItem item = (ThumbnailLoader.ThumbnailItem) thumbnailDecoration.items2.get(index);
                imageHolder.start = item.clipId;
                imageHolder.subtitle = item.type;
                imageHolder.title = item.path;
                imageHolder.end = item.startTime;
                ViewGroup.LayoutParams layoutParams = imageHolder.image.getLayoutParams();
                // Each thumbnail's pixel width comes from its item's duration field.
                layoutParams.width = item.duration;
                imageHolder.image.setLayoutParams(layoutParams);
            }
            if (ThumbnailTimelineView.getLoader(thumbnailDecoration.owner) != null) {
                ThumbnailLoader loader = ThumbnailTimelineView.getLoader(thumbnailDecoration.owner);
                Handler loaderHandler = loader.handler;
                if (loaderHandler != null) {
                    // drop the request of the position this holder was bound to before
                    loaderHandler.removeMessages(imageHolder.pendingPosition);
                    imageHolder.pendingPosition = position;
                    loader.handler.removeMessages(position);
                    loader.handler.obtainMessage(position, imageHolder).sendToTarget();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Eight items give 10 rows, with rows 0 and 9 as spacers and rows 1-8 mapping to indexes
        // 0-7. Null items give just the two spacers.
        int dataCount = 0;
        if (PictureWallView.getDecoration(pictureWall) == null) {
            return 0;
        }

        if (PictureWallView.getDecoration(pictureWall).items != null) {
            dataCount = PictureWallView.getDecoration(pictureWall).items.size();
        }

        return dataCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Type 1 is a spacer and type 2 is a thumbnail, matching the spacer test in
        // onBindViewHolder.
        if (PictureWallView.getDecoration(pictureWall) == null || position == 0 || position == getItemCount() - 1) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }
}
