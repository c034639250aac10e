package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import app.ui.merge.trim.TrimToolView;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J40: the editor's full-screen button opens the preview screen on the editor's timeline; from a
 * tool (trim) the preview shows the tool's copy, and its OK applies the tool's edit to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class J40FullScreenPreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullScreenFromEditorAndFromTool() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 3000));

        activity.findViewById(R.id.merge_media_controller_full_screen).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MergeVideoAndImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertSame(activity.timeline, MergeVideoAndImagePreviewActivity.timeline);
        assertEquals("function_main_view", MergeVideoAndImagePreviewActivity.sourceTag);

        // open trim on the first clip from the strips
        RecyclerView clips = activity.findViewById(R.id.merge_recycle_view);
        EditorTestSupport.layout(clips);
        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merge_media_thumb).performClick();
        RecyclerView tools = activity.findViewById(R.id.merge_function_recycle_view);
        // the first-run guide scrolls the strip to its end; trim is the first tool
        tools.scrollToPosition(0);
        EditorTestSupport.layout(tools);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.toolPanel instanceof TrimToolView);
        TrimToolView trim = (TrimToolView) activity.toolPanel;
        trim.clip.setRange(500, 3000);

        activity.findViewById(R.id.merge_media_controller_full_screen).performClick();
        preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("function_trim", MergeVideoAndImagePreviewActivity.sourceTag);
        MergeVideoAndImagePreviewActivity screen = Robolectric.buildActivity(MergeVideoAndImagePreviewActivity.class, preview)
                .setup().get();
        screen.findViewById(R.id.media_controller_save).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(activity.pendingRender);
        assertEquals(500L, activity.timeline.clips.get(0).range.start);
    }
}
