package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;
import app.ui.merge.split.SplitToolView;
import app.util.VideoLibraryFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * J25: the split tool cuts the clip at the cursor into two clips whose durations add up to the
 * original; a cut leaving a side under 1000 ms is refused; close keeps the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class J25SplitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static SplitToolView openSplit(MergeVideoAndImageActivity activity) {
        EditorTestSupport.clickTool(activity, 1011);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the panel is laid out
        return (SplitToolView) activity.toolPanel;
    }

    private static void moveCursor(SplitToolView split, long time) {
        split.multiTrackBar.scrollToTime(time, false);
        ShadowLooper.idleMainLooper();
        assertEquals(time, split.currentPosition);
    }

    @Test
    public void splitAtCursor() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));
        Clip original = activity.timeline.clips.get(0);

        // close keeps the timeline
        SplitToolView split = openSplit(activity);
        moveCursor(split, 4000);
        split.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(activity.toolPanel);
        assertEquals(1, activity.timeline.clips.size());
        assertSame(original, activity.timeline.clips.get(0));

        // at 0 and at the end one side is under 1000 ms: refused
        split = openSplit(activity);
        split.confirmButton.performClick();
        assertEquals("The remaining time is too short", VideoLibraryFixture.lastToastText());
        moveCursor(split, 10000);
        split.confirmButton.performClick();
        assertEquals(1, activity.timeline.clips.size());

        // at 4000: two clips of 4000 and 6000 ms in the timeline and the strip
        moveCursor(split, 4000);
        split.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(activity.toolPanel);
        assertEquals(2, activity.timeline.clips.size());
        Clip first = activity.timeline.clips.get(0);
        Clip second = activity.timeline.clips.get(1);
        assertEquals(0, first.range.start);
        assertEquals(4000, first.range.end);
        assertEquals(4000, second.range.start);
        assertEquals(10000, second.range.end);
        assertEquals(original.source, second.source);
        assertNotEquals(first.clipId, second.clipId);
        assertEquals(10000, ClipUtils.getDuration(0, first) + ClipUtils.getDuration(0, second));
        assertEquals(3, activity.clipAdapter.getItemCount()); // two clips and the add tile
    }
}
