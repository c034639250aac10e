/*
 * Shows three home-screen tool entries: video edit, compression and video-to-GIF. A tap first asks
 * for storage permission, then opens a media picker. onClick routes the tapped view through
 * runWithPermission to a pick method and logs a click event. Each pick method configures a
 * MediaPickerBuilder, and its result listener starts the matching screen with the chosen media.
 * onCreateView builds the view tree once and returns the same tree on later calls.
 */
package app.home;

import android.os.Bundle;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.bytes.MediaUtils;
import app.base.BaseFragment;
import app.permission.constants.StoragePermissions;
import app.util.Logger;
import app.util.VideoUtils;
import app.picker.MediaPickerBuilder;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;
import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import java.io.File;

public class HomeFunctionFragment extends BaseFragment implements View.OnClickListener {
    public View compressButton;
    public ViewGroup gifButton;
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated only once.
     */
    public View rootView;
    public View editButton;

    @Override
    public void onClick(View view) {
        if (view == this.editButton) {
            // The event is reported right after the request is made, whether or not permission is
            // later granted.
            runWithPermission(this::pickVideoForMerge, "tools_video_edit");
            Bundle bundle = new Bundle();
            bundle.putString("page", "home_page");
            bundle.putString("btn", "video_edit_entrance");
            MediaUtils.reportEvent("click", bundle);
        } else if (view == this.compressButton) {
            runWithPermission(this::pickVideoForCompress, "tools_video_compress");
            Bundle bundle = new Bundle();
            bundle.putString("page", "home_page");
            bundle.putString("btn", "video_compression_entrance");
            MediaUtils.reportEvent("click", bundle);
        } else if (view == this.gifButton) {
            runWithPermission(this::pickVideoForGif, "tools_video_to_gif");
            Bundle bundle = new Bundle();
            bundle.putString("page", "home_page");
            bundle.putString("btn", "video_to_gif_entrance");
            MediaUtils.reportEvent("click", bundle);
        }
    }

    public final void pickVideoForGif() {
        MediaPickerBuilder mediaPickerBuilder = new MediaPickerBuilder(getContext());
        mediaPickerBuilder.dataType = 0;
        mediaPickerBuilder.setFunction(1);
        mediaPickerBuilder.setMultiSelect(false);
        mediaPickerBuilder.maxCount = 1;
        mediaPickerBuilder.minCount = 1;
        // A null or empty result, or a first item with an empty path, opens nothing.
        mediaPickerBuilder.listener = list -> {
            if (list == null || list.isEmpty()) {
                return;
            }
            MediaItem mediaItem = (MediaItem) list.get(0);
            if (mediaItem == null || TextUtils.isEmpty(mediaItem.path)) {
                return;
            }
            GifConvertActivity.start(getContext(), mediaItem.path);
        };
        mediaPickerBuilder.start();
    }

