/*
 * Backs the clip list of the merge screen: one MediaItemHolder per Clip in items, followed by an
 * add tile while showAddItem is set. Clip tiles show a thumbnail frame, a selection mark driven by
 * selectedId, a type icon and a duration. Tapping a tile selects the clip in the activity, and the
 * delete button asks for confirmation before removing it. The add tile opens a multi-select media
 * picker filtered by checkStorageSpace, whose results go to the listener. MergeItemTouchCallback
 * calls canDragItem, swapItems, onDragStarted and openItem to reorder clips, and each user action
 * reports a click event.
 */
package app.merge.function;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.export.MergeFileListListener;
import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;
import app.picker.MediaPickerBuilder;
import app.util.Logger;
import app.util.SignatureKey;
import app.util.VideoUtils;
import media.model.MediaItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeVideoAdapter extends RecyclerView.Adapter implements FunctionMarker {

    public Context context;
    /**
     * Held by reference, not copied; swapItems reorders this list in place, so the caller sees the
     * new clip order.
     */
    public List<Clip> items;
    /**
     * Declared as MergeListener, but every use casts it to MergeFileListListener, so a listener
     * set here must be of that type; while it is null the activity callbacks are skipped.
     */
    public MergeListener listener;
    /**
     * clipId of the clip drawn as selected; bindItem compares each clip against it, and so does
     * the delete confirmation.
     */
    public long selectedId;
    public boolean showAddItem = true;

    public interface MergeListener {
        void onPlaybackStop();

        void onFilesAdded(ArrayList<MediaItem> items);
    }

    public MergeVideoAdapter(Context context, List<Clip> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The add tile takes one extra slot after the last clip; for example, 3 clips with
        // showAddItem give 4 items.
        return items.size() + (showAddItem ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the add tile at index items.size(); every other position is a clip tile
        // of type 2.
        return showAddItem && position == items.size() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return new AddItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vids_mege_video_and_image_add_item_layout, viewGroup, false));
        }
        return new MediaItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vids_mege_video_and_image_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 2) {
            MediaItemHolder holder = (MediaItemHolder) viewHolder;
            holder.bindItem(holder, items.get(position));
        }
    }

    public void openItem(int toPosition) {
        if (toPosition == -1) {
            return;
        }
        // Positions past the clip list, such as the add tile, are ignored.
        if (toPosition >= 0 && toPosition < items.size() && listener != null) {
            MergeVideoAndImageActivity.onClipMoved(((MergeFileListListener) listener).activity, items.get(toPosition));
        }
    }

    /**
     * Only real clips that are not edge clips may be dragged; the add tile's position already
     * fails the range check.
     */
    public boolean canDragItem(int position) {
        return position >= 0 && position < items.size() && getItemViewType(position) != 1 && !items.get(position).isEdgeClip();
    }

    /**
     * -1 is RecyclerView.NO_POSITION; otherwise playback is stopped and an item_drag click is
     * logged.
     */
    public void onDragStarted(int position) {
        if (position == -1) {
            return;
        }
        if (listener != null) {
            ((MergeFileListListener) listener).onPlaybackStop();
        }
        Bundle bundle = new Bundle();
        bundle.putString("page", "merge_video_image");
        bundle.putString("btn", "item_drag");
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Returns whether the move was applied, which ItemTouchHelper treats as a completed move. Both
     * positions must index real clips. Dropping onto an edge clip is refused, and canDragItem
     * already stops edge clips being picked up, so edge clips stay in place.
     */
    public boolean swapItems(int from, int to) {
        if (from == -1 || to == -1) {
            return false;
        }
        if (from >= 0 && from < items.size() && to >= 0 && to < items.size()) {
            if (getItemViewType(from) == 1) {
                return false;
            }
            if (items.get(to).isEdgeClip()) {
                return false;
            }
            // Swaps the two entries in the shared list, then tells RecyclerView to animate the
            // holder from from to to.
            Collections.swap(items, from, to);
            notifyItemMoved(from, to);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the selection would not fit, after showing a toast that says why. It
     * returns false without checking when isLong is false or mediaItems is null. The estimate adds
     * the sizes of current, every existing clip source and every picked item path, plus a fixed
     * margin.
     */
    public boolean checkStorageSpace(List<MediaItem> mediaItems, MediaItem current, boolean isLong) {
        if (!isLong) {
            return false;
        }
        if (mediaItems == null) {
            return false;
        }
        // File.length() yields 0 for a missing file, so paths that cannot be read add nothing.
        long requiredSize = new File(current.path).length();
        for (Clip clip : items) {
            if (!TextUtils.isEmpty(clip.source)) {
                File file = new File(clip.source);
                requiredSize += file.length();
            }
        }
        for (MediaItem item : mediaItems) {
            if (!TextUtils.isEmpty(item.path)) {
                File file = new File(item.path);
                requiredSize += file.length();
            }
        }
        // Add 20 MiB on top of the source sizes
        requiredSize += 20 * 1024 * 1024;
        // For example, three 100 MiB files plus the margin give 320 MiB, logged as 327680 KB.
        Logger.debug("MergeVideoAndImageAdapter",
                new StringBuilder("select merge video and size (KB):").append(requiredSize / 1024).toString());

        boolean isNoEnoughSpace = false;
        // An estimate of exactly 0xffffffff bytes still goes on to the free-space check.
        if (requiredSize > 0xffffffffL) { // > 4G
            isNoEnoughSpace = true;
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_cut_video_max_file_size_tip);
        } else {
            long totalSize = VideoUtils.getTotalStorageSize();
            long freeSize = VideoUtils.getFreeStorageSize();
            // A total size of zero is treated as unreadable storage and also blocks the selection.
            if (totalSize == 0 || freeSize < requiredSize) {
                isNoEnoughSpace = true;
                MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_cut_video_no_space);
            }
        }
        return isNoEnoughSpace;
    }

    public void setSelectedId(long clipId) {
        selectedId = clipId;
        // Rebinds every item, so the old and new selection marks both update.
        notifyDataSetChanged();
    }

    /**
     * Trailing tile that opens the media picker to add more clips.
     */
    class AddItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View addIcon;

        public AddItemHolder(View itemView) {
            super(itemView);
            addIcon = itemView.findViewById(R.id.merge_media_add_icon);
            addIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                ((MergeFileListListener) listener).onPlaybackStop();
            }
            MediaPickerBuilder builder = new MediaPickerBuilder(context);
            builder.dataType = 2;
            builder.setFunction(2);
            // Counts only non-edge clips, so the picker asks for enough to reach two in total: no
            // clips give minCount 2, and one or more give 1.
            int actualSelectCount = 0;
            for (Clip clip : items) {
                if (!clip.isEdgeClip()) {
                    actualSelectCount++;
                }
            }
            builder.minCount = Math.max(2 - actualSelectCount, 1);
            builder.setMultiSelect(true);
            builder.selectionFilter = MergeVideoAdapter.this::checkStorageSpace;
            // Picked items go only to the activity's listener; the adapter's own list is not
            // changed here.
            builder.listener = results -> {
                if (listener != null) {
                    ((MergeFileListListener) listener).onFilesAdded(results);
                }
            };
            builder.start();

            Bundle bundle = new Bundle();
            bundle.putString("page", "merge_video_image");
            bundle.putString("btn", "item_add");
            MediaUtils.reportEvent("click", bundle);
        }
    }

    /**
     * Tile for one clip, and the holder type MergeItemTouchCallback checks before toggling
     * dragBackground.
     */
    public class MediaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FunctionBadge {

        public ImageView thumbView;
        public View selectedView;
        public ImageView typeIcon;
        public ImageView deleteButton;
        public TextView durationText;
        /**
         * Clip last bound by bindItem; the click handlers act on this rather than on an adapter
         * position.
         */
        public Clip item;
        public View dragBackground;

        public MediaItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.merge_media_thumb);
            thumbView.setOnClickListener(this);
            selectedView = itemView.findViewById(R.id.merge_media_thumb_selected_view);
            dragBackground = itemView.findViewById(R.id.merge_media_thumb_draggable_bg);
            typeIcon = itemView.findViewById(R.id.merge_media_icon);
            deleteButton = itemView.findViewById(R.id.merge_media_delete);
            deleteButton.setOnClickListener(this);
            durationText = itemView.findViewById(R.id.merge_media_duration);
        }

        @Override
        public void onClick(View v) {
            if (v == thumbView) {
                setSelectedId(item.clipId);
                if (listener != null) {
                    Clip clip = item;
                    MergeFileListListener fileListListener = (MergeFileListListener) listener;
                    // Releases the player's current render before the activity switches to the
                    // tapped clip.
                    MergeVideoAndImageActivity.getPlayer(fileListListener.activity).releaseRender();
                    MergeVideoAndImageActivity.selectClip(fileListListener.activity, clip, true, false);
                }
                Bundle bundle = new Bundle();
                bundle.putString("page", "merge_video_image");
                bundle.putString("btn", "item_select");
                MediaUtils.reportEvent("click", bundle);
            } else if (v == deleteButton) {
                // Playback stops as soon as delete is tapped, before the user confirms.
                if (listener != null) {
                    ((MergeFileListListener) listener).onPlaybackStop();
                }
                View layout = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
                layout.findViewById(R.id.emoji_title).setVisibility(View.GONE);
                TextView messageView = layout.findViewById(R.id.emoji_message);
                messageView.setText(R.string.vids_dialog_delete_title);

                CustomDialog.Builder dialog = new CustomDialog.Builder(context);
                dialog.titleText = null;
                dialog.customView = layout;
                dialog.cancelable = true;
                dialog.setPositiveButton(R.string.vids_common_delete, (dialog1, which) -> {
                    dialog1.dismiss();
                    if (listener != null) {
                        Clip clip = item;
                        // Tells removeClip whether the deleted clip is the selected one.
                        boolean isCurrent = clip != null && clip.clipId == selectedId;
                        MergeVideoAndImageActivity.removeClip(((MergeFileListListener) listener).activity, isCurrent, item);
                    }
                    String type = item.type;
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "merge_video_image");
                    bundle.putString("btn", "item_delete_confirm");
                    bundle.putString("type", type);
                    MediaUtils.reportEvent("click", bundle);
                });
                dialog.setNegativeButton(R.string.vids_common_cancel, null);
                dialog.createAndShow();
                // item_delete is reported when the dialog opens; item_delete_confirm follows only
                // if the user confirms.
                String type = item.type;
                Bundle bundle = new Bundle();
                bundle.putString("page", "merge_video_image");
                bundle.putString("btn", "item_delete");
                bundle.putString("type", type);
                MediaUtils.reportEvent("click", bundle);
            }
        }

        /**
         * Called from onBindViewHolder with holder equal to this; it fills in the thumbnail,
         * selection mark, type icon and duration.
         */
        public void bindItem(MediaItemHolder holder, Clip item) {
            holder.item = item;
            // Image
            String source = item.source;
            // Edge clips take their thumbnail from volume rather than source: when pictureType is
            // 4369, the vertical or horizontal template path is chosen by isVertical, otherwise
            // localSelectedBitmapPath is used; with no volume, Glide loads null.
            if (item.isEdgeClip()) {
                if (item.volume == null) {
                    source = null;
                } else {
                    if (item.volume.pictureType == 4369) {
                        source = item.volume.isVertical ? item.volume.vTemplatePath : item.volume.hTemplatePath;
                    } else {
                        source = item.volume.localSelectedBitmapPath;
                    }
                }
            }

            long timestamp = 0;
            if (item.range != null) {
                // range.start is scaled by 1000 for frameOf, which Glide reads in microseconds;
                // for example, start 2500 gives frame time 2500000, and clips without a range use
                // frame 0.
                timestamp = (long) item.range.start * 1000;
            }

            // The signature joins source and frame time, so tiles of the same file at different
            // start points are cached separately.
            RequestOptions options = RequestOptions.frameOf(timestamp)
                    .centerCrop()
                    .signature(new SignatureKey(source + timestamp));
            Glide.with(context)
                    .load(source)
                    .apply(options)
                    .into(holder.thumbView);

            // Selected
            if (selectedId == item.clipId) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

            // Type and Duration
            long duration = 0;
            // isVideo is tested before isEdgeClip, so an item matching both gets the video icon
            // and computed duration; an item matching none shows a duration of 0.
            if (item.isVideo()) {
                holder.typeIcon.setImageResource(R.drawable.vids_video_white_icon);
                duration = ClipUtils.getDuration(0, item);
            } else if (item.isImage()) {
                holder.typeIcon.setImageResource(R.drawable.vids_image_white_icon);
                duration = item.duration;
            } else if (item.isEdgeClip()) {
                holder.typeIcon.setImageResource(R.drawable.vids_merge_icon_intro_and_outro);
                duration = item.duration;
            }
            holder.durationText.setText(VideoUtils.formatDuration(duration));
        }
    }
}
