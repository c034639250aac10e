package com.lanvolia.videoeditor.videocreator.module.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;

import app.dialog.PositiveClickListener;
import app.editor.project.Clip;
import app.util.VideoLibraryFixture;
import app.util.VideoUtils;
import app.video.merge.reverse.ReverseTask;
import media.model.MediaItem;
import video.reverse.VideoReverser;

import com.lanvolia.videoeditor.videocreator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J38: reverse from the tool strip. A video without a readable track fails with the reverse error
 * toast; for a readable one the decoder is set up and VideoReverser's pipeline starts, writing
 * VidCreator/.Reverse/holiday_reverse.recorder. The frames themselves cannot be decoded here, so
 * that pipeline ends with the reverse error too. Then the pipeline is held back (HeldReverser):
 * cancel deletes the partial file, and when the test reports the finished file through the
 * listener the task gave the reverser, the clip points at it with its range fitted to the new
 * length.
 */
@RunWith(RobolectricTestRunner.class)
public class J38ReverseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reverseFailsCancelsAndSwapsTheClip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        MediaItem holiday = EditorTestSupport.video(tmp, "holiday.mp4", 10000);
        MediaItem broken = EditorTestSupport.video(tmp, "broken.mp4", 10000);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(holiday.path), format, new byte[1024]);
        addCodec("test.avc.decoder", false);
        addCodec("test.avc.encoder", true);

        MergeVideoAndImageActivity activity = EditorTestSupport.open(holiday, broken);
        Clip clip = null;
        Clip brokenClip = null;
        for (Clip c : activity.timeline.clips) {
            if (c.source.equals(holiday.path)) {
                clip = c;
            } else {
                brokenClip = c;
            }
        }

        // No video track: the task fails at once.
        MergeVideoAndImageActivity.selectClip(activity, brokenClip, false, true);
        EditorTestSupport.clickTool(activity, 1015);
        assertEquals(activity.getString(R.string.vids_generate_video_reverse_error), VideoLibraryFixture.lastToastText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(broken.path, brokenClip.source);

        // Started: nothing can be decoded here, so the pipeline ends the task with the error.
        MergeVideoAndImageActivity.selectClip(activity, clip, false, true);
        int toasts = ShadowToast.shownToastCount();
        EditorTestSupport.clickTool(activity, 1015);
        Dialog started = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Reversing video...", "CANCEL"), VideoLibraryFixture.shownTexts(started.getWindow().getDecorView()));
        ReverseTask task = taskOf(started);
        File output = new File(VideoUtils.getVideoPath("/.Reverse"), "holiday_reverse.recorder");
        assertEquals(output.getPath(), task.decoder.outputPath);
        assertTrue(output.getParentFile().isDirectory());
        VideoLibraryFixture.waitFor(() -> !started.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.vids_generate_video_reverse_error), VideoLibraryFixture.lastToastText());
        assertEquals(holiday.path, clip.source);

        // Held back, then cancelled: the partial output goes.
        EditorTestSupport.tapTool(activity, 1015);
        Dialog dialog = ShadowDialog.getLatestDialog();
        taskOf(dialog).decoder = new HeldReverser();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertTrue(output.createNewFile());
        dialog.findViewById(R.id.pos_btn).performClick();
        VideoLibraryFixture.waitFor(() -> !dialog.isShowing());
        assertFalse(output.exists());
        assertEquals(holiday.path, clip.source);

        // Run to its end: the clip now plays the reversed file.
        long oldId = clip.clipId;
        EditorTestSupport.tapTool(activity, 1015);
        Dialog second = ShadowDialog.getLatestDialog();
        task = taskOf(second);
        task.decoder = new HeldReverser();
        ShadowLooper.idleMainLooper();
        assertTrue(output.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(output.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        task.decoder.completionListener.onFileReady(output.getPath(), 9000);
        Clip reversed = clip;
        VideoLibraryFixture.waitFor(() -> !second.isShowing());
        assertEquals(output.getPath(), reversed.source);
        assertEquals(9000L, reversed.duration);
        assertEquals(9000L, reversed.range.end);
        assertFalse(reversed.hasAudio);
        assertNotEquals(oldId, reversed.clipId);
    }

    /** A reverser whose decode and encode threads never start: the test reports the run's end. */
    private static final class HeldReverser extends VideoReverser {
        @Override
        public void startPipeline() {
            canceled = new AtomicBoolean(false);
        }
    }

    private static void addCodec(String name, boolean encoder) {
        MediaFormat caps = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps)
                        .setIsEncoder(encoder).setColorFormats(new int[] {21}).build())
                .build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(4 * 1024 * 1024, 4 * 1024 * 1024,
                (in, out) -> out.put(in));
        if (encoder) {
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, config);
        } else {
            ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, config);
        }
    }

    /** The task behind the progress dialog: its cancel button's action holds it. */
    private static ReverseTask taskOf(Dialog dialog) throws Exception {
        PositiveClickListener click = (PositiveClickListener) shadowOf((View) dialog.findViewById(R.id.pos_btn)).getOnClickListener();
        for (Field field : click.listener.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(click.listener) instanceof ReverseTask) {
                return (ReverseTask) field.get(click.listener);
            }
        }
        throw new AssertionError("no task");
    }
}
