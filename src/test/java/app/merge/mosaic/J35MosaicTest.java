package app.merge.mosaic;

import static org.junit.Assert.assertEquals;

import app.filter.blur.mosaic.MosaicStyle;
import app.merge.EditorTestSupport;
import mosaic.timeline.MosaicTimelineItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
