/*
 * Checks the Videos tab's states: the empty view when the folder has no videos, and the
 * no-permission view until permission is granted and the button is tapped. It also checks which
 * files the scan keeps and which broadcasts leave the list unchanged. The fragment is taken from
 * Home's pager at position 1, and its public view and adapter fields are read directly. Each check
 * waits with waitFor because the scan finishes in the background.
 */
package app.localvideo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.media.model2.VideoInfo;
import app.permission.constants.StoragePermissions;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The Videos tab's states and what its scan and receiver take and leave (J09). */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosRulesTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    private static LocalVideosFragment videosTab(HomeActivity home) {
        return (LocalVideosFragment) home.pagerAdapter.getItem(1);
    }

    @Test
    public void emptyFolderShowsEmptyView() throws Exception {
        // The fixture is built only to set up an empty, permitted storage root; the object itself
        // is not needed.
        new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalVideosFragment tab = videosTab(home);
        // emptyView is set only after the fragment's views and scan are done, so the test polls
        // for it.
        VideoLibraryFixture.waitFor(() -> tab.emptyView != null);

        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
        assertEquals(0, tab.adapter.getItemCount());
        assertEquals(View.GONE, tab.noPermissionView.getVisibility());
        assertEquals(View.GONE, tab.loadingView.getVisibility());
        assertEquals(home.getString(R.string.vids_no_available_video),
                tab.emptyView.message.getText().toString());
    }

    @Test
    public void withoutPermissionShowsNoPermissionViewUntilGranted() throws Exception {
        // false leaves storage permission ungranted.
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), false);
        fixture.video("", "holiday.mp4", 4096, 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalVideosFragment tab = videosTab(home);
        VideoLibraryFixture.waitFor(() -> tab.ready);

        assertEquals(View.VISIBLE, tab.noPermissionView.getVisibility());
        // Without permission no adapter is created at all, rather than an empty one.
        assertNull(tab.adapter);
        assertEquals(View.GONE, tab.recyclerView.getVisibility());

        // The permission is granted first, so the button's retry finds it and scans the folder,
        // which holds one video.
        shadowOf(fixture.app).grantPermissions(StoragePermissions.storagePermissions);
        tab.noPermissionView.findViewById(R.id.no_permission_function_btn).performClick();
        VideoLibraryFixture.waitFor(() -> tab.adapter != null && tab.adapter.getItemCount() == 1);
        assertEquals(View.GONE, tab.noPermissionView.getVisibility());
        assertEquals(View.VISIBLE, tab.recyclerView.getVisibility());
    }

    @Test
    public void scanTakesVisibleMp4sAndReceiverSkipsDuplicatesAndStrangers() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File noRow = fixture.video("", "no_row.mp4", 4096, 5000);
        noRow.setLastModified(5_000_000L);
        File stored = fixture.video("", "stored.mp4", 4096, 5000);
        // stored is dated 6_000, later than noRow's 5000, so it lists first.
        fixture.row(stored, 6_000, 5000);
        // A hidden name with a leading dot and a non-MP4 file must both be skipped, which leaves
        // exactly two items.
        fixture.video("", ".hidden.mp4", 4096, 5000);
        File notes = new File(fixture.root, "VidCreator/notes.txt");
        new FileOutputStream(notes).close();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalVideosFragment tab = videosTab(home);
        VideoLibraryFixture.waitFor(() -> tab.adapter != null);

        // A file without a MediaStore row is dated by its modification time (seconds).
        assertEquals(2, tab.items.size());
        assertEquals(stored.getAbsolutePath(), ((VideoInfo) tab.items.get(0).info).path);
        assertEquals(noRow.getAbsolutePath(), ((VideoInfo) tab.items.get(1).info).path);
        assertEquals(5000, ((VideoInfo) tab.items.get(1).info).createTime);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(home);
        // None of these three broadcasts may change the list: stored is already listed, gone.mp4
        // does not exist, and notes.txt was never listed.
        broadcasts.sendBroadcast(new Intent("com.videocreator.action.VIDEO_CREATED")
                .putExtra("key_video_path", stored.getAbsolutePath()));
        broadcasts.sendBroadcast(new Intent("com.videocreator.action.VIDEO_CREATED")
                .putExtra("key_video_path", new File(fixture.root, "VidCreator/gone.mp4").getAbsolutePath()));
        broadcasts.sendBroadcast(new Intent("com.videocreator.action.DELETE_VIDEO")
                .putExtra("key_video_path", notes.getAbsolutePath()));
        // the lookup of a created path runs in the background: give it time to (not) add a row
        shadowOf(Looper.getMainLooper()).idle();
        // Idling before and after the sleep runs the posted results of the background lookup, so
        // an unwanted addition would show up in the count.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tab.adapter.getItemCount());

        broadcasts.sendBroadcast(new Intent("com.videocreator.action.DELETE_VIDEO")
                .putExtra("key_video_path", stored.getAbsolutePath()));
        broadcasts.sendBroadcast(new Intent("com.videocreator.action.DELETE_VIDEO")
                .putExtra("key_video_path", noRow.getAbsolutePath()));
        // Deleting both listed paths empties the adapter. The empty view then shows while the list
        // itself stays visible.
        VideoLibraryFixture.waitFor(() -> tab.adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
        assertEquals(View.VISIBLE, ((RecyclerView) home.findViewById(R.id.video_recycle_view)).getVisibility());
    }
}
