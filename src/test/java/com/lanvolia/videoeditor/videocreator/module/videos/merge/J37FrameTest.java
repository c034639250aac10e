/*
 * Drives the frame tool three times on a timeline of two pictures. openFrames opens the tool with
 * onFunctionClick and fills its frames list by hand: a cancel item at position 0, then frames with
 * ids 1 and 2 at positions 1 and 2. clickFrame taps a grid cell and runs pending main-thread work.
 * The passes then check each clip's overlay: give up, apply to all, and cancel on the current
 * clip.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import app.editor.project.Clip;
import app.merge.frame.FrameItem;
import app.merge.frame.FrameToolView;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J37: a frame picked in the frame grid asks before it is given up on close; confirmed with
 * "select all" it is stored on every clip; the grid's cancel item then removes it from the current
 * clip only. Frame (1013) is in no tool-strip list, so it is opened through onFunctionClick, the
 * strip's own entry point; the frame list is server data, supplied here by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class J37FrameTest {

    /**
     * Holds the fixture pictures for one run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The frames list is empty until the test fills it, so it is rebuilt after each open.
     */
    private static FrameToolView openFrames(MergeVideoAndImageActivity activity) {
        activity.onFunctionClick(1013, 0, null);
        FrameToolView tool = (FrameToolView) activity.toolPanel;
        FrameItem cancel = new FrameItem();
        cancel.isCancelItem = true;
        tool.frames.add(cancel);
        // orderId matches id, and the thumbnail is a bundled drawable.
        for (int id = 1; id <= 2; id++) {
            FrameItem frame = new FrameItem();
            frame.id = id;
            frame.orderId = id;
            frame.thumbRes = R.drawable.vids_merge_frame_item_frame;
            tool.frames.add(frame);
        }
        // Without this notify the grid would not bind the items added above.
        tool.adapter.notifyDataSetChanged();
        return tool;
    }

    private static void clickFrame(MergeVideoAndImageActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.merge_frame_recyclerview);
        // Lays out the grid so the holder at position exists before it is clicked.
        EditorTestSupport.layout(grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.merge_frame_item_maskview).performClick();
        // Runs the work the click posted, so the selection has taken effect before close or
        // confirm.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void frameStoredOnAllClipsAndCancelItemRemovesIt() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(
                EditorTestSupport.item(tmp, "a.jpg", "image/jpeg", 800, 600),
                EditorTestSupport.item(tmp, "b.jpg", "image/jpeg", 800, 600));
        MergeVideoAndImageActivity.selectClip(activity, activity.timeline.clips.get(0), false, true);

        openFrames(activity);
        clickFrame(activity, 1);
        activity.findViewById(R.id.merge_frame_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        // neg_btn gives up the picked frame: the panel closes and clip 0 gets no overlay.
        query.findViewById(R.id.neg_btn).performClick();
        assertNull(activity.toolPanel);
        assertNull(activity.timeline.clips.get(0).overlay);

        openFrames(activity);
        clickFrame(activity, 2);
        ((CheckBox) activity.findViewById(R.id.merge_frame_selectall_checkbox)).setChecked(true);
        // With select all checked, the frame at position 2 (id 2) goes to every clip.
        activity.findViewById(R.id.merge_frame_confirm).performClick();
        assertNull(activity.toolPanel);
        for (Clip clip : activity.timeline.clips) {
            assertEquals(2L, clip.overlay.id);
        }

        openFrames(activity);
        // The box is left as the new tool shows it, so picking the cancel item and confirming
        // affects only clip 0.
        clickFrame(activity, 0);
        activity.findViewById(R.id.merge_frame_confirm).performClick();
        assertNull(activity.timeline.clips.get(0).overlay);
        // Clip 1 keeps id 2 from the previous pass.
        assertEquals(2L, activity.timeline.clips.get(1).overlay.id);
    }
}
