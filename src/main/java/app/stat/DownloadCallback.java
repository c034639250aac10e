/*
 * Reacts to the lifecycle of one download described by a DownloadInfo. onStart records a start
 * event, onProgress publishes throttled progress events to the shared DownloadStorage, and
 * onComplete copies the finished cache file to its final path, reports the package name when the
 * file parses as an Android package archive, removes the item from the download or preload
 * registry and records the final status. The extras tag picks the branch: "preload_bkg" gets no
 * tracking, "preload_file" uses the preload trackers and registry, and any other value is treated
 * as a regular download. lastProgressBytes and lastProgressTime carry throttling state from one
 * onProgress call to the next.
 */
package app.stat;

import app.util.Logger;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

import java.io.File;

public class DownloadCallback implements app.stat.DownloadListener
{
    public final DownloadInfo info;
    /**
     * Wall-clock time in ms of the last published progress event; it starts at 0, so the first
     * call passes the time check.
     */
    public long lastProgressTime;
    public DownloadStorage storage;
    /**
     * Byte count at the last published progress event; together with lastProgressTime it throttles
     * onProgress.
     */
    public long lastProgressBytes;

    public DownloadCallback(final Context context, final DownloadInfo info) {
        super();
        this.info = info;
        this.storage = DownloadStorage.getInstance();
    }

    @Override
    public void onStart(final Context context, final DownloadResult downloadResult, final long bytes) {
        // Background preloads record no start event, while file preloads and all other downloads
        // go to separate trackers.
        if (!"preload_bkg".equals(this.info.extras)) {
            if ("preload_file".equals(this.info.extras)) {
                DownloadTracker.trackPreloadFile(this.info.id, this.info.uri);
            }
            else {
                DownloadTracker.trackDownload(this.info.id, this.info.uri);
            }
        }
    }

    @Override
    public void onProgress(final Context context, final DownloadResult downloadResult, final long downloadedBytes) {
        final String id = this.info.id;
        if (downloadResult.file == null) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // Publishes only when more than 4096 bytes and more than 1500 ms have passed since the
        // last event, but always when downloadedBytes equals the total size. Example: last event
        // at 10000 bytes, now 13000 bytes after 2 s, so 3000 ≤ 4096 and the call is skipped unless
        // 13000 is the total.
        if ((downloadedBytes - this.lastProgressBytes <= 4096L || currentTimeMillis - this.lastProgressTime <= 1500L) && downloadedBytes != downloadResult.totalSize) {
            return;
        }
        final ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.done = downloadResult.bytesDone;
        downloadResult.file.getAbsolutePath();
        final long totalSize = downloadResult.totalSize;
        final int attempts = downloadResult.attempts;
        // The throttle state is updated after publishing, so the next call measures from this
        // event.
        this.storage.publish(progressEvent);
        this.lastProgressBytes = downloadedBytes;
        this.lastProgressTime = currentTimeMillis;
    }

    @Override
    public void onComplete(final Context context, final DownloadResult downloadResult, final byte[] array) {
        if (DownloadFlags.debug) {
            Logger.el(CommonUtils.builder("download info extras is : ").append(this.info.extras).append(", uri is : ").append(this.info.uri)
                    .toString());
        }
        // On a 200 result the cached file is copied to the final save path; the status becomes 492
        // unless the copy succeeds.
        if (downloadResult.status == 200) {
            final File cacheFile = downloadResult.file;
            downloadResult.file = FilePaths.completeSaveFile(this.info.uri, this.info.id);
            int status = 492;
            final File targetFile = downloadResult.file;
            if (cacheFile != null && targetFile != null) {
                boolean copied = false;
                // An exception from the copy is swallowed and counts as a failed copy.
                try {
                    copied = ClipUtils.copyFile(cacheFile, targetFile);
                }
                catch (Throwable e) {
                    if (DownloadFlags.debug) {
                        e.printStackTrace();
                    }
                }
                if (copied) {
                    status = 200;
                }
                else {
                    // A failed copy deletes the partial target file.
                    downloadResult.file.delete();
                }
            }
            else {
                Logger.el(CommonUtils.builder("copy fail cacheFile=", cacheFile, ", targetFile=").append(downloadResult.file).toString());
            }
            downloadResult.status = status;
        }
        // Background preloads skip this step; for the others the package name is tracked only when
        // the file parses as a package archive.
        if (downloadResult.status == 200 && !"preload_bkg".equals(this.info.extras) && downloadResult.file != null) {
            final PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(downloadResult.file.getAbsolutePath(), 0);
            if (packageArchiveInfo != null) {
                if ("preload_file".equals(this.info.extras)) {
                    DownloadTracker.trackPreloadPackage(this.info.id, this.info.uri, packageArchiveInfo.packageName);
                }
                else {
                    DownloadTracker.trackDownloadPackage(this.info.id, this.info.uri, packageArchiveInfo.packageName);
                }
            }
        }
        // The id+uri key is null when either part is empty. Both preload kinds are removed from
        // the preload registry, and everything else from the downloads registry.
        final String combine = FilePaths.combine(this.info.id, this.info.uri);
        if (!"preload_bkg".equals(this.info.extras) && !"preload_file".equals(this.info.extras)) {
            final boolean b3 = PreloadRegistry.downloads.dequeue(combine);
            if (DownloadFlags.debug) {
                Logger.el("dequeue download success: " + b3);
            }
        }
        else {
            final boolean b2 = PreloadRegistry.preloads.dequeue(combine);
            if (DownloadFlags.debug) {
                Logger.el("dequeue preload success: " + b2);
            }
        }
        final int status = downloadResult.status;
        final DownloadEntry storage = StorageUtils.findStorage(this.info.id);
        // A stored entry leaves the download queue only when the status is 200 and the entry
        // reports itself complete.
        if (storage != null && status == 200 && storage.isComplete()) {
            DownloadQueue.getInstance().remove(storage);
        }
        // The final status is recorded in every case, including a 492 set by a failed copy above.
        DownloadStats.getInstance().record(downloadResult.status, this.info.extras, this.info.id);
    }
}
