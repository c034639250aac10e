package app.merge.mosaic;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.filter.blur.mosaic.MosaicStyle;
import app.merge.EditorTestSupport;
import mosaic.timeline.MosaicTimelineItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** J35: a mosaic piece added at the cursor with the square texture is stored on the clip at confirm. */
@RunWith(RobolectricTestRunner.class)
public class J35MosaicTest {

    @Test
    public void addedPieceIsStoredOnClip() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        EditorTestSupport.clickTool(activity, 1012);

        activity.findViewById(R.id.merge_mosaic_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.mosaic_edit_texture_square).performClick();
        activity.findViewById(R.id.vids_mosaic_editor_tool_bar_confirm_icon).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.merge_mosaic_confirm).performClick();
        ShadowLooper.idleMainLooper();

        List<MosaicTimelineItem> effects = MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).getEffects();
        assertEquals(1, effects.size());
        assertEquals(0L, effects.get(0).startTime);
        assertEquals(2000L, effects.get(0).endTime);
        assertEquals(MosaicStyle.RECT, effects.get(0).mosaicItem.style);
    }

    /** A hexagon piece whose end is wheeled one second earlier is stored so; reopened, the piece under the cursor is deleted and the close dialog's save keeps that. */
    @Test
    public void textureRangeAndDelete() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        EditorTestSupport.clickTool(activity, 1012);
        activity.findViewById(R.id.merge_mosaic_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.mosaic_edit_texture_blur).performClick();
        activity.findViewById(R.id.mosaic_edit_texture_hexagon).performClick();
        WheelView seconds = ((TimePickerView) activity.findViewById(R.id.mosaic_editor_end_time_picker)).secondWheel;
        long downTime = SystemClock.uptimeMillis();
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 100, 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, 10, 100 + seconds.rowHeight(), 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, 10, 100 + seconds.rowHeight(), 0));
        activity.findViewById(R.id.vids_mosaic_editor_tool_bar_confirm_icon).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.merge_mosaic_confirm).performClick();
        ShadowLooper.idleMainLooper();

        List<MosaicTimelineItem> effects = MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).getEffects();
        assertEquals(1, effects.size());
        assertEquals(0L, effects.get(0).startTime);
        assertEquals(1000L, effects.get(0).endTime);
        assertEquals(MosaicStyle.HEXAGON, effects.get(0).mosaicItem.style);

        EditorTestSupport.clickTool(activity, 1012);
        activity.findViewById(R.id.merge_mosaic_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Closing with a change asks first; "save" keeps the deletion.
        activity.findViewById(R.id.merge_mosaic_close).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).getEffects().size());
    }
}
