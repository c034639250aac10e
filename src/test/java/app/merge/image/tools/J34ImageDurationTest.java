package app.merge.image.tools;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import app.merge.EditorTestSupport;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J34: the image-duration tool maps bar 0-99 to 0.1-10.0 s and its confirm stores the duration on the clip. */
@RunWith(RobolectricTestRunner.class)
public class J34ImageDurationTest {

    @Test
    public void imageDurationConfirmStoresDuration() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        assertEquals(2000L, MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).duration);

        EditorTestSupport.clickTool(activity, 1010);
        SeekBar bar = activity.findViewById(R.id.merge_image_seek_bar);
        bar.setProgress(49);
        assertEquals("5.0s", ((TextView) activity.findViewById(R.id.merge_image_cur_duration)).getText().toString());
        activity.findViewById(R.id.merge_image_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5000L, MergeVideoAndImageActivity.getTimeline(activity).clips.get(0).duration);
    }
}
