package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import app.editor.project.Clip;
import app.util.VideoLibraryFixture;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * J21: the editor opened on a picked video and image builds the timeline (the video's duration
 * from its metadata, the image at 2000 ms), lists both in the clip strip and shows the video
 * tools for the selected clip; a file without size is dropped with the broken-file toast.
 */
@RunWith(RobolectricTestRunner.class)
public class J21OpenEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openBuildsTimelineAndStrips() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        MediaItem video = EditorTestSupport.video(tmp, "clip.mp4", 4500);
        MediaItem image = EditorTestSupport.item(tmp, "photo.jpg", "image/jpeg", 800, 600);
        MediaItem broken = EditorTestSupport.item(tmp, "broken.mp4", "video/mp4", 0, 0);

        MergeVideoAndImageActivity activity = EditorTestSupport.open(video, image, broken);
        assertEquals(2, activity.timeline.clips.size());
        Clip first = activity.timeline.clips.get(0);
        assertEquals("video", first.type);
        assertEquals(4500L, first.duration);
        // the quarter-turned stream is stored upright
        assertEquals(1080, first.width);
        assertEquals(1920, first.height);
        assertTrue(first.hasAudio);
        Clip second = activity.timeline.clips.get(1);
        assertEquals("image", second.type);
        assertEquals(2000L, second.duration);
        assertEquals(app.getString(R.string.vids_merge_at_least_one_file_broken), VideoLibraryFixture.lastToastText());

        RecyclerView clipStrip = activity.findViewById(R.id.merge_recycle_view);
        // both clips and the add tile
        assertEquals(3, clipStrip.getAdapter().getItemCount());

        // the tool strip follows the clip selected in the clip strip
        EditorTestSupport.layout(clipStrip);
        clipStrip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merge_media_thumb).performClick();
        RecyclerView toolStrip = activity.findViewById(R.id.merge_function_recycle_view);
        assertEquals("video", activity.functionAdapter.mediaType);
        assertEquals(12, toolStrip.getAdapter().getItemCount());
        EditorTestSupport.layout(clipStrip);
        clipStrip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.merge_media_thumb).performClick();
        assertEquals("image", activity.functionAdapter.mediaType);
        assertEquals(9, toolStrip.getAdapter().getItemCount());
    }
}
