package app.merge.mosaic;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.filter.blur.mosaic.MosaicStyle;
import mosaic.timeline.MosaicTimelineItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.EditorTestSupport;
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

    /** Opens the mosaic tool and presses its add button: a piece is added at the cursor, or the one there deleted. */
    private static void pressAdd(MergeVideoAndImageActivity activity) {
        EditorTestSupport.clickTool(activity, 1012);
        activity.findViewById(R.id.merge_mosaic_add_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the piece and the tool; the clip then holds that one piece, from 0 to endTime, in style. */
    private static void confirmOnePiece(MergeVideoAndImageActivity activity, long endTime, MosaicStyle style) {
        activity.findViewById(R.id.vids_mosaic_editor_tool_bar_confirm_icon).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.merge_mosaic_confirm).performClick();
        ShadowLooper.idleMainLooper();
        List<MosaicTimelineItem> effects = MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).getEffects();
        assertEquals(1, effects.size());
        assertEquals(0L, effects.get(0).startTime);
        assertEquals(endTime, effects.get(0).endTime);
        assertEquals(style, effects.get(0).mosaicItem.style);
    }

    @Test
    public void addedPieceIsStoredOnClip() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        pressAdd(activity);
        activity.findViewById(R.id.mosaic_edit_texture_square).performClick();
        confirmOnePiece(activity, 2000L, MosaicStyle.RECT);
    }

    /** A hexagon piece whose end is wheeled one second earlier is stored so; reopened, the piece under the cursor is deleted and the close dialog's save keeps that. */
    @Test
    public void textureRangeAndDelete() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        pressAdd(activity);
        activity.findViewById(R.id.mosaic_edit_texture_blur).performClick();
        activity.findViewById(R.id.mosaic_edit_texture_hexagon).performClick();
        WheelView seconds = ((TimePickerView) activity.findViewById(R.id.mosaic_editor_end_time_picker)).secondWheel;
        long downTime = SystemClock.uptimeMillis();
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 100, 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, 10, 100 + seconds.rowHeight(), 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, 10, 100 + seconds.rowHeight(), 0));
        confirmOnePiece(activity, 1000L, MosaicStyle.HEXAGON);

        pressAdd(activity);
        // Closing with a change asks first; "save" keeps the deletion.
        activity.findViewById(R.id.merge_mosaic_close).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).getEffects().size());
    }
}
