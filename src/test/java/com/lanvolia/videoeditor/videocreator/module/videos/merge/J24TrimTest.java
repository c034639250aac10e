package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.editor.project.Clip;
import app.model.merge.trim.TrimRange;
import app.ui.merge.trim.TrimToolView;
import app.util.VideoLibraryFixture;
import app.video.media.ThumbnailGrabber;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * J24: the trim tool's cursors set the clip's range on confirm; close after a change asks and
 * "give up" keeps the timeline; remove-middle keeps at least 1000 ms; the range bar's thumbnails
 * are grabbed by ThumbnailGrabber from the clip's file.
 */
@RunWith(RobolectricTestRunner.class)
public class J24TrimTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static TrimToolView openTrim(MergeVideoAndImageActivity activity) {
        EditorTestSupport.clickTool(activity, 1000);
        TrimToolView trim = (TrimToolView) activity.toolPanel;
        EditorTestSupport.layout(trim);
        // the bar applies its range and cursor positions when drawn
        RangeSeekBar bar = trim.rangeBar;
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        return trim;
    }

    /** Drags a cursor of the bar from its position to the one of the given value. */
    private static void drag(RangeSeekBar bar, boolean left, int value) {
        int half = bar.getResources().getDrawable(R.drawable.vids_cut_rangebar_cursor_normal).getIntrinsicWidth() / 2;
        float from = left ? bar.getLeftCursorX() - half : bar.getRightCursorX() + half;
        float to = left ? bar.valueToX(value) - half : bar.valueToX(value) + half;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void trimRangeRemoveMiddleAndThumbnails() throws Exception {
        MediaItem video = EditorTestSupport.video(tmp, "a.mp4", 10000);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), format, new byte[64]);
        MergeVideoAndImageActivity activity = EditorTestSupport.open(video);
        Clip clip = activity.timeline.clips.get(0);

        // trim 2000..8000, then close: asked, and "give up" keeps the timeline
        TrimToolView trim = openTrim(activity);
        drag(trim.rangeBar, true, 2000);
        drag(trim.rangeBar, false, 8000);
        trim.closeButton.performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.findViewById(R.id.neg_btn).performClick();
        assertNull(activity.toolPanel);
        assertEquals(0, activity.timeline.clips.get(0).range.start);
        assertEquals(10000, activity.timeline.clips.get(0).range.end);

        // the bar's thumbnails are grabbed from the clip's file, at the bar's snippet size
        ThumbnailGrabber grabber = trim.frameExtractor;
        VideoLibraryFixture.waitFor(() -> grabber.videoSize != null);
        assertEquals(clip.source, grabber.sourcePath);
        assertEquals(10_000_000L, grabber.duration);
        assertEquals(1920, grabber.videoSize.width);
        assertEquals(trim.minWidth, grabber.grabHeight, 15);

        // again, and confirm: the range is stored
        trim = openTrim(activity);
        drag(trim.rangeBar, true, 2000);
        drag(trim.rangeBar, false, 8000);
        trim.confirmButton.performClick();
        Clip stored = activity.timeline.clips.get(0);
        assertEquals(2000, stored.range.start);
        assertEquals(8000, stored.range.end);
        assertEquals(TrimRange.COMMON, stored.range.mode);

        // remove middle 500..9790 would keep 710 ms: refused, the timeline keeps the trim
        trim = openTrim(activity);
        trim.tabLayout.getTabAt(1).select();
        drag(trim.rangeBar, true, 500);
        drag(trim.rangeBar, false, 9800);
        trim.confirmButton.performClick();
        assertEquals("The remaining time is too short", VideoLibraryFixture.lastToastText());
        assertEquals(2000, activity.timeline.clips.get(0).range.start);
        assertEquals(TrimRange.COMMON, activity.timeline.clips.get(0).range.mode);

        // 3000..7000 keeps 6000 ms: stored as remove middle
        drag(trim.rangeBar, true, 3000);
        drag(trim.rangeBar, false, 7000);
        trim.confirmButton.performClick();
        stored = activity.timeline.clips.get(0);
        assertEquals(3000, stored.range.start);
        assertEquals(7000, stored.range.end);
        assertEquals(TrimRange.REMOVE_MIDDLE, stored.range.mode);
    }
}
