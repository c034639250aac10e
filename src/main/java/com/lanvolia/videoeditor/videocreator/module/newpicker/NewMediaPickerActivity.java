/*
 * Shows a three-column grid of the device's videos, images or both for the user to pick from, with
 * a drop-down that filters the grid by folder. onCreate reads the launch extras and builds the
 * views. When the storage permission is granted it starts loaders whose results reach loadMedia;
 * without it, loadMedia gets null and the empty view appears. loadMedia fills allItems,
 * displayedItems and folderItems, which the grid adapter, the folder popup and its click handler
 * all share. Selection changes pass through onItemSelectionChanged, and results leave through the
 * static resultListener on done, single pick or back.
 */
package com.lanvolia.videoeditor.videocreator.module.newpicker;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.text.CommonUtils;
import app.permission.constants.PermissionUtils;
import app.base.BaseActivity;
import app.media.codec.FrameSize;
import app.util.SelectionCallback;
import app.util.VideoUtils;
import app.picker.OnMediaSelectedListener;
import app.picker.PickerItemDecoration;
import app.picker.SelectionFilter;
import app.picker.adapter.MediaPickerAdapter;
import media.model.MediaItem;
import media.model.MediaListener;
import media.model.MediaLoaderCallbacks;
import media.query.ImageQuery;
import media.query.VideoQuery;

