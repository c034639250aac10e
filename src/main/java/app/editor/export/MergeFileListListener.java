/*
 * Handles events from the merge file list. When playback stops it may reset the renderer's zoom,
 * and when files are added it checks them off the main thread and appends the valid ones to the
 * activity's timeline. Clips are built and validated on a computation thread. The timeline,
 * adapter and renderer are then updated together on the main thread, and the mergeProject view
 * stays visible while this runs.
 */
package app.editor.export;

import android.view.View;

import app.editor.project.Clip;
import app.media.bytes.MediaUtils;
import app.merge.function.MergeVideoAdapter;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

public class MergeFileListListener implements MergeVideoAdapter.MergeListener {

    public final MergeVideoAndImageActivity activity;

    public MergeFileListListener(MergeVideoAndImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStop() {
        // Zoom is reset only when the renderer reports status 2; any other status leaves it as it
        // is.
        if (MergeVideoAndImageActivity.getMergeRender(activity).getStatus() == 2) {
            MergeVideoAndImageActivity.getMergeRender(activity).resetZoom();
        }
    }

    @Override
    public void onFilesAdded(final ArrayList<MediaItem> items) {
        // A null list returns before anything is shown or recorded. An empty list still runs the
        // chain and adds nothing.
        if (items == null) {
            return;
        }

        MergeVideoAndImageActivity.mergeProject(activity).setVisibility(View.VISIBLE);
        // mergeProject is hidden in both consumers. If the chain fails, the error is printed and
        // no clip is added.
        final ArrayList<Clip> added = new ArrayList<>();
        // The added list is filled inside map on the computation thread and read by the success
        // consumer on the main thread, which runs only after map has returned.
        Disposable task = Observable.just(items)
            .map((Function<ArrayList<MediaItem>, Boolean>) mediaItems -> {
                // error turns true if any item fails isValidClip, but the valid items are still
                // kept. For example, three items with one broken one add two clips and show the
                // toast.
                boolean error = false;

                for (MediaItem item : mediaItems) {
                    Clip clip = MergeVideoAndImageActivity.createClip(activity, item);
                    if (MergeVideoAndImageActivity.isValidClip(activity, clip)) {
                        // 增加文件到数据流里面
                        added.add(clip);
                    } else {
                        error = true;
                    }
                }

                return error;
            }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(error -> {
                if (error) {
                    MediaUtils.showLongToast(
                        VidsMakerApplication.appContext,
                        R.string.vids_merge_at_least_one_file_broken);
                }

                // Clips are appended and the list is sorted by Clip's natural order before the
                // adapter and renderer are refreshed, so both see the sorted timeline.
                MergeVideoAndImageActivity.getTimeline(activity).clips.addAll(added);
                Collections.sort(MergeVideoAndImageActivity.getTimeline(activity).clips);
                MergeVideoAndImageActivity.mergeProject(activity).setVisibility(View.GONE);
                MergeVideoAndImageActivity.getClipAdapter(activity).notifyDataSetChanged();
                MergeVideoAndImageActivity.getMergeRender(activity)
                    .setDataSource(MergeVideoAndImageActivity.getTimeline(activity));

            }, throwable -> {
                throwable.printStackTrace();
                MergeVideoAndImageActivity.mergeProject(activity).setVisibility(View.GONE);
                MediaUtils.showLongToast(
                    VidsMakerApplication.appContext,
                    R.string.vids_merge_at_least_one_file_broken);
            });

        MergeVideoAndImageActivity.initialProject(activity).add(task);
        // This runs right after subscribing, before validation finishes, and records every item
        // passed in, broken ones included.
        MergeVideoAndImageActivity.recordImportedItems(activity, items);
    }
}
