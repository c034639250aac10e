package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;
import merge.speed.SpeedToolView;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * J26: a segment added in SpeedDialog from the cursor and then edited (bar 0.25x-2x) is stored on
 * the clip at confirm and the clip's duration follows it; close after a change asks and "give up"
 * keeps the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class J26SpeedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static SpeedToolView openSpeedAt(MergeVideoAndImageActivity activity, long cursor) {
        EditorTestSupport.clickTool(activity, 1007);
        SpeedToolView speed = (SpeedToolView) activity.toolPanel;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the panel is laid out
        speed.trackBar.scrollToTime(cursor, false);
        ShadowLooper.idleMainLooper();
        assertEquals(cursor, speed.currentPosition);
        return speed;
    }

    /** Opens SpeedDialog with the add/edit button, sets the speed bar and confirms. */
    private static void speedDialog(SpeedToolView speed, int progress, String shown) {
        speed.findViewById(R.id.merge_speed_add_or_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(R.id.speed_seek_bar)).setProgress(progress);
        assertEquals(shown, ((TextView) dialog.findViewById(R.id.cur_speed)).getText().toString());
        dialog.findViewById(R.id.pos_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void speedSegmentStoredAndDurationFollows() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));

        // add 2x from 2000 to the end, then close and give up: the timeline keeps no segment
        SpeedToolView speed = openSpeedAt(activity, 2000);
        speedDialog(speed, 100, "2.00x");
        assertEquals(1, speed.clip.keyframes.size());
        speed.findViewById(R.id.merge_speed_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.findViewById(R.id.neg_btn).performClick();
        assertNull(activity.toolPanel);
        assertTrue(activity.timeline.clips.get(0).keyframes.isEmpty());
        assertEquals(10000, ClipUtils.getDuration(0, activity.timeline.clips.get(0)));

        // add 2x, edit it to 0.25x, confirm: stored on the clip, 2000 + 8000 / 0.25 ms long
        speed = openSpeedAt(activity, 2000);
        speedDialog(speed, 100, "2.00x");
        speedDialog(speed, 0, "0.25x");
        speed.findViewById(R.id.merge_speed_confirm).performClick();
        assertNull(activity.toolPanel);
        Clip clip = activity.timeline.clips.get(0);
        assertEquals(1, clip.keyframes.size());
        assertEquals(0.25f, clip.keyframes.get(0).speed, 0.001f);
        assertEquals(2000, clip.keyframes.get(0).startTime);
        assertEquals(10000, clip.keyframes.get(0).endTime);
        assertEquals(34000, ClipUtils.getDuration(0, clip));
    }
}
