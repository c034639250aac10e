package com.lanvolia.videoeditor.videocreator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import app.util.VideoLibraryFixture;
import app.util.playback.PlaybackState;
import app.videocompress.dialog.CompressManager;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

import core.editor.app.feature.module.gif.GifPreferences;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

/** Shared set-up of the compress and GIF job tests (J44-J46): a video the device "has". */
final class MediaJobsTestSupport {
    private MediaJobsTestSupport() {
    }

    /** The tests' temporary folder, with the app's preference, compress and GIF singletons fresh at each start. */
    static final class Device extends TemporaryFolder {
        @Override
        protected void before() throws Throwable {
            super.before();
            StartupTestSupport.resetSingletons();
            CompressManager.instance = null;
            GifPreferences.instance = null;
        }

        /**
         * A 3 MB file in a Camera folder the framework reads as a 10 s 1280x720 AVC video at 2 Mbps (extractor
         * track, retriever duration and a first frame), listed by MediaStore; external storage mounted, storage
         * permission granted.
         */
        File video() throws Exception {
            return video(true);
        }

        /** The same video; when not decodable the extractor finds no track in it (metadata only). */
        File video(boolean decodable) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            File video = new File(newFolder("Camera"), "clip.mp4");
            try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
                f.setLength(3 * 1024 * 1024);
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
            format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2 * 1024 * 1024);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
            DataSource source = DataSource.toDataSource(video.getPath());
            if (decodable) {
                ShadowMediaExtractor.addTrack(source, format, new byte[1024]);
            }
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Environment.getExternalStorageDirectory().mkdirs();
            PlaybackState.storagePath = null;
            VideoLibraryFixture.mediaStore(VideoLibraryFixture.videoRow(video, 100, 10000));
            return video;
        }
    }

    /** The text of the app's last toast (its own toast layout). */
    static String lastToast() {
        return VideoLibraryFixture.lastToastText();
    }

    /** Clicks a Home entrance, picks the one video in the picker and returns the intent the pick starts. */
    static Intent pickFromHome(int entrance) {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entrance).performClick();
        VideoLibraryFixture.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NewMediaPickerActivity picker = Robolectric.buildActivity(NewMediaPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.new_media_picker_content);
        VideoLibraryFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        StartupTestSupport.row(grid, 0).findViewById(R.id.picker_video_thumb).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
