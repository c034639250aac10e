/*
 * Registers one audio file with the media store, the extractor and the media player shadows, opens
 * the music picker, taps add on the first row and reads the activity result once the picker
 * finishes. The row, the extractor format and the player all give the same 3 s duration, so
 * whichever source the picker reads agrees.
 */
package com.lanvolia.videoeditor.videocreator.module.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;

import app.media.loader.AudioInfo;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * J20: the music picker lists the MediaStore audio of the device, and "add" on a row loads the
 * track and returns it as SELECTED_MEDIAS with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class J20PickMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addReturnsTheSongAsSelectedMedia() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File song = new File(tmp.newFolder("Music"), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[2048]);
        }
        String songPath = song.getPath();
        // Columns use their MediaStore names; _size comes from the file itself, 2048 bytes, so the
        // row matches what is on disk.
        ContentValues row = new ContentValues();
        row.put("_id", 7L);
        row.put("_data", songPath);
        row.put("album_id", 3L);
        row.put("date_added", 100L);
        row.put("mime_type", "audio/mpeg");
        row.put("duration", 3000L);
        row.put("_display_name", "song.mp3");
        row.put("_size", song.length());
        VideoLibraryFixture.mediaStore(row);
        // 44,100 Hz stereo; KEY_DURATION is in microseconds, so 3,000,000 is the row's 3000 ms.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(songPath), format, new byte[16]);
        // Every data source gets a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // one song row and the "can't find music" footer
        VideoLibraryFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Row 0 is the song, since the footer comes after it.
        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.audio_add).performClick();

        // Add loads the track before returning, so the test waits for the picker to finish instead
        // of checking at once.
        VideoLibraryFixture.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries a parcelable list of AudioInfo under SELECTED_MEDIAS; exactly one
        // entry, with the song's path, is expected.
        ArrayList<AudioInfo> selected = result.getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(1, selected.size());
        assertEquals(songPath, selected.get(0).path);
    }
}
