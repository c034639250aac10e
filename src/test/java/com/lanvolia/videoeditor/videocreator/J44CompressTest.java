package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.video.media.VideoStitcher;
import app.videocompress.dialog.CompressDialog;
import app.videocompress.dialog.CompressManager;

import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;
import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressProgressActivity;
import com.lanvolia.videoeditor.videocreator.module.compress.ui.SectionSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * J44: Home's compress entrance, through the picker, opens the compress dialog on the picked video (duration,
 * size); a resolution picked on the bar and the compress button start the stitcher on that size and bitrate,
 * writing to VidCreator/Compress/yyyyMMdd_HHmmss_compressed.mp4, and the progress page opens on that path.
 * The transcoding itself needs the device's encoder surface (GL): here the run ends through the listener
 * with the failure toast and leaves no partial file.
 */
@RunWith(RobolectricTestRunner.class)
public class J44CompressTest {

    @Rule
    public MediaJobsTestSupport.Device device = new MediaJobsTestSupport.Device();

    @Test
    public void compressFromHome() throws Exception {
        device.video();

        Intent open = MediaJobsTestSupport.pickFromHome(R.id.home_page_video_compression_entrance);
        VideoCompressDialogActivity screen = Robolectric.buildActivity(VideoCompressDialogActivity.class, open)
                .setup().get();
        CompressDialog dialog = (CompressDialog) ShadowDialog.getLatestDialog();
        assertEquals("00:10", ((TextView) dialog.findViewById(R.id.vids_video_duration)).getText().toString());
        assertEquals("3.0M", ((TextView) dialog.findViewById(R.id.vids_before_size)).getText().toString());

        ((SectionSeekBar) dialog.findViewById(R.id.vids_resolution_sb)).setValue(480);
        dialog.findViewById(R.id.sub_buy_btn).performClick();
        String dest = CompressManager.getInstance().destPath;
        assertTrue(dest, dest.matches(".*/VidCreator/Compress/\\d{8}_\\d{6}_compressed\\.mp4"));
        VideoStitcher stitcher = CompressManager.getInstance().compressor.stitcher;
        assertEquals(853, stitcher.width);
        assertEquals(480, stitcher.height);
        assertEquals(dialog.targetBitrate, stitcher.bitrate);

        // the run's callbacks come through the main looper, in order, once it ends
        long end = System.currentTimeMillis() + 30000;
        while (stitcher.started && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent progress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoCompressProgressActivity.class.getName(), progress.getComponent().getClassName());
        VideoCompressProgressActivity page = Robolectric.buildActivity(VideoCompressProgressActivity.class, progress)
                .setup().get();
        TextView text = page.findViewById(R.id.cutting_progress_text);
        assertTrue(text.getText().toString(), text.getText().toString().contains(dest));

        assertEquals(page.getString(R.string.vids_video_compress_fail_toast), MediaJobsTestSupport.lastToast());
        assertFalse(new File(dest).exists());
    }
}
