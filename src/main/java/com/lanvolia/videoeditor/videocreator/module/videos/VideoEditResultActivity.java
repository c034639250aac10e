/*
 * Shows the result page for a just-saved video or GIF whose path arrives in the "extra_path"
 * extra: a preview, its title, size and path, and quick share buttons. onCreate checks the file,
 * then fills the preview (metadata read on a computation thread for videos, Glide for GIFs) and
 * loads the apps that accept a SEND intent on a second background chain; both chains are held in
 * disposables, which onDestroy disposes. Up to three matching apps fill inline slots, and a fourth
 * slot opens a bottom-sheet dialog listing all of them, built once and cached in shareDialog.
 * Picking an app records its last-use time and closes the page; a video share also sets shareDone,
 * which onDestroy turns into a single rating broadcast. The type field, 0 for video and 4 for GIF,
 * selects the MIME type, the preview and the click actions throughout.
 */
package com.lanvolia.videoeditor.videocreator.module.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.permission.constants.StoragePermissions;
import app.util.ShareTracker;
import app.util.StatusBarHelper;
import app.util.VideoUtils;
import app.media.files.MediaFiles;
import app.media.model2.MediaEntity;
import app.media.model2.VideoInfo;
import app.videocreator.result.VideoEditResultReceiver;
import app.share.ShareIntents;
import app.share.ShareTarget;
import app.share.ShareUsageStore;
import app.media.bytes.MediaUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the click listener for the back button, the preview area and the compress button;
 * onClick tells them apart by view id.
 */
public class VideoEditResultActivity extends BaseActivity implements View.OnClickListener {

    public View videoArea;
    public ImageView thumbView;
    public TextView durationView;
    public TextView titleView;
    public TextView sizeView;
    public TextView pathView;
    public TextView compressButton;
    /**
     * Set only when the extra names an existing regular file; otherwise onCreate finishes before
     * any view uses it.
     */
    public String videoPath;
    /**
     * Built lazily on the first "more" click and reused afterwards, so later clicks show the
     * targets passed on that first call; dismissed in onDestroy.
     */
    public CustomDialog shareDialog;
    /**
     * Read from the "type" extra with a default of 0; 0 is handled as a video, 4 as a GIF, and any
     * other value gets neither preview nor a MIME type on the share query.
     */
    public int type;
    /**
     * Set only when a video (type 0) is shared; onDestroy reads it to decide whether to send the
     * rating broadcast.
     */
    public boolean shareDone = false;
    /**
     * Guards onDestroy so its rating block runs at most once per activity instance.
     */
    public boolean rateTriggered = false;
    /**
     * Collects both background chains started in onCreate so onDestroy can cancel them together.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered with LocalBroadcastManager for the delete-video and remove-image actions at the
     * end of onCreate, and unregistered in onDestroy.
     */
    public BroadcastReceiver deleteReceiver = new VideoEditResultReceiver(this);

