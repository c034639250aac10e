package watermark.presenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.editor.project.Timeline;
import watermark.view.WaterMarkView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.EditorTestSupport;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J39: the editor's watermark overlay closes on its close button, which marks the timeline's
 * watermark as closed by the user and takes the view off the preview. Every render mode of the
 * editor turns the renderer off, so the test turns it on to have the overlay shown.
 */
@RunWith(RobolectricTestRunner.class)
public class J39WatermarkTest {

    @Test
    public void closeMarksUserCloseAndRemovesTheView() throws Exception {
        MergeVideoAndImageActivity activity = EditorTestSupport.openEditorWithPicture();
        MergeMediaPlayer player = activity.player;
        Timeline timeline = MergeVideoAndImageActivity.getTimeline(activity);
        WaterMarkController controller = (WaterMarkController) player.mergeRender.renderers.get("WaterMarkRender");

        controller.enabled = true;
        controller.onInit(timeline);
        WaterMarkView view = controller.watermarkView;
        assertTrue(player.hasOverlayView(view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.water_mark_close_id).getVisibility());

        // A later init with another timeline keeps the view; the close is recorded on that timeline.
        Timeline next = timeline.copy();
        controller.onInit(next);
        assertSame(view, controller.watermarkView);
        view.findViewById(R.id.water_mark_close_id).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(next.playback.userClose);
        assertFalse(player.hasOverlayView(view));
        // Closed by the user, the next init does not bring it back.
        controller.onInit(next);
        assertFalse(player.hasOverlayView(controller.watermarkView));
    }
}
