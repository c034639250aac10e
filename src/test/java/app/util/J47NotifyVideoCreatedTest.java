/*
 * Checks that registering a newly written video adds a MediaStore row filled from the file's
 * metadata, switches Home to its second page and lists the new video first. The fixture supplies a
 * storage root holding one older video and its row. Home is started and must show that single item
 * on page 0. A second file is then written and passed to VideoUtils.notifyVideoCreated. The test
 * waits for two items and checks the stored columns, the pager page and the texts of the top row.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J47: a video the app has just written is registered with VideoUtils.notifyVideoCreated: its
 * MediaStore row gets the duration and size read from the file, and the VIDEO_CREATED broadcast
 * brings Home to the Videos tab with the new video on top.
 */
@RunWith(RobolectricTestRunner.class)
public class J47NotifyVideoCreatedTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    @Test
    public void newVideoIsRegisteredAndListed() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File old = fixture.video("", "old.mp4", 4096, 5000);
        // The old row is dated 1000 seconds after the epoch, so it is older than the video made
        // below.
        fixture.row(old, 1_000, 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.video_recycle_view);
        // The adapter can be null until loading ends, so both conditions are polled while waitFor
        // turns the main looper.
        VideoLibraryFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ViewPager pager = home.findViewById(R.id.home_page_viewpaper);
        // The pager starts on page 0, so the later check for page 1 shows that the page change
        // came from the notification.
        assertEquals(0, pager.getCurrentItem());

        // The fixture gives the shadows 12000 ms and 1280x720 for this path, and these are the
        // values the row must hold.
        File made = fixture.video("", "made.mp4", 8192, 12_000);
        VideoUtils.notifyVideoCreated(home, made.getAbsolutePath());

        // Registration completes asynchronously, so the test waits until the list shows the second
        // item.
        VideoLibraryFixture.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ContentValues row = fixture.store.find(made.getAbsolutePath());
        assertNotNull(row);
        assertEquals(12_000L, (long) row.getAsLong("duration"));
        assertEquals(1280, (int) row.getAsInteger("width"));
        assertEquals(720, (int) row.getAsInteger("height"));
        assertEquals("video/mp4", row.getAsString("mime_type"));
        assertEquals(1, pager.getCurrentItem());
        // itemView lays the list out at 720x2000 so that a view holder exists for position 0.
        View top = VideoLibraryFixture.itemView(list, 0);
        // The name is shown without its ".mp4" extension.
        assertEquals("made", ((TextView) top.findViewById(R.id.durec_video_name)).getText().toString());
        // The 12000 ms duration is shown as 12 seconds in mm:ss form.
        assertEquals("00:12", ((TextView) top.findViewById(R.id.video_duration)).getText().toString());
    }
}