    /**
     * Inner (non-static) so bind can read the activity's type and videoPath. It wraps both
     * RecyclerView rows in the dialog and the inline slots inflated in onCreate, so both item
     * layouts must provide the three ids looked up below.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public ImageView iconView;
        public TextView labelView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.vids_share_item_layout);
            iconView = (ImageView) itemView.findViewById(R.id.vids_share_icon);
            labelView = (TextView) itemView.findViewById(R.id.vids_share_label);
        }


        public void bind(final ShareTarget target) {
            labelView.setText(target.label);
            iconView.setImageDrawable(target.icon);
            // Every tap, whatever the type, stores the target's last-use time under its class name
            // and type, then closes the page. With a type other than 0 or 4, no share intent is
            // sent at all.
            itemLayout.setOnClickListener(view -> {
                if (type == 0) {
                    ShareIntents.shareVideo(VideoEditResultActivity.this, target, videoPath);
                    // Only the video branch marks the share as done; a GIF share never leads to
                    // the rating broadcast.
                    shareDone = true;
                } else if (type == 4) {
                    // The image-share call takes a list, so the single GIF path is wrapped in a
                    // one-element list.
                    ArrayList<String> pathList = new ArrayList<>(1);
                    pathList.add(videoPath);
                    ShareIntents.shareImages(VideoEditResultActivity.this, target, pathList);
                }
                ShareUsageStore.getInstance(getApplicationContext()).setLastUseTime(target.className, type, System.currentTimeMillis());
                finish();
            });
        }

        /**
         * The clicked view is not used; the dialog is built from the full target list.
         */
        public void onMoreClicked(List<ShareTarget> targets, View view) {
            showShareDialog(VideoEditResultActivity.this, targets);
        }
    }

    /**
     * Feeds the dialog's grid; it keeps the list it was given, and the dialog is built only once.
     */
    private class ShareAdapter extends RecyclerView.Adapter {
        public List<ShareTarget> items;

        public ShareAdapter(List<ShareTarget> targets) {
            items = targets;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vids_share_item_layout, parent, false);
            return new VideoEditResultActivity.ShareViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShareViewHolder viewHolder = (ShareViewHolder) holder;
            ShareTarget target = items.get(position);
            viewHolder.bind(target);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Adds the given pixel spacing below every grid item and nothing on the other three sides.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, spacing);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paramValid = false;
        Intent intent = getIntent();
        String tmpPath = intent.getStringExtra("extra_path");
        // Rejects a missing or empty extra, a path that does not exist, and a path that names a
        // directory; in all three cases a long toast is shown and the activity finishes without
        // inflating its layout.
        if (!TextUtils.isEmpty(tmpPath) && new File(tmpPath).exists() && new File(tmpPath).isFile()) {
            paramValid = true;
            videoPath = tmpPath;
            type = intent.getIntExtra("type", 0);
        } else {
            MediaUtils.showToast(this, getString(R.string.vids_video_not_found), Toast.LENGTH_LONG);
        }
        // Returning here skips receiver registration, so onDestroy must cope with unregistering a
        // receiver that was never registered.
        if (!paramValid) {
            finish();
            return;
        }
        setContentView(R.layout.vids_video_edit_result);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.vids_white), true);
        TextView txtTitle = (TextView) findViewById(R.id.vids_title);
        txtTitle.setText(R.string.vids_common_share);
        View backBtn = findViewById(R.id.vids_back);
        backBtn.setOnClickListener(this);
        videoArea = findViewById(R.id.video_area);
        thumbView = (ImageView) findViewById(R.id.video_thumb_view);
        durationView = (TextView) findViewById(R.id.video_duration);
        titleView = (TextView) findViewById(R.id.video_title);
        sizeView = (TextView) findViewById(R.id.video_size);
        CardView adContainer = (CardView) findViewById(R.id.ad_container);
        pathView = (TextView) findViewById(R.id.video_path);
        pathView.setText(getResources().getString(R.string.vids_common_path) + ":" + videoPath);
        compressButton = (TextView) findViewById(R.id.result_page_compress_button);
        // The one-click compression button is offered only for videos.
        if (type == 0) {
            compressButton.setVisibility(View.VISIBLE);
            compressButton.setText(getString(R.string.vids_one_click_compression));
            compressButton.setOnClickListener(this);
        } else {
            compressButton.setVisibility(View.GONE);
        }
        ImageView playBtn = (ImageView) findViewById(R.id.play_btn);
        if (type == 0) {
            // Read thumbnail, duration, title and size off the main thread.
            Disposable disposable = Observable
                    .just(videoPath)
                    .map((Function<String, Map>) this::extractVideoInfo)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(map -> {
                        // extractVideoInfo can return an empty map when reading metadata fails, so
                        // each value falls back: a placeholder image, a duration of 0 ms, a null
                        // title and a size of 0.
                        Bitmap thumb = map.get("thumb") != null ? (Bitmap) map.get("thumb") : null;
                        Long durationMs = map.get("durationMs") != null ? (Long) map.get("durationMs") : 0L;
                        if (thumb != null) {
                            thumbView.setImageBitmap(thumb);
                        } else {
                            thumbView.setImageResource(R.drawable.vids_local_video_placeholder);
                        }
                        durationView.setText(VideoUtils.formatDuration(durationMs));
                        titleView.setText((String) map.get("title"));
                        Long fileSize = map.get("size") == null ? 0L : (Long) map.get("size");
                        sizeView.setText(getString(R.string.vids_video_size, VideoUtils.formatFileSize(fileSize)));
                        // The values have already been copied into the views, and the map is not
                        // used again.
                        map.clear();
                    });
            disposables.add(disposable);
        } else if (type == 4) {
            playBtn.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            File file = new File(videoPath);
            String name = file.getName();
            // Strips the last extension for the title: "clip.gif" gives index 4 and "clip"; a name
            // with no dot is kept whole; ".gif" gives index 0 and an empty title.
            int index = name.lastIndexOf(".");
            String gifName = index < 0 ? name : name.substring(0, Math.min(name.length(), index));
            String size = VideoUtils.formatFileSize(file.length());
            titleView.setText(gifName);
            sizeView.setText(getString(R.string.vids_video_size, size));
            RequestBuilder<GifDrawable> request = Glide.with(this).asGif().load(videoPath);
            // DATA caching keeps the source bytes on disk rather than decoded frames.
            request.diskCacheStrategy(DiskCacheStrategy.DATA);
            request.into(thumbView);
        }
        videoArea.setOnClickListener(this);
        Disposable disposable = Observable
                .just(type)
                .map((Function<Integer, List>) this::queryShareTargets)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(targets -> {
                    // The query can finish after the user has left the page; touching views then
                    // would act on a dead activity.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    final int size = targets.size();
                    final int shareItemNum = 4;
                    LinearLayout line = (LinearLayout) findViewById(R.id.share_content_line_1);
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    // Always inflates four slots into the row and hides them all, so the row keeps
                    // its four-column layout even when few apps match.
                    for (int i = 0; i < shareItemNum; i++) {
                        layoutInflater.inflate(R.layout.vids_video_edit_result_share_item_layout, line, true);
                    }
                    for (int i = 0; i < shareItemNum; i++) {
                        View itemView = line.getChildAt(i);
                        itemView.setVisibility(View.INVISIBLE);
                    }
                    // One slot is held back for "more". With 5 targets, slots 0–2 show the first
                    // three and slot 3 opens the dialog with all 5; with 0 targets, only the
                    // "more" slot is visible.
                    int shareTargetNum = Math.min(shareItemNum - 1, size);
                    for (int i = 0; i < shareTargetNum; i++) {
                        View itemView = line.getChildAt(i);
                        itemView.setVisibility(View.VISIBLE);
                        final ShareViewHolder viewHolder = new ShareViewHolder(itemView);
                        viewHolder.bind((ShareTarget) targets.get(i));
                    }
                    // The last slot opens the dialog with all share targets.
                    View moreView = line.getChildAt(shareItemNum - 1);
                    moreView.setVisibility(View.VISIBLE);
                    final ShareViewHolder holder = new ShareViewHolder(moreView);
                    holder.labelView.setText(R.string.vids_scene_share_more_apps);
                    holder.iconView.setImageResource(R.drawable.vids_icon_share_more);
                    // The "more" slot gets its own label, icon and click handler instead of a
                    // bound target.
                    holder.itemLayout.setOnClickListener(v -> holder.onMoreClicked(targets, v));
                });
        disposables.add(disposable);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.videocreator.action.DELETE_VIDEO");
        filter.addAction("com.videocreator.action.REMOVE_IMAGE");
        // Registered last, after all views exist.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, filter);
    }

    /**
     * Runs on a computation thread. It fills "durationMs" and "thumb" from the file itself, then
     * "title" and "size" from the media-file query when that finds an entry. Any RuntimeException
     * stops extraction and returns whatever keys were set so far.
     */
    public final Map<String, Object> extractVideoInfo(String path) throws IOException {
        Map<String, Object> map = new HashMap<>(2);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // extractMetadata returns a string, parsed as an int and widened to long. A missing or
            // non-numeric value throws NumberFormatException, a RuntimeException, so neither the
            // thumbnail nor the title and size are read.
            long duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            map.put("durationMs", duration);
            // Frame at time 0; a null result is stored as is and leads to the placeholder image.
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0);
            map.put("thumb", bitmap);
            MediaEntity entity = MediaFiles.queryMediaInfo(this, new File(path));
            VideoInfo videoInfo = entity == null ? null : MediaFiles.buildFileItem(entity);
            // Title and size come only from the media-file entry; a file it does not know leaves
            // both keys absent.
            if (videoInfo != null) {
                String title = videoInfo.fileTitle;
                long size = videoInfo.fileSize;
                map.put("title", title);
                map.put("size", size);
            }
        } catch (RuntimeException e) {
        } finally {
            // release sits in finally so the retriever is freed on both paths, and its own
            // RuntimeException is swallowed so the partial map is still returned.
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException ignored) {
            }
        }
        return map;
    }

    /**
     * Runs on a computation thread. It lists every activity that accepts SEND with the MIME type
     * for this type, builds a ShareTarget per match with label, icon, stored last-use time and the
     * rank from MediaFiles.getAppIndex, then sorts them by ShareTarget's natural order.
     */
    public final List<ShareTarget> queryShareTargets(int type) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.addCategory("android.intent.category.DEFAULT");
        // For a type other than 0 or 4, no MIME type is set and the query runs on the bare SEND
        // action.
        if (type == 0) {
            intent.setType("video/*");
        } else if (type == 4) {
            intent.setType("image/gif");
        }
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activityInfos = packageManager.queryIntentActivities(intent, 0);

        List<ShareTarget> targetList = new ArrayList<>();
        for (ResolveInfo resolveInfo : activityInfos) {
            ShareTarget target = new ShareTarget();
            target.packageName = resolveInfo.activityInfo.packageName;
            target.className = resolveInfo.activityInfo.name;
            target.label = resolveInfo.loadLabel(packageManager).toString();
            ShareTracker.track(this, resolveInfo.activityInfo.packageName);
            target.icon = resolveInfo.loadIcon(packageManager);
            // Reads back the time written by ShareViewHolder.bind, keyed by class name and type,
            // so video and GIF shares are tracked apart.
            target.lastUseTime = ShareUsageStore.getInstance(this).getLastUseTime(target.className, type);
            target.rank = MediaFiles.getAppIndex(getApplicationContext(), target.packageName);
            targetList.add(target);
        }

        Collections.sort(targetList);

        return targetList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_area) {
            if (type == 0) {
                // The file is checked again because it may have been removed after onCreate
                // validated it.
                if (!VideoUtils.isFileExists(videoPath)) {
                    MediaUtils.showShortToast(R.string.vids_video_not_found);
                } else {
                    PlayerActivity.launch(VideoEditResultActivity.this, videoPath, "editResult");
                }
            } else if (type == 4) {
                File file = new File(videoPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                // From Android N on, the GIF is exposed through the app's FileProvider authority
                // with read permission granted; older versions pass a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this,
                            "com.lanvolia.videoeditor.videocreator.fileprovider",
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "image/gif");
                startActivity(intent);
            }
        } else if (id == R.id.result_page_compress_button) {
            Bundle bundle = new Bundle();
            bundle.putString("page", "video_edit_result_page");
            bundle.putString("btn", "one_click_compress");
            MediaUtils.reportEvent("click", bundle);
            // The compress dialog starts only after storage permission is granted and the path is
            // non-empty; the page then closes. If permission is denied, nothing happens.
            VideoUtils.requestPermission(this, granted -> {
                if (granted && !TextUtils.isEmpty(videoPath)) {
                    VideoUtils.startCompressDialog(VideoEditResultActivity.this, videoPath, "video_save_result_page");
                    VideoUtils.reportCompressPageClick("result_compress_tab");
                    finish();
                }
            }, "result_video_compress", StoragePermissions.storagePermissions);
        } else if (id == R.id.vids_back) {
            finish();
        }
    }

    /**
     * Static but operates on the given activity; the inner decoration and adapter are created with
     * activity.new because they need an enclosing instance. Everything inside the null check runs
     * on the first call only.
     */
    public static void showShareDialog(VideoEditResultActivity activity, List<ShareTarget> targets) {
        if (activity.shareDialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.vids_share_layout, null);
            RecyclerView shareList = (RecyclerView) view.findViewById(R.id.vids_share_list_recycle_view);
            // The spacing comes from the share-item bottom-margin dimension, applied under every
            // grid cell.
            shareList.addItemDecoration(activity.new SpacingDecoration(activity.getResources().getDimensionPixelOffset(R.dimen.vids_share_item_margin_bottom)));
            int spanCount = 4;
            GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
            shareList.setLayoutManager(layoutManager);
            RecyclerView.Adapter shareAdapter = activity.new ShareAdapter(targets);
            shareList.setAdapter(shareAdapter);
            activity.shareDialog = new CustomDialog(activity);
            // Full screen width and wrap-content height, so the dialog spans the bottom edge.
            activity.shareDialog.setWidth(MediaUtils.getScreenWidth(activity));
            activity.shareDialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Show as a dimmed bottom sheet.
            Window window = activity.shareDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            activity.shareDialog.setWindowAnimations(R.style.vids_bottom_dialog_anim);
            // Cleared so the dialog shows only the custom share grid.
            activity.shareDialog.setTitleText((String) null);
            activity.shareDialog.setCanceledOnTouchOutside(true);
            activity.shareDialog.setCustomView(view);
        }
        activity.shareDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // thumbView is still null when onCreate finishes early on an invalid path, so the Glide
        // clear is skipped then.
        if (thumbView != null) {
            Glide.with(this).clear(thumbView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Disposed first so neither background chain delivers results to views that are being torn
        // down.
        disposables.dispose();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // Any exception from unregistering is swallowed so the rest of teardown still runs; this
        // matters when onCreate returned before registering.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        } catch (Exception ignored) {
        }
        // Ask for a rating once, after the user has shared the video.
        if (!rateTriggered) {
            if (shareDone) {
                shareDone = false;
                Intent triggerIntent = new Intent("com.videocreator.action.trigger_rate");
                triggerIntent.putExtra("reason", "resultShare");
                LocalBroadcastManager.getInstance(this).sendBroadcast(triggerIntent);
            }
            // Set whether or not a broadcast was sent, so this instance never evaluates the rating
            // block again.
            rateTriggered = true;
        }
        super.onDestroy();
    }

    /**
     * Opens the page in video mode (type 0).
     */
    public static void launch(Context context, String videoPath) {
        launchWithType(context, videoPath, 0);
    }

    public static void launchWithType(Context context, String videoPath, int type) {
        Intent intent = new Intent(context, VideoEditResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extra_path", videoPath);
        context.startActivity(intent);
    }

    /**
     * Returns the value it just stored.
     */
    public static boolean setShareDone(VideoEditResultActivity activity, boolean value) {
        activity.shareDone = value;
        return value;
    }

    public static int getType(VideoEditResultActivity activity) {
        return activity.type;
    }

    public static String getVideoPath(VideoEditResultActivity activity) {
        return activity.videoPath;
    }

}
