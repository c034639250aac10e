/*
 * Shows local videos in a vertical list and switches between loading, list, empty and
 * no-permission views. onCreateView builds the root view once and starts a background scan,
 * handing it a VideoScanner built on this fragment. updateAdapter then creates the adapter on
 * first use or refreshes it. The receiver registered in onCreate passes broadcast paths to
 * addVideoPath and removeVideo, and reloads after storage permission is granted.
 */
package app.localvideo.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.base.BaseFragment;
import app.clip.sort.ClipWrapper;
import app.clip.sort.VideoScanListener;
import app.core.storage.task.ThreadUtils;
import app.media.files.MediaFiles;
import app.media.model2.MediaEntity;
import app.media.model2.VideoInfo;
import app.permission.constants.PermissionUtils;
import app.permission.constants.StoragePermissions;
import app.util.Logger;
import app.util.VideoUtils;
import app.util.state.PermissionState;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.EmptyView;
import com.lanvolia.videoeditor.videocreator.base.ui.NoPermissionView;

import java.io.File;
import java.util.ArrayList;

public class LocalVideosFragment extends BaseFragment {
    private static final String TAG = "LocalVideosFragment";

    /**
     * Only entries of type 1 hold a VideoInfo in info, and only they are counted or matched by
     * path. The adapter holds this same list object.
     */
    public ArrayList<ClipWrapper> items = new ArrayList<>();
    public LocalVideoAdapter adapter;

    public View rootView;
    public RecyclerView recyclerView;
    public View loadingView;
    public EmptyView emptyView;
    public NoPermissionView noPermissionView;

    /**
     * The receiver reads this before acting on any broadcast, and it is set through setReady.
     */
    public boolean ready;

    public BroadcastReceiver videoReceiver = new LocalVideoReceiver(this);

    public static void addVideoPath(final LocalVideosFragment fragment, final String path) {
        // Returns until onCreateView and the first updateAdapter have run, since the insert below
        // needs the adapter and these views.
        if (fragment.adapter == null || fragment.recyclerView == null ||
                fragment.loadingView == null) {
            return;
        }
        // The duplicate check runs on the calling thread: a path already listed as a type-1 entry
        // is logged and not added again.
        boolean containItem = false;
        for (int i = 0; i < fragment.items.size(); i++) {
            ClipWrapper clipWrapper = fragment.items.get(i);
            if (clipWrapper.type == 1 && TextUtils.equals(path, ((VideoInfo) clipWrapper.info).path)) {
                containItem = true;
                break;
            }
        }
        if (containItem) {
            Logger.debug(TAG, "已存在此地址视频:" + path);
            return;
        }

        // Reading media info from the file runs off the main thread, and the result is posted back
        // to the main thread because list and view changes must happen there.
        ThreadUtils.execute(() -> {
            MediaEntity mediaEntity = MediaFiles.queryMediaInfo(fragment.getContext(),
                    new File(path));
            if (mediaEntity != null) {
                VideoInfo videoInfo = MediaFiles.buildFileItem(mediaEntity);
                if (videoInfo == null) {
                    return;
                }
                ThreadUtils.runOnMainThread(() -> {
                    if (!fragment.isAdded()) {
                        return;
                    }
                    ClipWrapper clipWrapper = new ClipWrapper();
                    clipWrapper.type = 1;
                    clipWrapper.info = videoInfo;
                    // New videos go first. The row is inserted at 0, only that row is announced to
                    // the adapter, any empty view is left, and the list scrolls so the new row
                    // shows.
                    fragment.items.add(0, clipWrapper);
                    fragment.adapter.notifyItemInserted(0);
                    fragment.setViewState(LoadState.NORMAL);
                    fragment.recyclerView.scrollToPosition(0);
                });
            }
        });
    }

