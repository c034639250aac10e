/*
 * Seeds two video rows into the media store over real 1 KB files, starts the picker through the
 * builder in single-select mode with a listener, and builds the activity from the intent that
 * start records. Once the grid fills, the test checks the display order, taps the second cell, and
 * expects that video alone in the listener and the picker finishing.
 */
package com.lanvolia.videoeditor.videocreator.module.newpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import app.picker.MediaPickerBuilder;
import app.util.VideoLibraryFixture;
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

    /**
     * Each file gets its own name_dir/Camera folder, so both files can sit in folders called
     * Camera without clashing; the 1024 bytes keep the file non-empty.
     */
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
        File older = video("older.mp4");
        File newer = video("newer.mp4");
        VideoLibraryFixture.mediaStore(VideoLibraryFixture.videoRow(older, 100, 3000),
                VideoLibraryFixture.videoRow(newer, 200, 5000));

        // Stays null until the listener fires, so the not-null check below proves the callback
        // ran.
        AtomicReference<ArrayList<MediaItem>> picked = new AtomicReference<>();
        MediaPickerBuilder builder = new MediaPickerBuilder(app);
        builder.dataType = 0;
        builder.setFunction(1);
        builder.setSingleSelect(true);
        builder.listener = picked::set;
        builder.start();
        // start() launches through the application, and Robolectric only records the intent, so
        // the activity is built from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewMediaPickerActivity picker = Robolectric.buildActivity(NewMediaPickerActivity.class, intent)
                .setup().get();

        RecyclerView grid = picker.findViewById(R.id.new_media_picker_content);
        // The list fills after setup, so the test polls until both rows are in the adapter.
        VideoLibraryFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);
        assertEquals(newer.getPath(), picker.displayedItems.get(0).path);
        assertEquals(older.getPath(), picker.displayedItems.get(1).path);

        // Taps the second cell, the older video, so the result cannot pass merely because it is
        // the first item.
        VideoLibraryFixture.itemView(grid, 1).findViewById(R.id.picker_video_thumb).performClick();

        assertNotNull(picked.get());
        assertEquals(1, picked.get().size());
        assertEquals(older.getPath(), picked.get().get(0).path);
        assertTrue(picker.isFinishing());
    }
}
