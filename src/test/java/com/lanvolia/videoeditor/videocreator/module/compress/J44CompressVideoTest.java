/*
 * Drives the compress screen from its intent to the dialog it shows, using a cache-folder file 100
 * KB longer than the one 2 MiB sample registered with the extractor, under a 10 s AVC format at 4
 * Mbps. After setup and a main-looper idle, it checks the dialog's duration and before-size and
 * the manager's destination, then moves the bitrate bar and checks the estimate and the target
 * bitrate.
 */
package com.lanvolia.videoeditor.videocreator.module.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import app.media.codec.MediaCodecHelper;
import app.util.VideoUtils;
import app.videocompress.dialog.CompressDialog;
import app.videocompress.dialog.CompressManager;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * J44: the compress screen reads the chosen video (10 s, 1280x720, 4 Mbps), shows its duration and size,
 * estimates the compressed size from the bitrate picked on the bar, and writes to
 * VidCreator/Compress/yyyyMMdd_HHmmss_compressed.mp4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class J44CompressVideoTest {

    @Test
    public void dialogShowsSourceAndEstimatesSize() throws Exception {
        // The expected destination lies under external storage, so the storage is set to mounted
        // and its root directory is created first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        dir.mkdirs();
        File video = new File(dir, "clip.mp4");
        // 2 MiB is 2,097,152 bytes, so with the 102,400 extra the file is 2,199,552 bytes, about
        // 2.098 once divided by 1024 twice for the before-size.
        int sampleBytes = 2 * 1024 * 1024;
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(sampleBytes + 100 * 1024); // samples plus 100 KB of container
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleBytes);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[sampleBytes]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressDialogActivity.class)
                .putExtra("video_path", video.getPath())
                .putExtra("compress_source", "home");
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the work those steps posted, so the latest dialog can be read.
        Robolectric.buildActivity(VideoCompressDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        CompressDialog dialog = (CompressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // KEY_DURATION is in microseconds, so 10,000,000 µs is the 10,000 ms formatted here.
        assertEquals(VideoUtils.formatDuration(10_000), dialog.mDurationTv.getText().toString());
        CompressManager manager = CompressManager.getInstance();
        assertEquals(VideoUtils.roundToTwoDecimals(video.length() / 1024f / 1024f) + "M",
                dialog.mBeforeSizeTv.getText().toString());
        // The name must be eight digits, an underscore and six digits before _compressed.mp4; on
        // failure the message shows the actual path.
        assertTrue(manager.destPath, manager.destPath.matches(
                ".*/VidCreator/Compress/\\d{8}_\\d{6}_compressed\\.mp4"));

        // 1 Mbps for 10 s plus the container bytes the source has besides its samples
        dialog.mBitrateSb.setValue(1.0f);
        // The 102,400 added is the file length minus the sample bytes, the container share the
        // estimate keeps on top of the bitrate size.
        long expected = MediaCodecHelper.getSizeByBitrate(10_000L, 1024 * 1024) + 100 * 1024;
        assertEquals(VideoUtils.roundToTwoDecimals(expected / 1024f / 1024f) + "M",
                dialog.mAfterSizeTv.getText().toString());
        // A bar value of 1.0 corresponds to a target of 1,048,576 bps.
        assertEquals(1024 * 1024, dialog.targetBitrate);
    }
}
