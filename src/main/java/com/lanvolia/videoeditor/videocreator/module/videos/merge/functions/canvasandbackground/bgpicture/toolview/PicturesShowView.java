/*
 * Shows a horizontal strip of background picture choices and reports the user's pick to a
 * listener. loadItems builds the list on a worker in a fixed order: an add tile, a none tile, up
 * to ten user .jpg files newest first, a frame of the current video, then the bundled drawables.
 * It then swaps the list into mPictures and creates the adapter on the first load. addPicture
 * opens a PartPictureDialog and inserts the bitmap it returns at index 2, right after the add and
 * none tiles. Selection lives in each PictureItem's selected flag; clicks and additions clear
 * every flag before setting one, and the adapter draws a mask over the selected item.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.canvasandbackground.bgpicture.toolview;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.util.SignatureKey;
import app.util.VideoUtils;
import app.core.storage.task.ThreadUtils;
import app.merge.background.ui.BgToolListener;
import app.merge.background.ui.BgToolView;
import app.merge.background.ui.PartPictureDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvolia.videoeditor.videocreator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 显示背景图片的View，可以选择不用给视频和clip设置背景图。
 *
 */

public class PicturesShowView extends FrameLayout {
    public RecyclerView mRecyclerView;
    public PicturesAdapter mPicturesAdapter;
    /**
     * Backing list for the adapter; loadItems replaces its contents and addPicture edits it in
     * place. After a load, index 0 is the add tile and index 1 the none tile.
     */
    public ArrayList<PictureItem> mPictures = new ArrayList<>();

    /**
     * Set through setOnSelectedListener; the add, confirm and clear paths cast it to
     * BgToolListener.
     */
    public OnSelectedListener mListener;

    // 用户背景图片的数量
    public int mPictureCount;

    /**
     * Bundled backgrounds, appended after the video tile in this order; a saved TYPE_DEFAULT
     * selection is matched against these resource ids.
     */
    public int[] mDefaultPictures =  new int[] {
            R.drawable.vids_background_picture_1, R.drawable.vids_background_picture_2, R.drawable.vids_background_picture_3,
            R.drawable.vids_background_picture_4, R.drawable.vids_background_picture_5, R.drawable.vids_background_picture_6,
            R.drawable.vids_background_picture_7, R.drawable.vids_background_picture_8, R.drawable.vids_background_picture_9,
            R.drawable.vids_background_picture_10
    };

    public Context mContext;

    public ProgressBar mProgressBar;

    public PicturesShowView(Context context) {
        this(context, null);
    }

