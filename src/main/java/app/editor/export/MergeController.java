/*
 * Starts an export of the given timeline on the activity's context and lets it be cancelled.
 * start() tells listener first, then builds a fresh ExportTask, hands it a MergeEventForwarder
 * holding this controller as its stitchListener, and executes it. Set listener before start(), or
 * onStart is skipped.
 */
package app.editor.export;

import android.content.Context;

import app.editor.project.Timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;

/**
 * The preview screen's export. It runs the same ExportTask as the editor, with its stitcher events
 * relayed by MergeEventForwarder to listener.
 */
public class MergeController {

    public interface ExportListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String path, boolean hasAudio);

        void onError(Exception exception);

        void onCancel();
    }

    public final Timeline timeline;
    public Context context;
    public ExportTask exportTask;
    public ExportListener listener;

    public MergeController(Timeline timeline, MergeVideoAndImagePreviewActivity activity) {
        this.timeline = timeline;
        this.context = activity;
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        exportTask = new ExportTask(timeline, context);
        exportTask.stitchListener = new MergeEventForwarder(this);
        exportTask.execute();
    }

    /**
     * Does nothing before start(), since exportTask stays null until then; after several starts it
     * reaches only the latest task.
     */
    public void cancel() {
        if (exportTask != null) {
            exportTask.cancel();
        }
    }
}
