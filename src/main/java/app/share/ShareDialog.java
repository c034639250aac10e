/*
 * Builds a bottom-sheet share chooser. loadTargets asks the package manager for activities that
 * accept ACTION_SEND with the MIME type chosen by shareType, ranks and trims them, then posts
 * showDialog to the main thread, which shows them in a four-column grid. When more than eight
 * targets resolve, only the first seven stay visible, followed by a "more" cell; tapping that cell
 * or dragging up on the grid brings the hidden ones back. Tapping a target either hands links to
 * ShareIntents or copies the first link to the clipboard, then dismisses the dialog. shareType,
 * links, copyLinkEnabled, overflowDisabled and resolver are read by loadTargets and the click
 * handlers, so they must be set before loadTargets is called.
 */
package app.share;

import app.media.bytes.MediaUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.media.files.MediaFiles;
import app.player.listeners.PlayerTranslateCallback;
import app.util.Logger;
import app.util.ShareTracker;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.base.ui.DialogActivity;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cells currently shown by the grid, in display order; the adapter reads this list directly,
     * so it must be non-null before showDialog runs.
     */
    public List<ShareTarget> targets;

    /**
     * Chooses the query and the click action: 0 video, 1 images, 2 and 3 text, 4 GIF; any other
     * value leaves both lists untouched.
     */
    public int shareType;
    /**
     * Targets held back by addMoreItem; expandOverflow empties it, so a non-empty list means the
     * "more" cell is still the last entry of targets.
     */
    public List<ShareTarget> overflowTargets;
    public ShareAdapter adapter;
    /**
     * Payload for the share: paths of the images for types 1 and 4, otherwise only the first entry
     * is used, so it needs at least one element for types 0, 2, 3 and the copy-link cell.
     */
    public List<String> links;
    /**
     * Stays null until the dialog is built, either directly in showDialog or later through the
     * DialogActivity callback.
     */
    public CustomDialog dialog;
    /**
     * When true, addMoreItem keeps every target visible and no "more" cell is added.
     */
    public boolean overflowDisabled = false;

    /**
     * Receives the shared text and the chosen package just before a text share (types 2 and 3).
     */
    public interface ShareResolver{
        String resolve(String key, String pkg);
    }

    public ShareDialog(Context context) {
        this.context = context;
    }

    /**
     * When set, it is also cast to PlayerTranslateCallback to reach its activity, so any resolver
     * assigned here must be of that type.
     */
    public ShareResolver resolver;

    /**
     * Only read for shareType 3, where it adds a copy-link cell at the front of the grid.
     */
    public boolean copyLinkEnabled;

    /**
     * Fills targets and overflowTargets for the current shareType and then schedules showDialog.
     * Every branch starts fresh lists, so calling it again replaces the previous targets. Sorted
     * branches order by ShareTarget.compareTo: a lower rank comes first, and within the same rank
     * the most recently used comes first.
     */
    public void loadTargets() {
        if (shareType == 1) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("image/*");
            // The package manager comes from the application context, so the query does not depend
            // on which context the dialog was created with.
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            targets = new ArrayList<>();
            overflowTargets = new ArrayList<>();
            for (ResolveInfo info : infos) {
                ShareTarget shareTarget = new ShareTarget();
                shareTarget.packageName = info.activityInfo.packageName;
                shareTarget.className = info.activityInfo.name;
                shareTarget.label = info.loadLabel(packageManager).toString();
                ShareTracker.track(context, info.activityInfo.packageName);
                shareTarget.icon = info.loadIcon(packageManager);
                // Never-used targets read back 0, so within a rank they sort after any target used
                // before.
                shareTarget.lastUseTime = ShareUsageStore.getInstance(context).getLastUseTime(info.activityInfo.name, shareType);
                shareTarget.rank = getPriority1(context, shareTarget.packageName, shareTarget.className);
                targets.add(shareTarget);
            }
            // Sorting happens before addMoreItem, so the seven kept visible are the best-ranked
            // ones.
            Collections.sort(targets);
            addMoreItem();
        } else if (shareType == 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("video/*");
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            targets = new ArrayList<>();
            overflowTargets = new ArrayList<>();
            for (ResolveInfo info : infos) {
                ShareTarget shareTarget = new ShareTarget();
                shareTarget.packageName = info.activityInfo.packageName;
                shareTarget.className = info.activityInfo.name;
                shareTarget.label = info.loadLabel(packageManager).toString();
                ShareTracker.track(context, info.activityInfo.packageName);
                shareTarget.icon = info.loadIcon(packageManager);
                shareTarget.lastUseTime = ShareUsageStore.getInstance(context).getLastUseTime(info.activityInfo.name, shareType);
                // The video branch ranks by MediaFiles.getAppIndex instead of the fixed priority
                // tables below.
                shareTarget.rank = MediaFiles.getAppIndex(context, shareTarget.packageName);
                targets.add(shareTarget);
            }
            Collections.sort(targets);
            addMoreItem();
        } else if (shareType == 2) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("text/plain");
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            targets = new ArrayList<>();
            overflowTargets = new ArrayList<>();
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.packageName;
                // Three fixed package names are skipped for plain text sharing; the remaining
                // targets are not sorted and carry no rank or use time, so they keep the package
                // manager's order.
                if (TextUtils.equals(packageName, "com.facebook.katana")
                        || TextUtils.equals(packageName, "com.twitter.android")
                        || TextUtils.equals(packageName, "com.whatsapp")) {
                    //不包含
                } else {
                    ShareTarget shareTarget = new ShareTarget();
                    shareTarget.packageName = info.activityInfo.packageName;
                    shareTarget.className = info.activityInfo.name;
                    shareTarget.label = info.loadLabel(packageManager).toString();
                    ShareTracker.track(context, info.activityInfo.packageName);
                    shareTarget.icon = info.loadIcon(packageManager);
                    targets.add(shareTarget);
                }
            }
            addMoreItem();
        } else if (shareType == 3) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("text/plain");
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            targets = new ArrayList<>();
            overflowTargets = new ArrayList<>();
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.packageName;
                ShareTarget shareTarget = new ShareTarget();
                shareTarget.packageName = packageName;
                shareTarget.className = info.activityInfo.name;
                shareTarget.label = info.loadLabel(packageManager).toString();
                ShareTracker.track(context, packageName);
                shareTarget.icon = info.loadIcon(packageManager);
                shareTarget.lastUseTime = ShareUsageStore.getInstance(context).getLastUseTime(info.activityInfo.name, shareType);
                shareTarget.rank = getPriority2(context, shareTarget.packageName, shareTarget.className);
                targets.add(shareTarget);
            }
            Collections.sort(targets);
            // The copy-link cell is added after sorting so that it always sits first, and it
            // counts toward the seven visible cells when addMoreItem trims.
            if (targets != null && copyLinkEnabled) {
                ShareTarget shareTarget = new ShareTarget();
                // This sentinel package name is what the click handler checks to recognise the
                // copy-link cell; it is never used to start an intent.
                shareTarget.packageName = "share_item_copy_nam";
                shareTarget.className = "share_item_copy_nam";
                shareTarget.label = context.getResources().getString(R.string.vids_copy_link);
                shareTarget.icon = context.getResources().getDrawable(R.drawable.vids_promotion_copy_icon);
                targets.add(0, shareTarget);
            }
            addMoreItem();
        } else if (shareType == 4) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("image/gif");
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            targets = new ArrayList<>();
            overflowTargets = new ArrayList<>();
            for (ResolveInfo info : infos) {
                ShareTarget shareTarget = new ShareTarget();
                shareTarget.packageName = info.activityInfo.packageName;
                shareTarget.className = info.activityInfo.name;
                shareTarget.label = info.loadLabel(packageManager).toString();
                ShareTracker.track(context, info.activityInfo.packageName);
                shareTarget.icon = info.loadIcon(packageManager);
                shareTarget.lastUseTime = ShareUsageStore.getInstance(context).getLastUseTime(info.activityInfo.name, shareType);
                shareTarget.rank = getPriority1(context, shareTarget.packageName, shareTarget.className);
                targets.add(shareTarget);
            }
            Collections.sort(targets);
            addMoreItem();
        }
        // Building and showing the dialog is always deferred to the main looper, even when
        // loadTargets is called from another thread.
        handler.post(this::showDialog);
    }


    /**
     * Inflates the share layout, attaches the grid adapter over targets, and shows it as a
     * full-width, bottom-gravity cancelable dialog.
     */
    public final void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vids_share_layout, null);
        RecyclerView mRecyclerView = view.findViewById(R.id.vids_share_list_recycle_view);
        // Four columns give two rows for the eight cells left by addMoreItem.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        int linmitMargin = context.getResources().getDimensionPixelOffset(R.dimen.vids_share_item_margin_bottom);
        mRecyclerView.addItemDecoration(new SpacingDecoration(linmitMargin));
        // Expands the hidden targets when the finger moves upward; returning false keeps normal
        // RecyclerView scrolling and item clicks working.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // ACTION_DOWN is not handled, so the reference point is the first MOVE
                        // event of each gesture.
                        if (!touchStarted) {
                            touchStarted = true;
                            touchStartY = event.getY();
                        }
                        float curY = event.getY();
                        float dis = touchStartY - curY;
                        // Start minus current Y is positive when the finger moves up; for example,
                        // starting at 300 and moving to 285 gives 15, which triggers expansion,
                        // while moving to 295 gives 5 and does nothing.
                        if (dis > 10) {
                            if (overflowTargets != null && overflowTargets.size() > 0) {
                                expandOverflow();
                            }
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    // Resetting here makes the next gesture pick a new start point.
                    case MotionEvent.ACTION_UP: {
                        touchStarted = false;
                        touchStartY = 0;
                    }
                }
                return false;
            }
        });
        adapter = new ShareAdapter();
        mRecyclerView.setAdapter(adapter);
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        int screenWidth = MediaUtils.getScreenWidth(context);
        builder.width = screenWidth;
        builder.windowGravity = Gravity.BOTTOM;
        builder.windowAnimations = R.style.vids_bottom_dialog_anim;
        builder.titleText = null;
        builder.customView = view;
        builder.cancelable = true;
        // On cancel, the resolver's activity is marked as no longer sharing, and its player state
        // is restored only if playback is not running.
        builder.cancelListener = d -> {
            if (resolver != null) {
                PlayerActivity.setSharing(((PlayerTranslateCallback) resolver).activity, false);
                if (!PlayerActivity.getPlayer(((PlayerTranslateCallback) resolver).activity).isPlaying()) {
                    PlayerActivity.restoreState(((PlayerTranslateCallback) resolver).activity);
                }
            }
        };
        // An Activity context can host the dialog directly; any other context goes through
        // DialogActivity, which hands back the built dialog through the callback so the click
        // handlers can dismiss it.
        if (context instanceof Activity) {
            dialog = builder.buildDialog(context);
            dialog.show();
        } else {
            DialogActivity.start(context, builder, true, false, d -> dialog = d);
        }

    }

    /**
     * Drag-tracking state shared across calls of the touch listener above.
     */
    public boolean touchStarted;
    public float touchStartY;

    /**
     * Replaces the trailing "more" cell with all held-back targets. Example: 12 targets trimmed to
     * 7 plus "more" (size 8) become 7 + 5 = 12 after removal and appending, so the insert count is
     * 12 - 8 + 1 = 5 starting at position 7. Clearing overflowTargets makes repeated calls, such
     * as from every drag event, do nothing after the first.
     */
    public final void expandOverflow() {
        if (overflowTargets != null && overflowTargets.size() > 0) {
            // The last entry is the "more" cell while overflowTargets is non-empty, because
            // addMoreItem appends it in the same step that fills that list.
            targets.remove(targets.size() - 1);
            targets.addAll(overflowTargets);
            overflowTargets.clear();
            // Position 7 is where addMoreItem placed the "more" cell, so these notifications match
            // that layout.
            adapter.notifyItemRemoved(7);
            adapter.notifyItemRangeInserted(7, targets.size() - 8 + 1);
        }
    }

    /**
     * Fixed ranking used for image and GIF sharing: four listed packages get 0 to 3 and everything
     * else 4, so unlisted apps tie and fall back to last-use order.
     */
    private static int getPriority1(Context context, String packageName, String className) {
        switch (packageName) {
            case "com.whatsapp":
                return 0;
            case "com.facebook.orca":
                return 1;
            case "com.instagram.android":
                return 2;
            case "com.facebook.katana":
                return 3;
        }
        return 4;
    }

    /**
     * Fixed ranking for text sharing with type 3; same scheme as getPriority1 but with a different
     * set of four packages.
     */
    private static int getPriority2(Context context, String packageName, String className) {
        switch (packageName) {
            case "com.whatsapp":
                return 0;
            case "com.facebook.katana":
                return 1;
            case "com.twitter.android":
                return 2;
            case "jp.naver.line.android":
                return 3;
        }
        return 4;
    }


    /**
     * When more than eight targets exist, keeps the first seven, moves the rest into
     * overflowTargets and appends a "more" cell. Example: 12 targets leave 7 visible plus "more"
     * and 5 in overflow; exactly 8 targets are all shown with no "more" cell.
     */
    public final void addMoreItem() {
        if (!overflowDisabled && targets.size() > 8) {
            for (int i = 7; i < targets.size(); i++) {
                overflowTargets.add(targets.get(i));
            }
            // ShareTarget does not override equals, so removeAll matches by identity and removes
            // exactly the moved objects.
            targets.removeAll(overflowTargets);
            ShareTarget shareTarget = new ShareTarget();
            shareTarget.overflow = true;
            shareTarget.label = context.getString(R.string.vids_feed_video_more);
            shareTarget.icon = context.getDrawable(R.drawable.vids_share_dialog_item_more_selector);
            targets.add(shareTarget);
        }
    }

    /**
     * A null item counts as a normal cell rather than the "more" cell.
     */
    public final boolean isMoreItem(ShareTarget item) {
        if (item == null) {
            return false;
        }
        return item.overflow;
    }

    /**
     * Gives every grid cell the same bottom spacing, taken from a dimension resource, and no other
     * offsets.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int bottomMargin;

        public SpacingDecoration(int bottomMargin) {

            this.bottomMargin = bottomMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, bottomMargin);
        }
    }

    /**
     * Binds each entry of targets to a cell and routes its tap; it reads the live list, so changes
     * made by expandOverflow appear after the notifications.
     */
    private class ShareAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return targets.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.vids_share_item_layout, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // The target is captured per bind, so the click listener acts on the entry shown when
            // the cell was bound.
            ShareTarget target = targets.get(position);
            LinearLayout.LayoutParams layoutParams;
            // The "more" cell gets the primary color label and a fixed square icon; app cells let
            // the icon fill its parent.
            if (isMoreItem(target)) {
                itemHolder.labelView.setTextColor(context.getResources().getColor(R.color.vids_colorPrimary));
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.vids_share_list_icon_size);
                layoutParams = new LinearLayout.LayoutParams(margin, margin);
            } else {
                itemHolder.labelView.setTextColor(context.getResources().getColor(R.color.vids_share_item_app_label_color));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            itemHolder.labelView.setText(target.label);
            itemHolder.iconView.setLayoutParams(layoutParams);
            itemHolder.iconView.setImageDrawable(target.icon);
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy-link cell puts the first link on the clipboard as plain text, shows
                    // a toast, clears the sharing flag and dismisses, without starting any other
                    // app.
                    if ("share_item_copy_nam".equals(target.packageName)) {
                        String link = links.get(0);
                        Logger.debug("ShareDialog", "onClick: "+link);
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Product-Link", link);
                        // getSystemService may return null, in which case the copy is skipped but
                        // the toast still shows.
                        if (clipboardManager != null)
                            clipboardManager.setPrimaryClip(mClipData);
                        MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.copy_success);
                        if (resolver != null) {
                            String key = target.packageName + "#" + target.className;
                            String pkg = target.packageName;
                            PlayerActivity.setSharing(((PlayerTranslateCallback) resolver).activity, false);
                        }
                        // The dialog can still be null if DialogActivity has not yet handed it
                        // back, so dismissal is guarded.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        // The "more" cell only expands in place; the dialog stays open.
                        if (isMoreItem(target)) {
                            expandOverflow();
                        } else {
                            // Types 1 and 4 send the whole links list as images; type 0 sends the
                            // first link as a video path; types 2 and 3 send the first link as
                            // text. Last-use time is saved for types 0, 1, 3 and 4, which sort by
                            // it, but not for type 2, which does not sort.
                            if (shareType == 1 || shareType == 4) {
                                ShareIntents.shareImages(context, target, links);
                                ShareUsageStore.getInstance(context).setLastUseTime(target.className, shareType, System.currentTimeMillis());
                            } else if (shareType == 0) {
                                ShareIntents.shareVideo(context, target, links.get(0));
                                ShareUsageStore.getInstance(context).setLastUseTime(target.className, shareType, System.currentTimeMillis());
                            } else if (shareType == 2) {
                                String link = links.get(0);
                                // For text shares, the resolver is notified with the link and the
                                // chosen package before the share intent starts.
                                if(resolver!=null)
                                    resolver.resolve(link, target.packageName);
                                ShareIntents.shareText(context, target, link);
                            } else if (shareType == 3) {
                                String link = links.get(0);
                                if(resolver!=null)
                                    resolver.resolve(link, target.packageName);
                                ShareIntents.shareText(context, target, link);
                                ShareUsageStore.getInstance(context).setLastUseTime(target.className, shareType, System.currentTimeMillis());
                            }
                            // After a share is started, the resolver's activity is marked as no
                            // longer sharing, as on cancel, but without restoring player state.
                            if (resolver != null) {
                                String key = target.packageName + "#" + target.className;
                                String pkg = target.packageName;
                                PlayerActivity.setSharing(((PlayerTranslateCallback) resolver).activity, false);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
            });
        }


    }

    /**
     * Holds the three views of a share cell, looked up once per inflated layout.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView iconView;
        public TextView labelView;

        public ItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.vids_share_item_layout);
            iconView = itemView.findViewById(R.id.vids_share_icon);
            labelView = itemView.findViewById(R.id.vids_share_label);
        }
    }
}
