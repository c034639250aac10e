/*
 * Opens the picture tool, id 1009, on a 10-second video and clicks add. The test checks that
 * NewMediaPickerActivity is started with data_type 1, function 4 and single_select true. It then
 * hands a 64x64 PNG to the picker's static resultListener without running the picker. After the
 * first track's bar is laid out, it checks the new piece is 2000 ms long and taps it at 1000 ms to
 * open the duration dialog. It moves the end to 5 s and confirms, dismisses the close query and
 * confirms the tool, and timeline.stickers must then hold one picture from 0 to 5000 ms.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.timeline.track.TrackBar;
import app.util.VideoLibraryFixture;
import app.video.merge.picture.PictureToolView;
import media.model.MediaItem;
import model.PictureInfo;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J32: the add button opens the single-image picker; the picked image becomes a 2000 ms piece at
 * the cursor; a tap on the piece opens the duration dialog, whose new end is kept; close asks, and
 * confirm stores the picture in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class J32PicturesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A down and an up at the same point 50 ms apart, at half the bar's height, make a tap rather
     * than a drag.
     */
    private static void tap(TrackBar bar, float x) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pickedPictureIsTimedAndStored() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));
        MergeVideoAndImageActivity.selectClip(activity, activity.timeline.clips.get(0), false, true);
        EditorTestSupport.clickTool(activity, 1009);
        PictureToolView tool = EditorTestSupport.find(activity.findViewById(android.R.id.content), PictureToolView.class);

        activity.findViewById(R.id.merge_picture_add_btn).performClick();
        // The launch is only recorded and the picker never runs, so the image reaches the tool
        // through resultListener below.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMediaPickerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("data_type", -1));
        assertEquals(4, request.getIntExtra("function", -1));
        assertTrue(request.getBooleanExtra("single_select", false));
        // the picker hands the tapped image to its listener (J19)
        MediaItem image = EditorTestSupport.item(tmp, "sticker.png", "image/png", 64, 64);
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(image);
        // Calling the static listener delivers the list just as a tap in the picker would.
        NewMediaPickerActivity.resultListener.onMediaSelected(picked);

        // the piece sits on the first track
        VideoLibraryFixture.waitFor(() -> tool.multiTrackBar.findTrackBar(tool.multiTrackBar.tracks.get(0)) != null
                && tool.multiTrackBar.findTrackBar(tool.multiTrackBar.tracks.get(0)).getHeight() > 0);
        // The bar is read only after the wait has seen it with a nonzero height, because the tap
        // below uses its height and timeRatio.
        TrackBar bar = tool.multiTrackBar.findTrackBar(tool.multiTrackBar.tracks.get(0));
        assertEquals(2000L, bar.track.pieces.get(0).end - bar.track.pieces.get(0).start);
        // timeRatio turns milliseconds into pixels, so x = 1000 * timeRatio lands in the middle of
        // the 0 to 2000 ms piece.
        tap(bar, (float) (1000 * bar.timeRatio));
        Dialog durationDialog = ShadowDialog.getLatestDialog();
        assertTrue(durationDialog.isShowing());
        TimePickerView end = durationDialog.findViewById(R.id.end_time_picker);
        // drag the end's seconds wheel up by three rows: 2 s -> 5 s
        WheelView seconds = end.secondWheel;
        // Dragging from 4 rows down to 1 row down moves the wheel up by three rows, so its value
        // goes from 2 s to 5 s.
        int row = seconds.rowHeight();
        long now = SystemClock.uptimeMillis();
        seconds.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, row, 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, row, 0));
        // Confirming keeps the new end, which is the 5000 ms endTime checked at the bottom.
        durationDialog.findViewById(R.id.pos_btn).performClick();

        activity.findViewById(R.id.merge_picture_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        // Closing the query without an answer leaves the tool open for its confirm button.
        query.dismiss();
        activity.findViewById(R.id.merge_picture_confirm).performClick();

        List<PictureInfo> pictures = activity.timeline.stickers;
        assertEquals(1, pictures.size());
        assertEquals(image.path, pictures.get(0).path);
        assertEquals("sticker.png", pictures.get(0).pictureName);
        // startTime 0 is the cursor position, which the test never moves.
        assertEquals(0L, pictures.get(0).startTime);
        assertEquals(5000L, pictures.get(0).endTime);
    }
}
