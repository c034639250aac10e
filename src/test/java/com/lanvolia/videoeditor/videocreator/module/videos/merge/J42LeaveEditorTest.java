/*
 * Opens two editors on separate videos and presses back in each. The untouched editor finishes at
 * once. The editor whose first clip's range was changed stays open with a query dialog, and that
 * dialog's neg_btn finishes it.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J42: back leaves an unchanged editor at once; after a change it asks to save, and "give up"
 * closes the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class J42LeaveEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backFinishesOrAsksToSave() throws Exception {
        MergeVideoAndImageActivity unchanged = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 3000));
        unchanged.findViewById(R.id.vids_back).performClick();
        assertTrue(unchanged.isFinishing());

        MergeVideoAndImageActivity changed = EditorTestSupport.open(EditorTestSupport.video(tmp, "b.mp4", 3000));
        // Moving the range start to 500 of the 3000-long clip counts as a change, so back asks
        // first.
        changed.timeline.clips.get(0).setRange(500, 3000);
        changed.findViewById(R.id.vids_back).performClick();
        // Staying open is checked first, so the dialog lookup below belongs to this back press.
        assertFalse(changed.isFinishing());
        Dialog query = ShadowDialog.getLatestDialog();
        assertNotNull(query);
        assertTrue(query.isShowing());
        // neg_btn is the give-up choice; the editor finishes without saving.
        TextView giveUp = query.findViewById(R.id.neg_btn);
        giveUp.performClick();
        assertTrue(changed.isFinishing());
    }
}
