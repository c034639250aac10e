package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;

import app.editor.project.Clip;
import ui.crop.tool.CropToolView;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J27: each ratio button of the crop tool sets the ratio type and a normalised crop rectangle of
 * that shape on the (portrait, 1080x1920 shown) frame; confirm stores them on the clip; close
 * after a change asks and "give up" keeps the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class J27CropTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CropToolView openCrop(MergeVideoAndImageActivity activity) {
        EditorTestSupport.clickTool(activity, 1005);
        return (CropToolView) activity.toolPanel;
    }

    @Test
    public void ratioButtonsAndConfirmStoreCrop() throws Exception {
        // 1920x1080 turned by 90 degrees: shown as 1080x1920
        MergeVideoAndImageActivity activity = EditorTestSupport.open(EditorTestSupport.video(tmp, "a.mp4", 10000));

        CropToolView crop = openCrop(activity);
        int[] buttons = {R.id.vids_crop_ratio_1_1_btn, R.id.vids_crop_ratio_4_3_btn, R.id.vids_crop_ratio_3_4_btn,
                R.id.vids_crop_ratio_16_9_btn, R.id.vids_crop_ratio_9_16_btn};
        int[] types = {2, 3, 4, 5, 6};
        float[] ratios = {1f, 4f / 3, 3f / 4, 16f / 9, 9f / 16};
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            assertEquals(types[i], crop.cropInfo.ratioType);
            RectF rect = crop.cropInfo.cropRect;
            assertTrue(rect.left >= 0 && rect.top >= 0 && rect.right <= 1 && rect.bottom <= 1);
            assertEquals(ratios[i], rect.width() * 1080 / (rect.height() * 1920), 0.03f);
        }
        crop.findViewById(R.id.vids_crop_ratio_free_btn).performClick();
        assertEquals(1, crop.cropInfo.ratioType);
        assertEquals(new RectF(0, 0, 1, 1), crop.cropInfo.cropRect);

        // a change, then close and give up: the clip keeps no crop
        crop.findViewById(R.id.vids_crop_ratio_16_9_btn).performClick();
        crop.findViewById(R.id.merge_crop_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.findViewById(R.id.neg_btn).performClick();
        assertNull(activity.toolPanel);
        assertNull(activity.timeline.clips.get(0).filter);

        // 16:9 and confirm: stored on the clip
        crop = openCrop(activity);
        crop.findViewById(R.id.vids_crop_ratio_16_9_btn).performClick();
        RectF chosen = new RectF(crop.cropInfo.cropRect);
        crop.findViewById(R.id.merge_crop_confirm).performClick();
        assertNull(activity.toolPanel);
        Clip clip = activity.timeline.clips.get(0);
        assertEquals(5, clip.filter.ratioType);
        assertEquals(chosen, clip.filter.cropRect);
    }
}
