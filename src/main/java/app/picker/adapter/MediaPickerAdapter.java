/*
 * Binds a list of media items into a picker grid and owns the selection state that every row
 * reads. Each item's mediaType picks the row: 1 gives image rows, 2 gives video rows, and any
 * other value gives a generic video row. Each row holder gets a handler that reads or changes the
 * shared selectedItems list. A tap in a holder goes through the static toggle. It checks the cap
 * and the validator, edits the list and redraws all rows so the displayed order numbers stay
 * current.
 */
package app.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.picker.adapter.holder.GenericVideoViewHolder;
import app.picker.adapter.holder.ImageViewHolder;
import app.picker.adapter.holder.VideoViewHolder;
import media.model.MediaItem;
import app.media.codec.FrameSize;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;

/**
 * Generic media picker adapter.
 *
 * Handles both video and image items with kind-aware click callbacks.
 * Selection count is capped by [maxSelectCount] and validated via
 * [SelectionValidator] before any toggle is committed.
 */
public class MediaPickerAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public ArrayList<MediaItem> items;
    /**
     * Selected items in the order they were picked. It stays null until the first toggle creates
     * it, and a row's badge number is its position here plus one.
     */
    public ArrayList<MediaItem> selectedItems;
    public FrameSize sizeConfig;
    /**
     * Asked by toggle about every change the cap does not refuse, so it has to be assigned before
     * the first tap.
     */
    public SelectionValidator selectionValidator;
    /**
     * The value -1 means no cap; any other value limits how many items can be added, though
     * removals are never blocked by it.
     */
    public int maxSelectCount;
    /**
     * When true, generic and video rows hide their selection badge; image rows ignore this flag.
     */
    public boolean hideSelectIndicator;

    /** Interface for validating selection. */
    public interface SelectionValidator {
        /**
         * Return true to let the add or removal go ahead; false leaves the selection unchanged.
         */
        boolean validate(ArrayList<MediaItem> selected, MediaItem candidate, boolean isAdding);
    }

    /** Interface for selection click callbacks. */
    public interface SelectionHandler {
        /**
         * toggle reports whether the selection changed; getSelectionIndex gives the 0-based pick
         * order, or -1 if the item is not selected.
         */
        boolean toggle(MediaItem item);
        int getSelectionIndex(MediaItem item);
    }

    public MediaPickerAdapter(Context ctx, ArrayList<MediaItem> data,
                              FrameSize sizeConfig,
                              boolean hideSelect, int maxSelect) {
        inflater = LayoutInflater.from(ctx);
        items = data;
        this.sizeConfig = sizeConfig;
        hideSelectIndicator = hideSelect;
        maxSelectCount = maxSelect;
    }

    @Override
    public int getItemViewType(int position) {
        // The media type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // branch on the same values.
        return items.get(position).mediaType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.vids_media_picker_image_item, parent, false);
            return new ImageViewHolder(itemView, sizeConfig, new ImageItemCallback(this));
        } else if (viewType == 2) {
            itemView = inflater.inflate(R.layout.vids_media_picker_video_item, parent, false);
            return new VideoViewHolder(itemView, sizeConfig, new VideoItemCallback(this));
        }
        // Any other type, including 0, reuses the video layout with the generic holder.
        itemView = inflater.inflate(R.layout.vids_media_picker_video_item, parent, false);
        return new GenericVideoViewHolder(itemView, sizeConfig, new FallbackItemCallback(this));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These branches must mirror onCreateViewHolder's, because each one casts the holder to
        // the class created for that type.
        int viewType = items.get(position).mediaType;
        boolean selected = false;
        // Type 0 and unknown types load a Drawable with the video placeholder. Types 1 and 2 request
        // a Bitmap with the image placeholder.
        if (viewType != 1 && viewType != 2) {
            GenericVideoViewHolder videoHolder = (GenericVideoViewHolder) holder;
            MediaItem item = items.get(position);
            videoHolder.item = item;
            RequestBuilder<Drawable> request = Glide.with(videoHolder.itemView.getContext()).load(item.path);
            request.centerCrop();
            request.placeholder(R.drawable.vids_local_video_placeholder);
            request.error(R.drawable.vids_local_video_placeholder);
            request.into(videoHolder.thumbView);
            videoHolder.durationView.setText(VideoUtils.formatDuration(item.duration));
            videoHolder.nameView.setText(item.getDisplayName());
            if (hideSelectIndicator) {
                videoHolder.selectView.setVisibility(View.GONE);
            } else {
                videoHolder.selectView.setVisibility(View.VISIBLE);
                // indexOf is 0-based, so with three items picked the second one shows "2". A
                // result of -1 leaves the badge empty and not selected.
                int index = videoHolder.selectionHandler.getSelectionIndex(item);
                if (index != -1) {
                    selected = true;
                }
                if (selected) {
                    videoHolder.selectView.setText(String.valueOf(index + 1));
                } else {
                    videoHolder.selectView.setText("");
                }
                videoHolder.selectView.setSelected(selected);
            }
        } else if (viewType == 1) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            MediaItem item = items.get(position);
            imageHolder.item = item;
            RequestBuilder<Bitmap> request = Glide.with(imageHolder.itemView.getContext()).asBitmap();
            request.load(item.path);
            request.centerCrop();
            request.placeholder(R.drawable.vids_picker_image_placeholder);
            request.error(R.drawable.vids_picker_image_placeholder);
            request.into(imageHolder.thumbView);
            // Image rows always show the badge, whatever hideSelectIndicator says.
            int index = imageHolder.selectionHandler.getSelectionIndex(item);
            if (index != -1) {
                selected = true;
            }
            if (selected) {
                imageHolder.selectView.setText(String.valueOf(index + 1));
            } else {
                imageHolder.selectView.setText("");
            }
            imageHolder.selectView.setSelected(selected);
        } else if (viewType == 2) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            MediaItem item = items.get(position);
            videoHolder.item = item;
            RequestBuilder<Bitmap> request = Glide.with(videoHolder.itemView.getContext()).asBitmap();
            request.load(item.path);
            request.centerCrop();
            request.placeholder(R.drawable.vids_picker_image_placeholder);
            request.error(R.drawable.vids_picker_image_placeholder);
            request.into(videoHolder.thumbView);
            // A type-2 item that does not report itself as a video keeps its row but hides the
            // duration label.
            if (item.isVideo()) {
                videoHolder.durationView.setText(VideoUtils.formatDuration(item.duration));
                videoHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                videoHolder.durationView.setVisibility(View.GONE);
            }
            videoHolder.nameView.setText(item.getDisplayName());
            if (hideSelectIndicator) {
                videoHolder.selectView.setVisibility(View.GONE);
            } else {
                videoHolder.selectView.setVisibility(View.VISIBLE);
                int index = videoHolder.selectionHandler.getSelectionIndex(item);
                if (index != -1) {
                    selected = true;
                }
                if (selected) {
                    videoHolder.selectView.setText(String.valueOf(index + 1));
                } else {
                    videoHolder.selectView.setText("");
                }
                videoHolder.selectView.setSelected(selected);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Toggle selection for the given item. Returns true if the item was selected or deselected. */
    public static boolean toggle(MediaPickerAdapter adapter, MediaItem item) {
        // Created lazily; until then the handlers see null and report -1 for every item.
        if (null == adapter.selectedItems) adapter.selectedItems = new ArrayList<>();
        boolean checked = adapter.selectedItems.contains(item);
        boolean proceed;
        // Once the cap is reached, the validator is not consulted and adding is refused.
        if (!checked && adapter.maxSelectCount != -1 && adapter.selectedItems.size() >= adapter.maxSelectCount) {
            proceed = false;
        } else {
            // The validator gets the live list, the candidate, and true when the item is not yet
            // selected, meaning an add.
            proceed = adapter.selectionValidator.validate(adapter.selectedItems, item, !checked);
        }
        if (proceed){
            if (checked) adapter.selectedItems.remove(item);
            else adapter.selectedItems.add(item);
            // Every row is refreshed, not just this one, because a removal shifts the numbers of
            // later picks: removing the first of three turns badge 3 into 2.
            adapter.notifyDataSetChanged();
            return true;
        }
        // False means the cap or the validator refused and nothing changed.
        return false;
    }
}
