/*
 * Tests how VideoUtils keeps the fixture's in-memory MediaStore in step with files. The cases are
 * registering a path that already has a row, registering an empty file whose metadata cannot be
 * read, and deleting a folder together with its rows. Registration is observed through a local
 * receiver that collects the "key_video_path" extra of each VIDEO_CREATED intent. Each
 * registration test waits until that list holds one path before it reads the store.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** How VideoUtils registers (J47) and deletes (J12) a video in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsRulesTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    /**
     * The receiver is registered before notifyVideoCreated is called so that the broadcast is not
     * missed. It stays registered for the rest of the test, and the returned list grows as intents
     * arrive.
     */
    private static List<String> created(Context context) {
        List<String> paths = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                paths.add(intent.getStringExtra("key_video_path"));
            }
        }, new IntentFilter("com.videocreator.action.VIDEO_CREATED"));
        return paths;
    }

    @Test
    public void anExistingRowIsUpdatedNotDuplicated() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "made.mp4", 4096, 9000);
        // The row starts with duration 0, so a stored 9000 can only come from the file's metadata
        // being written into the existing row.
        fixture.row(video, 1_000, 0);
        List<String> created = created(fixture.app);

        VideoUtils.notifyVideoCreated(fixture.app, video.getAbsolutePath());
        VideoLibraryFixture.waitFor(() -> created.size() == 1);

        // A single row after registration shows that the existing row was updated and no second
        // row was inserted.
        assertEquals(1, fixture.store.rows.size());
        ContentValues row = fixture.store.find(video.getAbsolutePath());
        assertEquals(9000L, (long) row.getAsLong("duration"));
        assertEquals(1280, (int) row.getAsInteger("width"));
        // date_added keeps its original 1000, so the update does not restamp the time the row was
        // added.
        assertEquals(1_000L, (long) row.getAsLong("date_added"));
    }

    @Test
    public void unreadableMetadataStillRegistersAndAnnounces() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File dir = new File(fixture.root, "VidCreator");
        dir.mkdirs();
        File broken = new File(dir, "broken.mp4");
        // The file is zero bytes long and has no metadata given to the shadows, so reading its
        // duration and size yields nothing.
        new FileOutputStream(broken).close();
        List<String> created = created(fixture.app);

        VideoUtils.notifyVideoCreated(fixture.app, broken.getAbsolutePath());
        // The broadcast is still sent when the metadata cannot be read.
        VideoLibraryFixture.waitFor(() -> created.size() == 1);

        assertEquals(broken.getAbsolutePath(), created.get(0));
        ContentValues row = fixture.store.find(broken.getAbsolutePath());
        // Unreadable values are stored as 0, while the mime type is still set to video/mp4.
        assertEquals(0L, (long) row.getAsLong("duration"));
        assertEquals(0, (int) row.getAsInteger("width"));
        assertEquals("video/mp4", row.getAsString("mime_type"));
    }

    @Test
    public void deleteFileRemovesFilesFoldersAndTheirRows() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File kept = fixture.video("", "kept.mp4", 4096, 5000);
        // The "/Compress" sub path places both files in VidCreator/Compress, a folder that holds
        // only these two files.
        File a = fixture.video("/Compress", "a.mp4", 4096, 5000);
        File b = fixture.video("/Compress", "b.mp4", 4096, 5000);
        fixture.row(kept, 1_000, 5000);
        fixture.row(a, 1_000, 5000);
        fixture.row(b, 1_000, 5000);

        // The folder is passed to deleteFile rather than a file, so it must remove the files
        // inside it first and then the folder.
        assertTrue(VideoUtils.deleteFile(a.getParentFile()));
        assertFalse(a.getParentFile().exists());
        assertNull(fixture.store.find(a.getAbsolutePath()));
        assertNull(fixture.store.find(b.getAbsolutePath()));
        // Only the row of the video outside the folder remains, which shows that deletion removes
        // rows by each file's path.
        assertEquals(1, fixture.store.rows.size());
        assertTrue(kept.exists());
        // a path that is already gone counts as deleted
        assertTrue(VideoUtils.deleteFile(a));
    }
}
