package com.lanvolia.videoeditor.videocreator.module.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.media.loader.AudioInfo;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * J20: the music picker lists the MediaStore audio of the device, and "add" on a row loads the
 * track and returns it as SELECTED_MEDIAS with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class J20PickMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String songPath;

    /** Answers the audio query with one song; album-art queries get no rows. */
    public static class AudioStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().contains("audio/media")) {
                return cursor;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case "_id": row.add(7L); break;
                    case "_data": row.add(songPath); break;
                    case "album_id": row.add(3L); break;
                    case "date_added": row.add(100L); break;
                    case "mime_type": row.add("audio/mpeg"); break;
                    case "duration": row.add(3000L); break;
                    case "_display_name": row.add("song.mp3"); break;
                    case "_size": row.add(new File(songPath).length()); break;
                    default: row.add(null); break;
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/audio";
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

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void addReturnsTheSongAsSelectedMedia() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File song = new File(tmp.newFolder("Music"), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[2048]);
        }
        songPath = song.getPath();
        Robolectric.buildContentProvider(AudioStore.class).create("media");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(songPath), format, new byte[16]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // one song row and the "can't find music" footer
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_add).performClick();

        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<AudioInfo> selected = result.getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(1, selected.size());
        assertEquals(songPath, selected.get(0).path);
    }
}