    public final void pickVideoForMerge() {
        MediaPickerBuilder mediaPickerBuilder = new MediaPickerBuilder(getContext());
        mediaPickerBuilder.dataType = 2;
        mediaPickerBuilder.setFunction(2);
        mediaPickerBuilder.setMultiSelect(true);
        // rejects a selection whose merged output would be too large or not fit in free storage
        mediaPickerBuilder.selectionFilter = (list, mediaItem, selecting) -> {
            // Returning false lets the change through, so deselection and a null list are never
            // blocked. Every true return comes with a toast giving the reason.
            if (!selecting || list == null) {
                return false;
            }
            // Sums the candidate and every already selected file; File.length gives 0 for a
            // missing file, so such a path adds nothing.
            long length = new File(mediaItem.path).length();
            for (Object item : list) {
                length += new File(((MediaItem) item).path).length();
            }
            // 20 MB headroom on top of the selected files
            long required = 20971520L + length;
            Logger.info("PickerUtil", "select merge video and size (KB):" + (required / 1024L));
            // Caps the total at 4294967295 bytes, the largest unsigned 32-bit value. Example: two
            // selected files of 2,000,000,000 bytes plus a 300,000,000-byte candidate give
            // 4,300,000,000. With the headroom that becomes 4,320,971,520, which is over the cap,
            // so the candidate is refused.
            if (required > 4294967295L) {
                MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_cut_video_max_file_size_tip);
                return true;
            }
            long totalStorageSize = VideoUtils.getTotalStorageSize();
            long freeStorageSize = VideoUtils.getFreeStorageSize();
            // A reported total size of zero is handled the same way as too little free space.
            if (totalStorageSize == 0L || freeStorageSize < required) {
                MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_cut_video_no_space);
                return true;
            }
            return false;
        };
        mediaPickerBuilder.minCount = 1;
        // Passes the whole selection to the merge screen; only a null result is ignored.
        mediaPickerBuilder.listener = list -> {
            if (list == null) {
                return;
            }
            MergeVideoAndImageActivity.start(getContext(), list);
        };
        mediaPickerBuilder.start();
    }

    public final void pickVideoForCompress() {
        MediaPickerBuilder mediaPickerBuilder = new MediaPickerBuilder(getContext());
        mediaPickerBuilder.dataType = 0;
        mediaPickerBuilder.setFunction(3);
        mediaPickerBuilder.maxCount = 1;
        mediaPickerBuilder.setMultiSelect(false);
        mediaPickerBuilder.listener = list -> {
            if (list == null) {
                return;
            }
            // Opens the compress dialog for the first picked item with "home_page" passed along,
            // then logs a compress-tab click.
            VideoCompressDialogActivity.start(getContext(), ((MediaItem) list.get(0)).path, "home_page");
            Bundle bundle = new Bundle();
            bundle.putString("page", "video_compress_page");
            bundle.putString("btn", "tools_compress_tab");
            MediaUtils.reportEvent("click", bundle);
        };
        mediaPickerBuilder.start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates the layout and wires the views only on the first call; later calls return the
        // same tree.
        if (this.rootView == null) {
            // Inflated without a parent; the returned view is attached by the fragment's
            // container.
            View inflate = layoutInflater.inflate(R.layout.home_tab_function_fragment, (ViewGroup) null);
            this.rootView = inflate;
            this.compressButton = inflate.findViewById(R.id.home_page_video_compression_entrance);
            this.gifButton = (ViewGroup) this.rootView.findViewById(R.id.home_page_video_convert_to_gif_entrance);
            this.editButton = this.rootView.findViewById(R.id.home_page_video_edit_entrance);
            TextView premiumText = (TextView) this.rootView.findViewById(R.id.home_page_video_edit_premium_text);
            ((Group) this.rootView.findViewById(R.id.home_page_video_edit_premium_group)).setVisibility(View.INVISIBLE);
            TextView editText = (TextView) this.rootView.findViewById(R.id.home_page_video_edit_text);
            TextView compressText = (TextView) this.rootView.findViewById(R.id.home_page_video_compression_text);
            TextView gifText = (TextView) this.rootView.findViewById(R.id.home_page_video_convert_to_gif_text);
            // Each label is shown in bold by passing its string resource through
            // VideoUtils.toBoldHtml.
            editText.setText(VideoUtils.toBoldHtml(getResources().getString(R.string.vids_video_edit)));
            compressText.setText(VideoUtils.toBoldHtml(getResources().getString(R.string.vids_video_compress_title)));
            gifText.setText(VideoUtils.toBoldHtml(getResources().getString(R.string.vids_video_to_gif)));
            this.editButton.setOnClickListener(this);
            this.compressButton.setOnClickListener(this);
            this.gifButton.setOnClickListener(this);
        }
        // A reused view may still sit in the container from an earlier view lifecycle. Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    public final void runWithPermission(final Runnable runnable, String str) {
        // The task runs only when the callback reports the permission as granted; a denial does
        // nothing here. The label string goes to requestPermission together with the storage
        // permission list.
        VideoUtils.requestPermission(getContext(), granted -> {
            if (granted) {
                runnable.run();
            }
        }, str, StoragePermissions.storagePermissions);
    }
}
