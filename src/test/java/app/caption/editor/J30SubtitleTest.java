/*
 * Drives the merge editor's caption flow under Robolectric. It adds a caption, types text, touches
 * the colour bar, picks a font, drags the start-time wheel, and confirms. It then closes,
 * dismisses the dialog that appears and confirms, and reads the stored caption back from the
 * activity's timeline. Views are reached by id and public fields, and the main looper is idled
 * after steps that post work.
 */
package app.caption.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.merge.caption.model.CaptionInfo;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.EditorTestSupport;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.font.FontView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * J30: a caption added at the cursor gets typed text, a colour and font picked in the colour tab
 * and a start moved in the duration tab; close asks, and confirm stores it in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class J30SubtitleTest {

    /**
     * Builds a single-pointer event stamped with the current uptime and dispatches it directly to
     * the view, bypassing the window, so the view's own touch handling runs.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void typedCaptionIsStored() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        EditorTestSupport.clickTool(activity, 1003);

        activity.findViewById(R.id.merge_subtitle_add_btn).performClick();
        // Runs the posted work so the caption editor and its text field exist before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        EditText text = activity.findViewById(R.id.vids_caption_editor_et);
        text.setText("Hello");

        // colour tab: a touch in the middle of the colour bar, then the second font
        activity.findViewById(R.id.vids_caption_editor_tool_bar_color_typeface_icon).performClick();
        ColorView colors = activity.findViewById(R.id.color_picker);
        // Gives the colour bar a fixed 600 x 60 size, so the touch at (300, 30) lands in its exact
        // middle whatever the surrounding layout does.
        colors.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 600, 60);
        touch(colors, MotionEvent.ACTION_DOWN, 300, 30);
        touch(colors, MotionEvent.ACTION_UP, 300, 30);
        int picked = colors.selectedColor;
        FontView fonts = activity.findViewById(R.id.fontPicker);
        // The test relies on the first child of row1 being the typeface stored as "TYPEFACE_2".
        fonts.row1.getChildAt(0).performClick();

        // duration tab: the start's seconds wheel dragged up one row, 0 s -> 1 s
        activity.findViewById(R.id.vids_caption_editor_tool_bar_color_duration_icon).performClick();
        TimePickerView start = activity.findViewById(R.id.caption_editor_start_time_picker);
        WheelView seconds = start.secondWheel;
        // The drag starts two rows down and moves up by one row height, one row of scroll, which
        // moves the seconds from 0 to 1 and gives the 1000 ms start asserted below.
        int row = seconds.rowHeight();
        touch(seconds, MotionEvent.ACTION_DOWN, 10, 2 * row);
        touch(seconds, MotionEvent.ACTION_MOVE, 10, row);
        touch(seconds, MotionEvent.ACTION_UP, 10, row);
        activity.findViewById(R.id.vids_caption_editor_tool_bar_color_confirm_icon).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.merge_subtitle_close).performClick();
        // Close must raise a dialog; dismissing it leaves the caption pending, so the confirm that
        // follows can still store it.
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.dismiss();
        activity.findViewById(R.id.merge_subtitle_confirm).performClick();
        ShadowLooper.idleMainLooper();

        List<CaptionInfo> captions = MergeVideoAndImageActivity.getTimeline(activity).overlays;
        assertEquals(1, captions.size());
        CaptionInfo caption = captions.get(0);
        assertEquals("Hello", caption.text);
        assertEquals(picked, caption.textColor);
        assertNotEquals(Color.WHITE, caption.textColor);
        assertEquals("TYPEFACE_2", caption.style.name);
        // The end was never edited, so 2000 ms is whatever the editor sets on its own.
        assertEquals(1000L, caption.startTime);
        assertEquals(2000L, caption.endTime);
    }
}
