/*
 * Drives the merge editor's canvas and background tool twice on a two-picture timeline. openTool
 * opens the panel and backgroundList brings up its picture list, ready for clicks. The first pass
 * sets a preset for every clip. The second pass picks an own picture: the picker's static result
 * listener hands it in, and the PartPictureDialog crops it. The test then reads clip state and the
 * focus straight from the activity's timeline.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.editor.project.Clip;
import app.merge.background.ui.PartPictureDialog;
import app.util.VideoLibraryFixture;
import media.model.MediaItem;
import video.merge.canvas.ui.CanvasBackgroundView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * J33: the 1:1 ratio with a preset background and blur, applied to all, is stored on the canvas
 * and every clip; then the current clip's own ratio with an own picture (picked, cut in the
 * part dialog) is stored on that clip only, its JPEG written under the cache's BackgroundPicture
 * folder; close asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class J33CanvasBackgroundTest {

    /**
     * Gives each run fresh files for the fixture media items; they are deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens tool 1004 through the strip helper and returns the panel found under the activity's
     * content view; each pass calls it again because confirm closes the panel.
     */
    private static CanvasBackgroundView openTool(MergeVideoAndImageActivity activity) {
        EditorTestSupport.clickTool(activity, 1004);
        return EditorTestSupport.find(activity.findViewById(android.R.id.content), CanvasBackgroundView.class);
    }

    /** Shows the background tab and waits for its picture list. */
    private static RecyclerView backgroundList(CanvasBackgroundView tool) {
        TabLayout tabs = tool.findViewById(R.id.merge_canvas_and_background_tab_layout);
        // Selecting tab 1 brings up the background page, but its adapter is set later, hence the
        // wait below.
        tabs.getTabAt(1).select();
        RecyclerView list = tool.backgroundTool.pictureShowView.mRecyclerView;
        VideoLibraryFixture.waitFor(() -> list.getAdapter() != null);
        // A RecyclerView binds view holders only when laid out, so
        // findViewHolderForAdapterPosition would return null without this pass.
        EditorTestSupport.layout(list);
        return list;
    }

    @Test
    public void ratioAndBackgroundStored() throws Exception {
        // One landscape picture (800x600) and one portrait picture (600x800), so the two clips
        // have different own ratios.
        MergeVideoAndImageActivity activity = EditorTestSupport.open(
                EditorTestSupport.item(tmp, "a.jpg", "image/jpeg", 800, 600),
                EditorTestSupport.item(tmp, "b.jpg", "image/jpeg", 600, 800));
        Clip first = activity.timeline.clips.get(0);
        // Clip 0 becomes the current clip, which the second pass changes alone.
        MergeVideoAndImageActivity.selectClip(activity, first, false, true);

        // 1:1, the first preset (after add, none and the clip's frame), blur 5, for all clips
        CanvasBackgroundView tool = openTool(activity);
        tool.findViewById(R.id.vids_canvas_ratio_1_1_btn).performClick();
        RecyclerView list = backgroundList(tool);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.vids_bg_picture_show_item_container).performClick();
        ((SeekBar) tool.findViewById(R.id.vids_merge_background_blur_seek_bar)).setProgress(5);
        // Select all starts checked, so the first confirm reaches both clips without touching the
        // box.
        assertTrue(((CheckBox) tool.findViewById(R.id.vids_merge_background_selectall_checkbox)).isChecked());
        // Close with a pending change opens a query instead of closing; dismissing that query
        // leaves the tool open for the confirm click.
        tool.findViewById(R.id.merge_canvas_and_background_close).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.dismiss();
        tool.findViewById(R.id.merge_canvas_and_background_confirm).performClick();
        assertNull(activity.toolPanel);
        // After an apply-to-all the focus holds -11, whereas the single-clip pass below leaves it
        // at the clip's id.
        assertEquals(-11L, activity.timeline.focus.position);
        for (Clip clip : activity.timeline.clips) {
            // A preset background is stored as type 2; the own picture below is stored as 3.
            assertEquals(2, clip.transition.type);
            assertEquals(R.drawable.vids_background_picture_1, clip.transition.resId);
            assertEquals(5, clip.transition.blur);
        }

        // the clip's own ratio and an own picture for this clip only
        tool = openTool(activity);
        tool.findViewById(R.id.vids_canvas_ratio_current_ratio_btn).performClick();
        list = backgroundList(tool);
        // Position 0 is the add item: it starts NewMediaPickerActivity with function extra 4
        // instead of picking a picture.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vids_bg_picture_show_item_container).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMediaPickerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(4, request.getIntExtra("function", -1));
        MediaItem picture = EditorTestSupport.item(tmp, "own.jpg", "image/jpeg", 800, 600);
        // Writes real JPEG data to the item's path so the crop view has a decodable file of the
        // stated size.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(picture.path));
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(picture);
        // Hands the pick back through the picker's static listener, not an activity result; this
        // opens the part dialog.
        NewMediaPickerActivity.resultListener.onMediaSelected(picked);
        PartPictureDialog part = (PartPictureDialog) ShadowDialog.getLatestDialog();
        // the crop view loads the picture once its first draw has read the texture limits; the
        // device's frame does that draw, here it is done by hand
        part.pictureView.draw(new Canvas(Bitmap.createBitmap(296, 300, Bitmap.Config.ARGB_8888)));
        // Polls until the crop view has produced its part bitmap, which it can only do after the
        // draw above.
        VideoLibraryFixture.waitFor(() -> part.pictureView.getPartBitmap() != null);
        // Accepting the cut returns to the tool with the own picture chosen.
        part.findViewById(R.id.pos_btn).performClick();
        ((CheckBox) tool.findViewById(R.id.vids_merge_background_selectall_checkbox)).setChecked(false);
        // Confirms with select all off. The panel's closing is polled for here rather than
        // asserted at once.
        tool.findViewById(R.id.merge_canvas_and_background_confirm).performClick();
        VideoLibraryFixture.waitFor(() -> activity.toolPanel == null);

        Clip stored = activity.timeline.clips.get(0);
        // A single-clip change leaves the focus on that clip's id.
        assertEquals(stored.clipId, activity.timeline.focus.position);
        assertEquals(3, stored.transition.type);
        File jpeg = new File(stored.transition.path);
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "BackgroundPicture"), jpeg.getParentFile());
        // The name is eight digits, an underscore and six digits, as in 12345678_123456.jpg.
        assertTrue(jpeg.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(jpeg.length() > 0);
        // Clip 1 keeps type 2 from the first pass, which shows the unchecked box limited the
        // change.
        assertEquals(2, activity.timeline.clips.get(1).transition.type);
        // The stored JPEG is a new file, not the picked one.
        assertFalse(jpeg.getPath().equals(picture.path));
    }
}
