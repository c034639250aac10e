/*
 * Gives the only clip of a 10-second video a crop rectangle of (0.1, 0.2, 0.4, 0.6) and clicks the
 * rotate tool, id 1006, four times. The test expects each click to add 90 degrees to
 * clip.audioTrack.rotation and to turn the normalised rectangle with it. After the fourth click,
 * both are back at their starting values.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import app.editor.filter.ClipFilter;
import app.editor.project.Clip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: each tap on rotate turns the clip by 90 degrees (0, 90, 180, 270, 0) and turns its
 * normalised crop rectangle with it.
 */
@RunWith(RobolectricTestRunner.class)
public class J28RotateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each edge is compared within 1e-5, since the turned edges come from float sums such as 1 -
     * 0.6.
     */
    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(l, rect.left, 1e-5f);
        assertEquals(t, rect.top, 1e-5f);
        assertEquals(r, rect.right, 1e-5f);
        assertEquals(b, rect.bottom, 1e-5f);
    }

    @Test
    public void rotateTurnsClipAndCrop() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));
        Clip clip = activity.timeline.clips.get(0);
        // The filter is set up by hand so the rotation has a crop rectangle to turn.
        clip.filter = new ClipFilter();
        clip.filter.cropRect = new RectF(0.1f, 0.2f, 0.4f, 0.6f);

        EditorTestSupport.clickTool(activity, 1006);
        assertNull(activity.toolPanel); // a direct action, no panel
        // The clip is read from the timeline again, so the checks see whatever object the rotation
        // left there.
        clip = activity.timeline.clips.get(0);
        assertEquals(90, clip.audioTrack.rotation);
        // A 90-degree turn maps (l, t, r, b) to (1 - b, l, 1 - t, r): (0.1, 0.2, 0.4, 0.6) becomes
        // (0.4, 0.1, 0.8, 0.4).
        assertRect(0.4f, 0.1f, 0.8f, 0.4f, clip.filter.cropRect);

        EditorTestSupport.clickTool(activity, 1006);
        assertEquals(180, activity.timeline.clips.get(0).audioTrack.rotation);
        // The same rule applied to (0.4, 0.1, 0.8, 0.4) gives (0.6, 0.4, 0.9, 0.8).
        assertRect(0.6f, 0.4f, 0.9f, 0.8f, activity.timeline.clips.get(0).filter.cropRect);

        EditorTestSupport.clickTool(activity, 1006);
        EditorTestSupport.clickTool(activity, 1006);
        clip = activity.timeline.clips.get(0);
        // The fourth turn wraps 270 back to 0, not 360, and the rectangle returns to its start.
        assertEquals(0, clip.audioTrack.rotation);
        assertRect(0.1f, 0.2f, 0.4f, 0.6f, clip.filter.cropRect);
    }
}
