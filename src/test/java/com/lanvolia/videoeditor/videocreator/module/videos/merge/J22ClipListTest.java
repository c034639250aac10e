/*
 * Walks the editor's clip strip through one sequence whose steps depend on each other: select,
 * add, reorder, delete one clip, then delete the rest. Each step reads the timeline as the step
 * before left it. So the clip deleted first is the one the drag moved to the front, and the empty
 * dialog appears only after the last clip goes. Every lookup in the strip goes through strip,
 * which lays it out again so that the view holders match the current adapter.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.editor.project.Clip;
import app.merge.function.MergeItemTouchCallback;
import app.util.VideoLibraryFixture;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * J22: in the clip strip a tap selects a clip, the add tile picks more files that are appended,
 * a drag reorders the timeline, delete asks first, and deleting the last clip offers restart or
 * "no thanks" (which closes the editor).
 */
@RunWith(RobolectricTestRunner.class)
public class J22ClipListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lays the strip out on every call, because adding, moving or removing clips changes its rows,
     * and view holders for the new rows exist only after a fresh layout.
     */
    private RecyclerView strip(MergeVideoAndImageActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.merge_recycle_view);
        EditorTestSupport.layout(strip);
        return strip;
    }

    @Test
    public void selectAddReorderDelete() throws Exception {
        MediaItem first = EditorTestSupport.video(tmp, "a.mp4", 3000);
        MediaItem second = EditorTestSupport.item(tmp, "b.jpg", "image/jpeg", 640, 480);
        MergeVideoAndImageActivity activity = EditorTestSupport.open(first, second);

        // select the image
        strip(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.merge_media_thumb).performClick();
        // With one video and one image, the rows are video 0, image 1 and the add tile 2; tapping
        // row 1 must set both currentClip and the adapter's selectedId to the image clip.
        assertSame(activity.timeline.clips.get(1), activity.currentClip);
        assertEquals(activity.timeline.clips.get(1).clipId, activity.clipAdapter.selectedId);

        // the add tile opens the picker; its result is appended
        strip(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.merge_media_add_icon).performClick();
        // The add tile starts the picker, but Robolectric only records the intent.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaItem> more = new ArrayList<>();
        more.add(EditorTestSupport.video(tmp, "c.mp4", 5000));
        // The picker's static resultListener is called directly with the chosen items, which
        // stands in for a real pick.
        NewMediaPickerActivity.resultListener.onMediaSelected(more);
        // The append lands after posted work, so the test waits for a third clip, whose source
        // must be the picked path.
        VideoLibraryFixture.waitFor(() -> activity.timeline.clips.size() == 3);
        assertEquals(more.get(0).path, activity.timeline.clips.get(2).source);

        // drag the first clip onto the second: the timeline order follows
        RecyclerView strip = strip(activity);
        Clip a = activity.timeline.clips.get(0);
        Clip b = activity.timeline.clips.get(1);
        // The drag callback is driven by hand: drag state on, one move from row 0 to row 1, then
        // idle; after that the timeline must hold b before a.
        MergeItemTouchCallback drag = new MergeItemTouchCallback(activity.clipAdapter);
        RecyclerView.ViewHolder from = strip.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(drag.onMove(strip, from, strip.findViewHolderForAdapterPosition(1)));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        assertSame(b, activity.timeline.clips.get(0));
        assertSame(a, activity.timeline.clips.get(1));

        // delete asks first; confirming removes the clip
        strip(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merge_media_delete).performClick();
        // Row 0 is now b, which the drag moved to the front, so confirming leaves two clips and no
        // b.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.pos_btn).performClick();
        assertEquals(2, activity.timeline.clips.size());
        assertFalse(activity.timeline.clips.contains(b));

        // deleting the last clips leaves the restart / no-thanks choice
        for (int i = 0; i < 2; i++) {
            // Each pass deletes whatever is at row 0 and confirms it, which empties the two clips
            // that remain.
            strip(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merge_media_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        }
        assertTrue(activity.timeline.clips.isEmpty());
        // With no clip left, the editor shows its own dialog; its negative button, "no thanks",
        // must close the editor.
        Dialog empty = ShadowDialog.getLatestDialog();
        assertNotNull(empty);
        assertTrue(empty.isShowing());
        empty.findViewById(R.id.neg_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
