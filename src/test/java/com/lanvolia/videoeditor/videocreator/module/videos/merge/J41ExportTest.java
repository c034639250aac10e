package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.editor.export.ExportTask;
import app.util.VideoLibraryFixture;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * J41: save opens the resolution choice; the chosen 720 goes into the timeline's export settings
 * and an ExportTask starts for an MP4 under <storage>/VidCreator, reporting to the editor's
 * MergeProcessListener; cancelling from the progress view ends it and gives save back. The
 * full-screen preview's save exports the same way through MergeController. An empty timeline only
 * shows the failure toast. A finished export closes the editor and opens the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class J41ExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveChoosesResolutionAndRunsExport() throws Exception {
        // a mounted shared storage for the output folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 3000));

        activity.findViewById(R.id.vids_save).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        RecyclerView rows = EditorTestSupport.find(choice.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(rows);
        EditorTestSupport.layout(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        // rows are 480, 720, 1080
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(720, activity.timeline.markers.resolution);
        assertNotNull(activity.exportTask);
        assertSame(activity.exportListener, activity.exportTask.listener);
        String dir = VideoUtils.getVideoDir("");
        assertNotNull(dir);
        assertTrue(dir.endsWith("/VidCreator"));
        assertEquals(new File(dir), new File(activity.exportTask.outputPath).getParentFile());
        assertTrue(activity.exportTask.outputPath.endsWith(".mp4"));
        assertFalse(activity.saveButton.isEnabled());
        ExportTask task = activity.exportTask;
        // drawn with the progress overlay, the ring shows the percentage
        ShadowLooper.idleMainLooper();
        activity.progressView.progressView.setProgress(40);
        EditorTestSupport.layout(activity.progressView);
        activity.progressView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        assertEquals("40%", activity.progressView.progressView.textView.getText().toString());

        // the progress view's cancel stops the export; the editor takes save back
        activity.progressView.cancelView.performClick();
        VideoLibraryFixture.waitFor(() -> activity.saveButton.isEnabled());
        assertEquals(View.GONE, activity.progressView.getVisibility());

        // the full-screen preview's save takes the same path through MergeController
        activity.findViewById(R.id.merge_media_controller_full_screen).performClick();
        MergeVideoAndImagePreviewActivity preview = Robolectric.buildActivity(MergeVideoAndImagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.media_controller_save).performClick();
        RecyclerView previewRows = EditorTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        EditorTestSupport.layout(previewRows);
        previewRows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1080, activity.timeline.markers.resolution);
        assertNotNull(preview.mergeController);
        assertEquals(new File(dir), new File(preview.mergeController.exportTask.outputPath).getParentFile());
        preview.onBackPressed();

        // nothing to export: only the toast
        activity.timeline.clips.clear();
        activity.findViewById(R.id.vids_save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vids_common_video_fail),
                VideoLibraryFixture.lastToastText());

        // when the stitcher reports the file written (the codec pipeline cannot run here), the
        // editor closes and the result page opens on it
        task.stitchListener.onSuccess(task.outputPath, 3000L);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(task.outputPath, result.getStringExtra("extra_path"));
    }
}