    /**
     * The first call adds the spacing decoration and attaches a new adapter on the shared list, so
     * the decoration is added only once. Later calls refresh every row. In both cases the view
     * state follows whether any type-1 entry exists.
     */
    public static void updateAdapter(LocalVideosFragment fragment) {
        if(!fragment.isAdded()){
            return;
        }
        if (fragment.adapter == null) {
            Context context = fragment.getContext();
            int margin = fragment.getResources().getDimensionPixelSize(R.dimen.local_video_item_margin);
            fragment.recyclerView.addItemDecoration(fragment.new VideoSpacingDecoration(margin));
            fragment.adapter = new LocalVideoAdapter(context, fragment.items);
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }

        boolean empty = fragment.isEmptyList(fragment.items);
        fragment.setViewState(empty ? LoadState.EMPTY : LoadState.NORMAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once and kept across view recreations, so the scan starts only on the
        // first call and later calls reuse the same list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_tab_video_fragment, null);

            recyclerView = rootView.findViewById(R.id.video_recycle_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.getItemAnimator().setChangeDuration(0);

            loadingView = rootView.findViewById(R.id.video_loading_view);
            setViewState(LoadState.LOADING);

            Context context = getContext();
            VideoScanListener listener = new VideoScanner(this);
            // The context is captured before the thread starts. The scan then runs off the main
            // thread with the VideoScanner as its listener.
            ThreadUtils.execute(() -> VideoUtils.loadLocalVideos(context, listener));
        }

        // A view can have only one parent, so the kept root is detached from its previous
        // container before the framework attaches it again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Does nothing before the views and adapter exist, or after the fragment is detached.
     */
    public final synchronized void removeVideo(String path) {
        if (!isAdded() || adapter == null || recyclerView == null || loadingView == null) {
            return;
        }

        int removeIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            ClipWrapper clipWrapper = items.get(i);
            if (clipWrapper.type == 1 && TextUtils.equals(path, ((VideoInfo)
                    clipWrapper.info).path)) {
                removeIndex = i;
                break;
            }
        }

        // Only the first matching entry is removed, and an unknown path leaves the list unchanged.
        if (removeIndex != -1) {
            items.remove(removeIndex);
            adapter.notifyItemRangeRemoved(removeIndex, 1);
        }

        boolean empty = isEmptyList(items);
        // Only the empty state is set here; a list that still has videos keeps its current state.
        if (empty) {
            setViewState(LoadState.EMPTY);
        }
    }

    /**
     * Counts type-1 entries only, so a list that holds only other entry types still counts as
     * empty.
     */
    public final boolean isEmptyList(ArrayList<ClipWrapper> list) {
        int count = 0;
        for (ClipWrapper item : list) {
            if (item.type == 1) {
                ++count;
            }
        }
        return count == 0 ? true : false;
    }

    public final void setViewState(LoadState state) {
        // The loading view shows only in LOADING. The list is visible in NORMAL and EMPTY and
        // hidden in LOADING and NO_PERMISSION.
        loadingView.setVisibility(state == LoadState.LOADING ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(state == LoadState.NORMAL || state == LoadState.EMPTY ?
                View.VISIBLE : View.GONE);

        boolean empty = state == LoadState.EMPTY;
        if (empty) {
            if (emptyView == null) {
                // A ViewStub can be inflated only once and then leaves the layout, so the inflated
                // view is kept in emptyView and later just shown again.
                ViewStub viewStub = rootView.findViewById(R.id.video_empty_view);
                emptyView = (EmptyView) viewStub.inflate();
                emptyView.setIcon(R.drawable.vids_no_video_icon);
                emptyView.setMessage(R.string.vids_no_available_video);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        boolean noPermission = state == LoadState.NO_PERMISSION;
        // This runs for every state, so the first setViewState call inflates the no-permission
        // view even when it stays hidden.
        setNoPermissionVisible(noPermission);
    }

    /**
     * Runs the same background scan as onCreateView. It needs rootView and its views to exist
     * already, because setViewState uses them.
     */
    public final void loadVideos() {
        Logger.debug(TAG, "dypm storagePermissionGranted");
        setViewState(LoadState.LOADING);
        Context context = getContext();
        VideoScanListener listener = new VideoScanner(this);
        ThreadUtils.execute(() -> VideoUtils.loadLocalVideos(context, listener));
    }

    public final void setNoPermissionVisible(boolean visible) {
        if (noPermissionView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.video_no_permission_view);
            noPermissionView = (NoPermissionView) viewStub.inflate();
            noPermissionView.setButtonClickListener(view -> {
                // When permission is already held, this sends the same broadcast the fragment
                // listens for, so its receiver calls loadVideos. Otherwise a permission request is
                // started.
                if (PermissionUtils.hasPermissions(getContext(), StoragePermissions.storagePermissions)) {
                    // Permission already granted: notify listeners so the list reloads
                    Context context = getContext();
                    PermissionState.pending = null;
                    Intent intent = new Intent("action_storage_permission_granted");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    VideoUtils.requestPermission(getContext(), null, "local_video", StoragePermissions.storagePermissions);
                }
            });
        }
        noPermissionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void removeVideoPath(LocalVideosFragment fragment, String path) {
        fragment.removeVideo(path);
    }

    public static void applyState(LocalVideosFragment fragment, LoadState state) {
        fragment.setViewState(state);
    }

    public static boolean isReady(LocalVideosFragment fragment) {
        return fragment.ready;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and test it in one expression.
     */
    public static boolean setReady(LocalVideosFragment fragment, boolean isReady) {
        fragment.ready = isReady;
        return isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter videoFilter = new IntentFilter();
        videoFilter.addAction("com.videocreator.action.VIDEO_CREATED");
        videoFilter.addAction("com.videocreator.action.DELETE_VIDEO");

        videoFilter.addAction("action_storage_permission_granted");
        // The receiver stays registered from onCreate to onDestroy, so broadcasts can arrive while
        // no view exists. The null checks in addVideoPath and removeVideo cover that case.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(videoReceiver, videoFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoReceiver);
        super.onDestroy();
    }

    public static ArrayList getItems(LocalVideosFragment fragment) {
        return fragment.items;
    }

    public static void onStorageGranted(LocalVideosFragment fragment) {
        fragment.loadVideos();
    }

    public static void showNoPermissionOf(LocalVideosFragment fragment, boolean visible) {
        fragment.setNoPermissionVisible(visible);
    }

    enum LoadState {
        LOADING, NORMAL, EMPTY, NO_PERMISSION
    }


    // Outer items get a full margin on their outer edge, inner gaps are split in half.
    private class VideoSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public VideoSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Worked example with spacing 16: the first row gets 16 above and 8 below, middle rows
            // get 8 and 8, and the last row gets 8 and 16. Each gap between rows is then 16, the
            // same as the outer edges. With a single row, the first-row branch wins.
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();
            if (position == 0) {
                outRect.top = spacing;
                outRect.bottom = spacing / 2;
            } else {
                if (position == count - 1) {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing;
                } else {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

}