    public PicturesShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the layout in code: a full-size horizontal RecyclerView with a 20dp progress bar
     * centred over it and hidden until loadItems runs. No adapter is set here; the first loadItems
     * completion creates it.
     */
    public PicturesShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);

        addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams params = new LayoutParams(dpToPx(20), dpToPx(20));
        params.gravity = Gravity.CENTER;
        addView(mProgressBar, params);
    }

    /**
     * Converts density-independent pixels to whole pixels with the display metrics; for example,
     * 20dp at density 2.0 gives 40px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * selectedBgItem decides which new item starts selected. User pictures match by path, default
     * pictures match by resource id, and the video tile matches by type alone. A null
     * selectedBgItem selects the none tile.
     */
    public void loadItems(final String videoPath, final long videoFrameTime, final PictureItem selectedBgItem) {
        mProgressBar.setVisibility(VISIBLE);

        // The first runnable fills items and the second copies it into mPictures, so mPictures
        // changes in a single step instead of growing item by item.
        final ArrayList<PictureItem> items = new ArrayList<>();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                items.clear();

                PictureItem bgAddItem = new PictureItem();
                bgAddItem.type = PictureItem.TYPE_ADD;
                items.add(bgAddItem);

                PictureItem bgNoneItem = new PictureItem();
                bgNoneItem.type = PictureItem.TYPE_NONE;
                bgNoneItem.selected = (selectedBgItem == null);
                items.add(bgNoneItem);

                ArrayList<PictureItem> userPictures = new ArrayList<>();

                // Only regular files whose path ends in lowercase ".jpg" are taken; an empty
                // folder setting, a null listFiles result or an empty folder leaves userPictures
                // empty.
                String folder = VideoUtils.getBackgroundPictureDir();
                if (!TextUtils.isEmpty(folder)) {
                    File folderFile = new File(folder);
                    File[] files = folderFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            String path = file.getAbsolutePath();

                            if (file.isFile() && path.endsWith(".jpg")) {
                                PictureItem bgItem = new PictureItem();
                                bgItem.type = PictureItem.TYPE_USER;
                                bgItem.path = path;
                                bgItem.lastModified = new File(path).lastModified();
                                if (selectedBgItem != null && selectedBgItem.type == PictureItem.TYPE_USER && TextUtils.equals(selectedBgItem.path, path)) {
                                    bgItem.selected = true;
                                }

                                userPictures.add(bgItem);
                            }
                        }
                    }
                }

                // Sorts newest first. The long difference is clamped to the range -1..1 before the
                // int cast, so a gap of 3,000,000,000 ms becomes 1 instead of being truncated by
                // the cast.
                Collections.sort(userPictures, new Comparator<PictureItem>() {
                    @Override
                    public int compare(PictureItem left, PictureItem right) {
                        return (int) Math.max(Math.min(right.lastModified - left.lastModified, 1), -1);
                    }
                });

                // At most ten user pictures are listed; with 14 files the list holds the ten
                // newest while mPictureCount records 14.
                for (int i = 0; i < userPictures.size() && i < 10; ++i) {
                    items.add(userPictures.get(i));
                }

                mPictureCount = userPictures.size();
                userPictures.clear();

                // The video tile is marked selected whenever the saved item has the video type,
                // whatever its path or frame time.
                PictureItem bgVideoItem = new PictureItem();
                bgVideoItem.type = PictureItem.TYPE_VIDEO;
                bgVideoItem.path = videoPath;
                bgVideoItem.frameTime = videoFrameTime;
                if (selectedBgItem != null && selectedBgItem.type == PictureItem.TYPE_VIDEO) {
                    bgVideoItem.selected = true;
                }
                items.add(bgVideoItem);

                for (int id : mDefaultPictures) {
                    PictureItem bgPictureItem = new PictureItem();
                    bgPictureItem.type = PictureItem.TYPE_DEFAULT;
                    bgPictureItem.resId = id;
                    if (selectedBgItem != null && selectedBgItem.type == PictureItem.TYPE_DEFAULT && selectedBgItem.resId == id) {
                        bgPictureItem.selected = true;
                    }
                    items.add(bgPictureItem);
                }

            }
        }, new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(GONE);

                mPictures.clear();
                mPictures.addAll(items);
                // The adapter is created only once a list exists; later loads just notify the
                // existing adapter.
                if (mPicturesAdapter == null) {
                    mPicturesAdapter = new PicturesAdapter();
                    mRecyclerView.setAdapter(mPicturesAdapter);
                } else {
                    mPicturesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }
    /**
     * 添加新图片
     */
    public void addPicture(String path) {
        // Shows the dialog's loading bar while applySourcePath runs in the background, then calls
        // hideLoading. If the callback gets a bitmap, the bitmap becomes a selected TYPE_LOCAL
        // item that is reported to the listener and confirmed. A null result shows a failure toast
        // instead.
        final PartPictureDialog dialog = new PartPictureDialog(mContext);
        dialog.sourcePath = path;
        dialog.loadingBar.setVisibility(View.VISIBLE);
        ThreadUtils.execute(dialog::applySourcePath, dialog::hideLoading);
        dialog.callback = resultBitmap -> {
            if (resultBitmap != null) {
                // Clears every flag and redraws, so the new item is the only selected one.
                resetSelection(true);

                PictureItem newPictureItem = new PictureItem();
                newPictureItem.type = PictureItem.TYPE_LOCAL;
                newPictureItem.selected = true;
                newPictureItem.bitmap = resultBitmap;

                //数量不能超过10张, 否则移除旧的
                if (mPictureCount >= 10) {
                    int index = Math.min(11, mPictures.size() - 1);
                    mPictures.remove(index);
                    mPictureCount--;
                }

                // Index 2 puts the new picture first among the user pictures, right after the add
                // and none tiles.
                mPictures.add(2, newPictureItem);
                mPictureCount++;

                if (mPicturesAdapter != null) {
                    // Notifies from index 2 to the end because every item from there on has
                    // shifted.
                    mPicturesAdapter.notifyItemRangeChanged(2, mPictures.size() - 2);
                }

                if (mListener != null) {
                    ((BgToolListener) mListener).onPictureSelected(PicturesShowView.this, newPictureItem);
                    ((BgToolListener) mListener).reportConfirmClick();
                }
            } else {
                MediaUtils.showShortToast(R.string.vids_fail_add_background_image);
            }
        };
        dialog.show();
    }

    /***
     * 清除原图片的选择状态
     */
    public void resetSelection(boolean notifyAdapter) {
        // Does nothing until the adapter exists, that is, until the first load completes. The
        // click path passes false because it notifies the whole list itself afterwards.
        if (mPictures != null && mPicturesAdapter != null) {
            for (PictureItem picture : mPictures) {
                picture.selected = false;
            }

            if (notifyAdapter) {
                mPicturesAdapter.notifyDataSetChanged();
            }
        }
    }

    /***
     * 背景图片列表中的一项
     */
    public static class PictureItem {
        /**
         * The type decides how onBindViewHolder draws an item and how loadItems matches a saved
         * selection. TYPE_USER items come from the folder on disk; TYPE_LOCAL items are bitmaps
         * added through addPicture.
         */
        static final int TYPE_ADD = 0;
        static final int TYPE_VIDEO = 1;
        static final int TYPE_DEFAULT = 2;
        static final int TYPE_USER = 3;
        static final int TYPE_LOCAL = 4;
        static final int TYPE_NONE = 5;

        public int type;

        /**
         * Drawable id, used by TYPE_DEFAULT items.
         */
        public int resId;

        /**
         * Image file path for TYPE_USER items, video path for TYPE_VIDEO items.
         */
        public String path;

        /**
         * Decoded image held only by TYPE_LOCAL items and drawn directly, without Glide.
         */
        public Bitmap bitmap;

        public boolean selected = false;

        /**
         * Frame position passed to Glide's frameOf for TYPE_VIDEO items, which takes microseconds.
         */
        public long frameTime;

        // 保存当前添加的时间，为了和其他图片进行排序用
        public long lastModified;
    }

    private class PicturesAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new PictureViewHolder(inflater.inflate(R.layout.vids_video_edit_bg_recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Resets the recycled holder before drawing: it hides the video badge and clears any
            // pending Glide request, so an image loaded for a previous item does not appear in the
            // reused view.
            PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
            PictureItem picture = mPictures.get(position);
            pictureViewHolder.item = picture;

            int visibility = View.GONE;
            pictureViewHolder.dynamicIcon.setVisibility(visibility);
            Glide.with(PicturesShowView.this.getContext()).clear(pictureViewHolder.picture);

            if (picture.type == PictureItem.TYPE_VIDEO) {
                // The signature joins path and frame time, so frames of one file taken at
                // different times are cached separately.
                RequestOptions options = RequestOptions.frameOf(picture.frameTime).centerCrop()
                        .signature(new SignatureKey(picture.path + picture.frameTime));
                Glide.with(mContext).load(picture.path).apply(options).into(pictureViewHolder.picture);
                visibility = View.VISIBLE;
                pictureViewHolder.dynamicIcon.setVisibility(visibility);
            } else if (picture.type == PictureItem.TYPE_DEFAULT) {
                Glide.with(PicturesShowView.this.getContext()).load(picture.resId).into(pictureViewHolder.picture);
            } else if (picture.type == PictureItem.TYPE_USER) {
                Glide.with(PicturesShowView.this.getContext()).load(picture.path).into(pictureViewHolder.picture);
            } else if (picture.type == PictureItem.TYPE_LOCAL) {
                pictureViewHolder.picture.setImageBitmap(picture.bitmap);
            } else if (picture.type == PictureItem.TYPE_ADD) {
                pictureViewHolder.picture.setImageResource(R.drawable.vids_merge_bg_add_icon);
            } else if (picture.type == PictureItem.TYPE_NONE) {
                pictureViewHolder.picture.setImageResource(R.drawable.vids_merge_bg_unselect_icon);
            }

            // Every branch falls through to here; the mask shows only on the selected item.
            visibility = picture.selected ? View.VISIBLE : View.GONE;
            pictureViewHolder.mask.setVisibility(visibility);
        }

        @Override
        public int getItemCount() {
            return mPictures.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        public View container;

        public ImageView picture;

        public View mask;

        public ImageView dynamicIcon;

        public PictureItem item;

        public PictureViewHolder(View itemView) {
            super(itemView);

            // Only the container listens for clicks; item is refreshed on each bind, so a click
            // acts on the currently bound picture.
            container = itemView.findViewById(R.id.vids_bg_picture_show_item_container);
            picture = (ImageView) itemView.findViewById(R.id.vids_bg_picture_show_item_picture);
            mask = itemView.findViewById(R.id.vids_bg_picture_show_item_mask);
            dynamicIcon = (ImageView) itemView.findViewById(R.id.vids_bg_picture_show_item_dynamic_icon);

            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A -1 from getAdapterPosition() means there is no usable position, so the click is dropped.
                    if (position == -1) {
                        return ;
                    }

                    // The add tile asks the listener to open a picker. Any other unselected tile
                    // becomes the only selected one. Clicking an already selected tile does
                    // nothing.
                    if (item != null) {
                        if (item.type == PictureItem.TYPE_ADD) {
                            if (mListener != null) {
                                ((BgToolListener) mListener).openBgPicker();
                            }
                        } else {
                            if (!item.selected) {
                                resetSelection(false);
                                item.selected = true;

                                //无需刷新 会全局刷新
                                if (item.type == PictureItem.TYPE_NONE) {
                                    // The none tile clears the background through BgToolView with
                                    // the listener's owner instead of reporting a picture.
                                    if (mListener != null) {
                                        BgToolView.clearBackground(((BgToolListener) mListener).owner);
                                    }
                                } else {
                                    if (mListener != null) {
                                        ((BgToolListener) mListener).onPictureSelected(PicturesShowView.this, item);
                                    }
                                }

                                // Redraws every item so the mask moves, then scrolls so the tapped
                                // item stays in view.
                                mPicturesAdapter.notifyDataSetChanged();
                                mRecyclerView.scrollToPosition(position);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the strip that raised the pick together with the chosen item.
     */
    public interface OnSelectedListener {
        void onPictureSelected(PicturesShowView showView, PictureItem item);
    }
}
