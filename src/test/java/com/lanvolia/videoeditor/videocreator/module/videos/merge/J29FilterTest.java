/*
 * Opens the filter tool, id 1014, twice on two 800x600 JPEG clips and reads each clip's filter
 * type from its speed field. In the first round the test unchecks "apply to all", picks list item
 * 1 and closes the tool. The positive answer of the close dialog saves the pick, so only the first
 * clip gets SWEETS and the second keeps a null speed field. In the second round the test leaves
 * the box untouched, picks item 2 and confirms, and every clip must then hold INKWELL.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import app.editor.project.Clip;
import app.media.filter.FilterType;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29: a filter picked with "apply to all" unchecked is stored on the current clip only (here
 * through the save answer of the close dialog); picked with the box checked, confirm stores it on
 * every clip.
 */
@RunWith(RobolectricTestRunner.class)
public class J29FilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The filter list is laid out first so that the holder at the given position exists, and then
     * its whole item view is clicked.
     */
    private static void pickFilter(MergeVideoAndImageActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.merge_filter_recycle_view);
        EditorTestSupport.layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void filterStoredOnClipOrAll() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(
                EditorTestSupport.item(tmp, "a.jpg", "image/jpeg", 800, 600),
                EditorTestSupport.item(tmp, "b.jpg", "image/jpeg", 800, 600));
        Clip first = activity.timeline.clips.get(0);
        // Making the first clip current decides which clip a single-clip filter lands on.
        MergeVideoAndImageActivity.selectClip(activity, first, false, true);

        EditorTestSupport.clickTool(activity, 1014);
        CheckBox all = activity.findViewById(R.id.merge_filter_checkbox);
        // The box starts checked when the tool opens, and unchecking it is what limits the pick to
        // the current clip.
        assertTrue(all.isChecked());
        all.setChecked(false);
        pickFilter(activity, 1);
        activity.findViewById(R.id.merge_filter_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        // Here the positive button saves the pending pick rather than dropping it.
        query.findViewById(R.id.pos_btn).performClick();
        assertNull(activity.toolPanel);
        assertEquals(FilterType.SWEETS, activity.timeline.clips.get(0).speed.filterType);
        // The second clip was never given a filter, so its speed field is still null.
        assertNull(activity.timeline.clips.get(1).speed);

        EditorTestSupport.clickTool(activity, 1014);
        pickFilter(activity, 2);
        activity.findViewById(R.id.merge_filter_confirm).performClick();
        for (Clip clip : activity.timeline.clips) {
            assertEquals(FilterType.INKWELL, clip.speed.filterType);
        }
    }
}