import app.media.bytes.MediaUtils;
import com.bumptech.glide.Glide;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.EmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NewMediaPickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so a caller can set it before launching; in multi-select mode it may veto a
     * selection change, and onDestroy clears it.
     */
    public static SelectionFilter selectionListener;
    /**
     * Static receiver of the picked items; it gets null when the user backs out with nothing
     * selected, and onDestroy clears it.
     */
    public static OnMediaSelectedListener resultListener;
    /**
     * 0 means videos, 1 images, 2 both; it picks the loaders, the titles, the done-button text and
     * whether an "all videos" folder entry exists.
     */
    public int dataType;
    /**
     * Compared with 2 to choose the done-button text, and with 1 to report a video-to-gif pick in
     * single-select mode.
     */
    public int function;
    public View backButton;
    public TextView titleText;
    public TextView doneButton;
    public EmptyView emptyView;
    public boolean singleSelect;
    public boolean multiSelect;
    /**
     * Read from the extras with -1 as the default, and shown as the upper figure in the
     * done-button text.
     */
    public int maxCount;
    /**
     * Defaults to -1 when absent, so the done button then stays enabled even with zero items
     * selected.
     */
    public int minCount;
    public RecyclerView recyclerView;
    /**
     * Every item from the last non-empty load, in load order; the folder filters always read from
     * this list.
     */
    public ArrayList<MediaItem> allItems = new ArrayList<>();
    /**
     * The list the grid shows; the folder popup clears and refills it in place, then notifies the
     * adapter.
     */
    public ArrayList<MediaItem> displayedItems = new ArrayList<>();
    /**
     * Popup entries: index 0 covers all items, index 1 covers all videos when dataType is 0 or 2,
     * and the rest hold one entry per folder, each with its item count in kind.
     */
    public ArrayList<MediaItem> folderItems = new ArrayList<>();
    public MediaPickerAdapter mediaAdapter;
    public View filterLayout;
    public TextView filterText;
    public ListPopupWindow folderPopup;
    /**
     * Made visible while the folder popup is open and hidden again by the popup's dismiss
     * listener.
     */
    public View coverView;
    /**
     * Pixel height of one popup row, used by updatePopupHeight to size the list.
     */
    public int folderItemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false when there is no intent, so the activity finishes before any layout is set.
        boolean hasRequiredExtras = false;
        Intent launchIntent = this.getIntent();
        if (launchIntent != null) {
            this.dataType = launchIntent.getIntExtra("data_type", -1);
            this.function = launchIntent.getIntExtra("function", -1);
            // Both data_type and function must be present; the other extras are read only in that
            // case.
            hasRequiredExtras = this.dataType != -1 && this.function != -1;
            if (hasRequiredExtras) {
                this.maxCount = launchIntent.getIntExtra("max_count", -1);
                this.minCount = launchIntent.getIntExtra("min_count", -1);
                this.singleSelect = launchIntent.getBooleanExtra("single_select", false);
                this.multiSelect = launchIntent.getBooleanExtra("multi_select", false);
            }
        }

        if (!hasRequiredExtras) {
            this.finish();
        } else {
            // Every view lookup below depends on this layout, so they all run only after the
            // extras check passes.
            this.setContentView(R.layout.vids_new_media_picker_layout);
            this.backButton = this.findViewById(R.id.new_picker_toolbar_back);
            this.backButton.setOnClickListener(this);
            this.titleText = (TextView) this.findViewById(R.id.new_picker_toolbar_title);
            this.titleText.setText(this.getTitleForType());
            this.coverView = this.findViewById(R.id.new_media_picker_cover);
            this.doneButton = (TextView) this.findViewById(R.id.new_picker_toolbar_done_btn);
            // The done button is wired up and given its initial "0 of max" text only in
            // multi-select mode.
            if (this.multiSelect) {
                this.doneButton.setVisibility(0);
                this.doneButton.setOnClickListener(this);
                this.updateDoneCount(0);
            }

            this.recyclerView = (RecyclerView) this.findViewById(R.id.new_media_picker_content);
            // Three columns, matching the division by 3 in loadMedia's column width.
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            this.recyclerView.addItemDecoration(new PickerItemDecoration(this));
            this.filterLayout = this.findViewById(R.id.new_media_picker_filter_layout);
            this.filterText = (TextView) this.findViewById(R.id.new_media_picker_filter_text);
            this.filterText.setText(this.defaultFilterTitle());
            this.filterLayout.setOnClickListener(this);
            this.folderItemHeight = this.getResources().getDimensionPixelOffset(R.dimen.vids_picker_item_folder_height);
            MediaListener listener;
            if (this.dataType == 0) {
                listener = this::loadMedia;
                // Without the permission, a null list goes straight to loadMedia, which shows the
                // empty view instead of querying.
                if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    listener.onItemsLoaded(null);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("bundle_type", 0);
                    LoaderManager loaderManager = LoaderManager.getInstance(this);
                    VideoQuery videoQuery = new VideoQuery(this);
                    MediaLoaderCallbacks callbacks = new MediaLoaderCallbacks(videoQuery, (result) -> VideoUtils.notifyVideoListUpdated(listener, this, result));
                    // Loader id 0 is the video loader; the combined case also reuses ids 0 and 1.
                    loaderManager.initLoader(0, args, callbacks);
                }
            } else if (this.dataType == 1) {
                listener = this::loadMedia;
                if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    listener.onItemsLoaded(null);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("bundle_type", 1);
                    LoaderManager loaderManager = LoaderManager.getInstance(this);
                    ImageQuery videoQuery = new ImageQuery(this);
                    MediaLoaderCallbacks callbacks = new MediaLoaderCallbacks(videoQuery, (result) -> VideoUtils.notifyVideoListChanged(listener, this, result));
                    // Loader id 1 with an image query; its result goes through a different
                    // VideoUtils helper than the video case.
                    loaderManager.initLoader(1, args, callbacks);
                }
            } else if (this.dataType == 2) {
                listener = this::loadMedia;
                if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    listener.onItemsLoaded(null);
                } else {
                    // Videos and images are loaded by two loaders that share one result list.
                    boolean[] videoLoaded = new boolean[]{false};
                    boolean[] imageLoaded = new boolean[]{false};
                    ArrayList<MediaItem> temp = new ArrayList<>();
                    Bundle args = new Bundle();
                    args.putInt("bundle_type", 2);
                    LoaderManager lm = LoaderManager.getInstance(this);
                    lm.initLoader(0, args, new MediaLoaderCallbacks(new VideoQuery(this), new SelectionCallback(videoLoaded, temp, imageLoaded, listener, this)));
                    lm.initLoader(1, args, new MediaLoaderCallbacks(new ImageQuery(this), (result) -> VideoUtils.onVideoListLoaded(imageLoaded, temp, videoLoaded, listener, this, result)));
                }
            }
        }

    }

    /**
     * Called with each loader result, or with null when permission is missing; null or an empty
     * list only shows the empty view and leaves the earlier lists and adapter untouched.
     */
    public final void loadMedia(ArrayList<MediaItem> items) {
        if (items != null && !items.isEmpty()) {
            if (this.emptyView != null) {
                this.emptyView.setVisibility(8);
            }

            // allItems and displayedItems both restart from the new result, so any earlier folder
            // filter is dropped.
            this.allItems.clear();
            this.allItems.addAll(items);
            this.displayedItems.clear();
            this.displayedItems.addAll(items);
            this.folderItems.clear();
            // Group the items into folders and count the items of each folder.
            Iterator itemIterator = this.allItems.iterator();

            // Each item is matched against the folder entries built so far by folder name and
            // bumps that entry's kind, or starts a new entry with kind 1 whose path serves as the
            // folder cover. For example, items in folders A, A, B give A with kind 2 and B with
            // kind 1.
            itemLoop:
            while(true) {
                while(true) {
                    if (!itemIterator.hasNext()) {
                        break itemLoop;
                    }

                    MediaItem item = (MediaItem)itemIterator.next();
                    boolean find = false;
                    Iterator folderIterator = this.folderItems.iterator();

                    while(folderIterator.hasNext()) {
                        MediaItem folderItem = (MediaItem)folderIterator.next();
                        if (TextUtils.equals(folderItem.folder, item.folder)) {
                            folderItem.kind = folderItem.getKind() + 1;
                            find = true;
                            break;
                        }
                    }

                    if (!find) {
                        MediaItem folder = new MediaItem();
                        folder.path = item.path;
                        folder.folder = item.folder;
                        folder.kind = 1;
                        this.folderItems.add(folder);
                    }
                }
            }

            // Sorting happens before the two synthetic entries are inserted, so they always keep
            // positions 0 and 1.
            Collections.sort(this.folderItems, (left, right) -> Integer.compare(left.category, right.category));
            // The "all" entry reuses kind as a count: with items in A, A, B it shows 3, with the
            // first item's path as cover.
            MediaItem allItem = new MediaItem();
            allItem.path = ((MediaItem)this.allItems.get(0)).path;
            allItem.folder = this.defaultFilterTitle();
            allItem.kind = this.allItems.size();
            this.folderItems.add(0, allItem);
            // The "all videos" entry goes in at index 1 and pushes the folders down by one; the
            // popup click handler relies on this position for dataType 0 and 2.
            if (this.dataType == 0 || this.dataType == 2) {
                int count = 0;
                Iterator countIterator = this.allItems.iterator();

                while(countIterator.hasNext()) {
                    MediaItem item = (MediaItem)countIterator.next();
                    if (item.isVideo()) {
                        ++count;
                    }
                }

                MediaItem mergedItem = new MediaItem();
                mergedItem.path = ((MediaItem)this.allItems.get(0)).path;
                mergedItem.folder = this.getString(R.string.vids_all_videos);
                mergedItem.kind = count;
                this.folderItems.add(1, mergedItem);
            }

            // The adapter is created only on the first non-empty load; later loads reuse it and
            // only refresh it below.
            if (this.mediaAdapter == null) {
                ArrayList<MediaItem> displayed = this.displayedItems;
                int screenWidth = MediaUtils.getScreenWidth(this);
                int itemWidth = this.getResources().getDimensionPixelSize(R.dimen.vids_picker_video_item_width);
                int itemHeight = this.dataType == 0 ? this.getResources().getDimensionPixelSize(R.dimen.vids_picker_video_item_height) : itemWidth;
                // Four margins per row of three cells: with a 1080 px screen and a 6 px margin,
                // each column is (1080 - 24) / 3 = 352 px.
                int columnWidth = (screenWidth - this.getResources().getDimensionPixelSize(R.dimen.vids_picture_list_image_margin) * 4) / 3;
                // Scale the item height to the column width.
                int columnHeight = itemHeight * columnWidth / itemWidth;
                FrameSize itemSize = new FrameSize(columnWidth, columnHeight);
                this.mediaAdapter = new MediaPickerAdapter(this, displayed, itemSize, this.singleSelect, this.maxCount);
                // The adapter consults this before each selection change; returning false blocks
                // the change.
                this.mediaAdapter.selectionValidator = this::onItemSelectionChanged;
                this.recyclerView.setAdapter(this.mediaAdapter);
            }

            this.mediaAdapter.notifyDataSetChanged();
        } else {
            // The empty view is inflated from its stub only once and reused on later empty loads.
            if (this.emptyView == null) {
                ViewStub emptyVsView = (ViewStub)this.findViewById(R.id.vids_empty_view);
                this.emptyView = (EmptyView)emptyVsView.inflate();
                this.emptyView.setIcon(R.drawable.vids_no_video_icon);
                this.emptyView.setMessage(R.string.vids_no_available_video);
            }

            this.emptyView.setVisibility(0);
        }

    }

    /**
     * Returns an empty string for any unknown dataType; defaultFilterTitle gives the same text for
     * the "all" popup entry.
     */
    public final String getTitleForType() {
        if (this.dataType == 0) {
            return this.getString(R.string.vids_all_videos);
        } else if (this.dataType == 1) {
            return this.getString(R.string.vids_all_images);
        } else {
            return this.dataType == 2 ? this.getString(R.string.vids_videos_and_images) : "";
        }
    }

    /**
     * Leaves the text alone unless the button is showing and the type and function select a string
     * resource. For example, dataType 1 with function 2 formats vids_media_picker_done_with_count
     * with the count and maxCount, while function 0 gives 0 and no change.
     */
    public final void updateDoneCount(int selectCount) {
        int strRes = -1;
        if (this.doneButton.getVisibility() != View.GONE) {
            if (this.dataType == 0) {
                strRes = this.function != 2 ? 0 : R.string.vids_merge_media_done_count_title;
            } else if (this.dataType == 1) {
                strRes = this.function == 2 ? R.string.vids_media_picker_done_with_count : 0;
            } else if (this.dataType == 2) {
                strRes = this.function == 2 ? R.string.vids_merge_media_done_count_title : 0;
            }
        }

        if (strRes > 0) {
            this.doneButton.setText(this.getString(strRes, new Object[]{selectCount, this.maxCount}));
        }

    }

    @Override
    public void onClick(View v) {
        // Back runs the same path as the system back key, so the null result for an empty
        // selection is delivered there too.
        if (v == this.backButton) {
            this.onBackPressed();
        } else if (v == this.doneButton) {
            // The adapter's current selection goes to the listener as it stands, and the activity
            // then finishes.
            ArrayList<MediaItem> items = this.getSelectedItems();
            if (resultListener != null) {
                resultListener.onMediaSelected(items);
            }

            this.finish();
            Bundle params = new Bundle();
            params.putString("page", "choose_video_page");
            params.putString("btn", "edit_videos");
            MediaUtils.reportEvent("click", params);
        } else if (v == this.filterLayout) {
            // The popup is built once on first use, and its adapter reads folderItems directly, so
            // it reflects later loads.
            if (this.folderPopup == null) {
                this.folderPopup = new ListPopupWindow(this);
                // -1 is MATCH_PARENT, so the popup spans the anchor's full width.
                this.folderPopup.setWidth(-1);
                this.folderPopup.setAnchorView(this.filterLayout);
                this.folderPopup.setAdapter(new NewMediaPickerActivity.DirectoryAdapter(this.folderItems));
                this.folderPopup.setModal(true);
                this.folderPopup.setBackgroundDrawable(new BitmapDrawable());
                this.folderPopup.setDropDownGravity(80);
                // Rebuilds displayedItems for the tapped entry and uses that entry's name as both
                // the toolbar title and the filter label.
                this.folderPopup.setOnItemClickListener((parent, view, position, id) -> {
                    String folder = ((MediaItem)this.folderItems.get(position)).folder;
                    this.displayedItems.clear();
                    if (position == 0) {
                        this.displayedItems.addAll(this.allItems);
                    } else if (position == 1 && (this.dataType == 0 || this.dataType == 2)) {
                        // For video lists the second entry holds all videos.
                        Iterator videoIterator = this.allItems.iterator();

                        while(videoIterator.hasNext()) {
                            MediaItem item = (MediaItem)videoIterator.next();
                            if (item.isVideo()) {
                                this.displayedItems.add(item);
                            }
                        }
                    } else {
                        Iterator folderIterator = this.allItems.iterator();

                        while(folderIterator.hasNext()) {
                            MediaItem item = (MediaItem)folderIterator.next();
                            if (TextUtils.equals(item.folder, folder)) {
                                this.displayedItems.add(item);
                            }
                        }
                    }

                    this.mediaAdapter.notifyDataSetChanged();
                    this.titleText.setText(folder);
                    this.filterText.setText(folder);
                    this.folderPopup.dismiss();
                });
                PopupWindow.OnDismissListener lis = () -> {
                    this.coverView.setVisibility(8);
                };
                this.folderPopup.setOnDismissListener(lis);
            }

            // A second tap on the filter bar closes the popup; otherwise it is resized to the
            // current folder count and shown with the cover.
            if (this.folderPopup.isShowing()) {
                this.folderPopup.dismiss();
            } else {
                this.updatePopupHeight();
                this.coverView.setVisibility(0);
                this.folderPopup.show();
            }
        }

    }

    /**
     * Null before the first non-empty load, because the adapter is created only there.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        return this.mediaAdapter != null ? this.mediaAdapter.selectedItems : null;
    }

    /**
     * Called with the selection before the change, the tapped item, and whether it is being added;
     * the return value tells the adapter whether to allow the change.
     */
    public final boolean onItemSelectionChanged(ArrayList<MediaItem> array, MediaItem item, boolean add) {
        if (this.singleSelect) {
            // In single-select mode the tapped item is returned at once and the picker finishes.
            // The listener gets its own list: the adapter still adds the item to array afterwards.
            ArrayList<MediaItem> result = new ArrayList<>(array);
            result.add(item);
            this.returnResult(result);
            if (this.function == 1) {
                CommonUtils.reportEvent("page", "video_to_gif", "btn", "choose_video", "click");
            }

            return true;
        } else {
            if (this.multiSelect) {
                // A vetoing selectionListener stops the change before the button text or count is
                // touched.
                if (selectionListener != null && selectionListener.interceptSelection(array, item, add)) {
                    return false;
                }

                // The count after the change: with 2 selected, adding gives 3 and removing gives
                // 1; the button is enabled once this reaches minCount.
                int count = add ? array.size() + 1 : array.size() - 1;
                this.doneButton.setEnabled(count >= this.minCount);
                this.updateDoneCount(count);
                if (add) {
                    CommonUtils.reportEvent("page", "choose_video_page", "btn", "choose_video", "click");
                }
            }

            return true;
        }
    }

    /**
     * A null list falls back to the adapter's current selection, which may itself be null.
     */
    public final void returnResult(ArrayList<MediaItem> items) {
        if (items == null) {
            items = this.getSelectedItems();
        }

        if (resultListener != null) {
            resultListener.onMediaSelected(items);
        }

        this.finish();
    }

    /**
     * Shows at most five rows and scrolls past that: 8 folders at 60 px gives 300 px, and 3
     * folders gives 180 px.
     */
    public void updatePopupHeight() {
        int size = this.folderItems.size();
        size = size >= 5 ? 5 : size;
        this.folderPopup.setHeight(size * this.folderItemHeight);
    }

    public final String defaultFilterTitle() {
        return this.getTitleForType();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ArrayList<MediaItem> items = this.getSelectedItems();
        if ((items == null || items.isEmpty()) && resultListener != null) {
            resultListener.onMediaSelected(null);
        }

    }

    @Override
    public void onDestroy() {
        // The listeners are static, so clearing them here stops them from outliving this activity.
        super.onDestroy();
        selectionListener = null;
        resultListener = null;
    }

    /**
     * Feeds the folder popup from the list it is given, showing each entry's cover, name and kind
     * as its count.
     */
    class DirectoryAdapter extends BaseAdapter {
        public List<MediaItem> items;

        public DirectoryAdapter(List<MediaItem> i) {
            this.items = i;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            MediaItem item = this.items.get(position);
            return item.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewMediaPickerActivity.DirectoryAdapter.DirectoryViewHolder holder;
            // Reuses recycled rows through the holder stored in the view's tag, so the child
            // lookups run only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vids_new_picker_directory_item, parent, false);
                holder = new NewMediaPickerActivity.DirectoryAdapter.DirectoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewMediaPickerActivity.DirectoryAdapter.DirectoryViewHolder)convertView.getTag();
            }

            MediaItem item = this.items.get(position);
            // Loads the entry's cover path with a placeholder, and a tenth-size thumbnail first.
            Glide.with(NewMediaPickerActivity.this).load(item.path).placeholder(R.drawable.vids_local_video_placeholder).thumbnail(0.1F).into(holder.coverImage);
            holder.nameText.setText(item.folder);
            holder.countText.setText(String.valueOf(item.getKind()));
            return convertView;
        }

        class DirectoryViewHolder {
            public ImageView coverImage;
            public TextView nameText;
            public TextView countText;

            public DirectoryViewHolder(View view) {
                this.coverImage = (ImageView)view.findViewById(R.id.iv_dir_cover);
                this.nameText = (TextView)view.findViewById(R.id.tv_dir_name);
                this.countText = (TextView)view.findViewById(R.id.tv_dir_count);
            }
        }
    }

}
