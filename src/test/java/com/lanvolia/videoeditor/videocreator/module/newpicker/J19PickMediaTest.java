package com.lanvolia.videoeditor.videocreator.module.newpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.picker.MediaPickerBuilder;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J19: the picker started through MediaPickerBuilder lists the MediaStore videos newest first,
 * and in single-select mode a tap on a cell returns that video to the listener and closes the
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
public class J19PickMediaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The MediaStore rows of the test: [id, path, date_added, duration]. */
    static final ArrayList<Object[]> VIDEOS = new ArrayList<>();

    /** Answers the picker's video query from VIDEOS, in the sort order it asks for. */
    public static class VideoStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            ArrayList<Object[]> rows = new ArrayList<>(VIDEOS);
            if (sortOrder != null && sortOrder.contains("DESC")) {
                rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            }
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    switch (column) {
                        case "_id": builder.add(row[0]); break;
                        case "_data": builder.add(row[1]); break;
                        case "_size": builder.add(new File((String) row[1]).length()); break;
                        case "title": builder.add(new File((String) row[1]).getName()); break;
                        case "date_added": builder.add(row[2]); break;
                        case "mime_type": builder.add("video/mp4"); break;
                        case "width": builder.add(1280); break;
                        case "height": builder.add(720); break;
                        case "duration": builder.add(row[3]); break;
                        default: builder.add(null); break;
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/video";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File video(String name) throws IOException {
        File file = new File(tmp.newFolder(name + "_dir", "Camera"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    @Test
    public void pickerListsVideosNewestFirstAndReturnsTheTappedOne() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(VideoStore.class).create("media");
        File older = video("older.mp4");
        File newer = video("newer.mp4");
        VIDEOS.clear();
        VIDEOS.add(new Object[]{1L, older.getPath(), 100L, 3000L});
        VIDEOS.add(new Object[]{2L, newer.getPath(), 200L, 5000L});

        AtomicReference<ArrayList<MediaItem>> picked = new AtomicReference<>();
        MediaPickerBuilder builder = new MediaPickerBuilder(app);
        builder.dataType = 0;
        builder.setFunction(1);
        builder.setSingleSelect(true);
        builder.listener = picked::set;
        builder.start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewMediaPickerActivity picker = Robolectric.buildActivity(NewMediaPickerActivity.class, intent)
                .setup().get();

        RecyclerView grid = picker.findViewById(R.id.new_media_picker_content);
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter() == null || grid.getAdapter().getItemCount() < 2) {
            assertTrue("the grid stays empty", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(newer.getPath(), picker.displayedItems.get(0).path);
        assertEquals(older.getPath(), picker.displayedItems.get(1).path);

        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picker_video_thumb).performClick();

        assertNotNull(picked.get());
        assertEquals(1, picked.get().size());
        assertEquals(older.getPath(), picked.get().get(0).path);
        assertTrue(picker.isFinishing());
    }
}
