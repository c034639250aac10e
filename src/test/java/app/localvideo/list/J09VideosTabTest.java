/*
 * Sets up a fake storage with two MP4s and their MediaStore rows, opens Home, switches to the
 * Videos tab, and checks the order and text of its rows. Two local broadcasts then add and remove
 * a video by path. Because scans and lookups finish in the background, each check first polls with
 * waitFor.
 */
package app.localvideo.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J09: the Videos tab of Home lists the MP4s of <storage>/VidCreator and its Compress folder newest
 * first with name, duration and size; a VIDEO_CREATED broadcast puts the new video on top and
 * DELETE_VIDEO takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class J09VideosTabTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    @Test
    public void videosTabListsMyVideos() throws Exception {
        // Passing true sets the storage permission as granted; the rules test passes false to get
        // the no-permission state.
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        // 1_572_864 bytes is 1.5 MiB and shows "1.50". 65_000 ms shows "01:05", while 3_723_000 ms
        // is 1 h 2 min 3 s and shows "01:02:03", so hours appear only when nonzero.
        File holiday = fixture.video("", "holiday.mp4", 1_572_864, 65_000);
        File trip = fixture.video("/Compress", "trip.mp4", 524_288, 3_723_000);
        // The row's date orders the list newest first, so trip (2_000) comes before holiday
        // (1_000).
        fixture.row(holiday, 1_000, 65_000);
        fixture.row(trip, 2_000, 3_723_000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.home_page_tablayout)).getTabAt(1).select();
        RecyclerView list = home.findViewById(R.id.video_recycle_view);
        VideoLibraryFixture.waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(home, list, 0, "trip", "01:02:03", "0.50");
        assertRow(home, list, 1, "holiday", "01:05", "1.50");
        assertEquals(View.GONE, home.findViewById(R.id.video_loading_view).getVisibility());

        File made = fixture.video("", "made.mp4", 1_048_576, 10_000);
        fixture.row(made, 3_000, 10_000);
        // made is dated 3_000, the newest, so it must appear at position 0.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.videocreator.action.VIDEO_CREATED")
                .putExtra("key_video_path", made.getAbsolutePath()));
        VideoLibraryFixture.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertRow(home, list, 0, "made", "00:10", "1.00");

        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.videocreator.action.DELETE_VIDEO")
                .putExtra("key_video_path", made.getAbsolutePath()));
        // Deleting by the same path must restore the earlier order, with trip back on top.
        VideoLibraryFixture.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertRow(home, list, 0, "trip", "01:02:03", "0.50");
    }

    /**
     * Measures and lays out the list at 720 x 4000 on every call, so that rows bound after an
     * adapter change have view holders that findViewHolderForAdapterPosition can return.
     */
    static void assertRow(HomeActivity home, RecyclerView list, int position, String name, String duration, String size) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.durec_video_name)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(R.id.video_duration)).getText().toString());
        // The size is shown through the vids_video_size string resource, so the expected text is
        // formatted the same way.
        assertEquals(home.getString(R.string.vids_video_size, size),
                ((TextView) row.findViewById(R.id.durec_video_size)).getText().toString());
    }
}
