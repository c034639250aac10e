/*
 * Opens the merge editor on two video clips, selects the first one in the strip, and then drives
 * the volume dialog twice. In the first round it sets the bar to 150 and confirms. In the second
 * it sets the bar to 20 and cancels. openVolumeDialog clicks the activity's volume button and
 * waits until ShadowDialog's latest dialog is showing, so each round works on the dialog it just
 * opened. Both rounds then check the scale field of every timeline clip.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import app.editor.project.Clip;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J23: with a video clip that has sound selected, the volume button opens the volume dialog; its
 * confirmed value is stored on every clip, and cancelling keeps the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class J23OriginalVolumeTest {

    /**
     * Each test gets a fresh directory for its fake media files, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Dialog openVolumeDialog(MergeVideoAndImageActivity activity) {
        activity.volumeButton.performClick();
        // Waiting until the latest dialog is showing, instead of reading it at once, keeps the
        // second call from returning the dialog already confirmed in the first round.
        VideoLibraryFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmStoresVolumeCancelKeepsIt() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(
                EditorTestSupport.video(tmp, "a.mp4", 3000), EditorTestSupport.video(tmp, "b.mp4", 2000));

        // select the first clip in the strip
        RecyclerView strip = activity.findViewById(R.id.merge_recycle_view);
        // The strip must be laid out first; otherwise findViewHolderForAdapterPosition finds no
        // holder for position 0.
        EditorTestSupport.layout(strip);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merge_media_thumb).performClick();
        // Selecting the clip is what the test expects to reveal the volume button, so visibility
        // is checked before the button is clicked.
        assertEquals(View.VISIBLE, activity.volumeButton.getVisibility());

        Dialog dialog = openVolumeDialog(activity);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(150);
        dialog.findViewById(R.id.pos_btn).performClick();
        for (Clip clip : activity.timeline.clips) {
            // Progress 150 shows up as a scale of 1.5, that is progress divided by 100, on both
            // clips and not only on the selected one.
            assertEquals(1.5f, clip.scale, 0.001f);
        }

        dialog = openVolumeDialog(activity);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(20);
        // cancel() closes the dialog without its confirm button, so progress 20 must not reach the
        // clips, and they still hold 1.5 from the first round.
        dialog.cancel();
        assertTrue(!dialog.isShowing());
        for (Clip clip : activity.timeline.clips) {
            assertEquals(1.5f, clip.scale, 0.001f);
        }
    }
}
