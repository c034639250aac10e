/*
 * Drives the merge editor on two pictures and one video and checks how the image-duration tool
 * stores its value. setBar sets the bar and checks the label the user sees. The first pass leaves
 * through the close dialog's save with the checkbox untouched. The second pass ticks the checkbox
 * and confirms. The clip list is read again after each pass, since the asserts need the timeline
 * as it stands once the tool has closed.
 */
package app.merge.image.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.project.Clip;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.EditorTestSupport;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.List;

/**
 * J34: the image-duration bar maps 0-99 to 0.1-10.0 s; a changed duration kept through the close
 * dialog is stored on the current image only, and with "apply to all" confirm stores it on every
 * image but not on the video.
 */
@RunWith(RobolectricTestRunner.class)
public class J34ImageDurationTest {

    /**
     * Holds the media files made by item, and JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaItem item(String name, String mime) throws Exception {
        return EditorTestSupport.item(tmp, name, mime, 800, 600);
    }

    /**
     * Sets the bar and asserts its label in one step, so each progress value is checked against
     * the text shown, e.g. 0 against "0.1s".
     */
    private static void setBar(MergeVideoAndImageActivity activity, int progress, String shown) {
        ((SeekBar) activity.findViewById(R.id.merge_image_seek_bar)).setProgress(progress);
        assertEquals(shown, ((TextView) activity.findViewById(R.id.merge_image_cur_duration)).getText().toString());
    }

    @Test
    public void imageDurationConfirmStoresDuration() throws Exception {
        MediaItem video = item("v.mp4", "video/mp4");
        // The video gets its size and a 3000 ms duration from the shadow retriever, and the last
        // assert expects that 3000 to survive the apply-to-all step unchanged.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        MergeVideoAndImageActivity activity = EditorTestSupport.open(item("a.jpg", "image/jpeg"),
                item("b.jpg", "image/jpeg"), video);
        List<Clip> clips = MergeVideoAndImageActivity.getTimeline(activity).clips;
        // Clips keep the order given to open: the pictures at 0 and 1, the video at 2.
        assertEquals(3, clips.size());
        MergeVideoAndImageActivity.selectClip(activity, clips.get(0), false, true);

        // one image: the lowest step, kept through the close dialog's save
        EditorTestSupport.clickTool(activity, 1010);
        // Progress 0 is the lowest step: it shows 0.1s and is stored as 100 ms.
        setBar(activity, 0, "0.1s");
        activity.findViewById(R.id.merge_image_close).performClick();
        // Closing with a changed value raises a query dialog instead of closing at once, and its
        // positive button keeps the change.
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(query.isShowing());
        query.findViewById(R.id.pos_btn).performClick();
        // Runs the work posted on the main looper, so the saved duration reaches the timeline
        // before it is read.
        ShadowLooper.idleMainLooper();
        clips = MergeVideoAndImageActivity.getTimeline(activity).clips;
        assertEquals(100L, clips.get(0).duration);
        // The second picture keeps 2000 ms, so a save without the checkbox changes only the
        // selected clip.
        assertEquals(2000L, clips.get(1).duration);

        // all images: the highest step
        MergeVideoAndImageActivity.selectClip(activity, clips.get(0), false, true);
        EditorTestSupport.clickTool(activity, 1010);
        // Progress 99 is the top step: it shows 10.0s and is stored as 10000 ms.
        setBar(activity, 99, "10.0s");
        ((CheckBox) activity.findViewById(R.id.merge_image_checkbox)).setChecked(true);
        activity.findViewById(R.id.merge_image_confirm).performClick();
        ShadowLooper.idleMainLooper();
        clips = MergeVideoAndImageActivity.getTimeline(activity).clips;
        assertEquals(10000L, clips.get(0).duration);
        assertEquals(10000L, clips.get(1).duration);
        // The video keeps its 3000 ms because apply-to-all reaches the pictures only.
        assertEquals(3000L, clips.get(2).duration);
    }
}
