package ui.crop.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.RectF;

import app.editor.project.Clip;
import app.merge.EditorTestSupport;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J27: the 1:1 button sets the crop ratio and confirm stores it with the normalised crop rectangle. */
@RunWith(RobolectricTestRunner.class)
public class J27CropTest {

    @Test
    public void squareRatioIsStoredOnClip() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        EditorTestSupport.clickTool(activity, 1005);

        activity.findViewById(R.id.vids_crop_ratio_1_1_btn).performClick();
        activity.findViewById(R.id.merge_crop_confirm).performClick();
        ShadowLooper.idleMainLooper();

        Clip clip = MergeVideoAndImageActivity.getTimeline(activity).clips.get(0);
        assertNotNull(clip.filter);
        assertEquals(2, clip.filter.ratioType);
        RectF crop = clip.filter.cropRect;
        // A 1:1 crop of the 320x240 picture: its middle 240 of 320 pixels in width, all its height.
        assertEquals(0.125f, crop.left, 0.01f);
        assertEquals(0.875f, crop.right, 0.01f);
        assertEquals(0f, crop.top, 0.01f);
        assertEquals(1f, crop.bottom, 0.01f);
    }
}
