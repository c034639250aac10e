package app.caption.editor;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import app.merge.EditorTestSupport;
import app.merge.caption.model.CaptionInfo;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** J30: a caption added at the cursor with typed text is stored in the timeline at confirm. */
@RunWith(RobolectricTestRunner.class)
public class J30SubtitleTest {

    @Test
    public void typedCaptionIsStored() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        EditorTestSupport.clickTool(activity, 1003);

        activity.findViewById(R.id.merge_subtitle_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        EditText text = activity.findViewById(R.id.vids_caption_editor_et);
        text.setText("Hello");
        activity.findViewById(R.id.vids_caption_editor_tool_bar_color_confirm_icon).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.merge_subtitle_confirm).performClick();
        ShadowLooper.idleMainLooper();

        List<CaptionInfo> captions = MergeVideoAndImageActivity.getTimeline(activity).overlays;
        assertEquals(1, captions.size());
        assertEquals("Hello", captions.get(0).text);
        assertEquals(0L, captions.get(0).startTime);
        assertEquals(2000L, captions.get(0).endTime);
    }
}
