package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * J41: save opens the resolution choice; the chosen 720 goes into the timeline's export settings
 * and an ExportTask starts for an MP4 under <storage>/VidCreator, reporting to the editor's
 * MergeProcessListener; cancelling from the progress view ends it and gives save back. An empty
 * timeline only shows the failure toast.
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

        // the progress view's cancel stops the export; the editor takes save back
        activity.progressView.cancelView.performClick();
        EditorTestSupport.waitFor(() -> activity.saveButton.isEnabled());
        assertEquals(View.GONE, activity.progressView.getVisibility());

        // nothing to export: only the toast
        activity.timeline.clips.clear();
        activity.findViewById(R.id.vids_save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vids_common_video_fail),
                EditorTestSupport.lastToastText());
    }
}
