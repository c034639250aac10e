package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.dialog.CustomDialog;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;
import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;

import core.editor.app.feature.module.gif.GifPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The rules J44 and J45 rest on: their other start, the unsupported source, the 20 s GIF cap, the save prompt. */
@RunWith(RobolectricTestRunner.class)
public class J44J45RulesTest {

    @Rule
    public MediaJobsTestSupport.Device device = new MediaJobsTestSupport.Device();

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A file the extractor finds no video track in: the compress screen toasts and closes, with no dialog. */
    @Test
    public void unsupportedVideoIsNotCompressed() throws Exception {
        File video = device.video(false);
        VideoCompressDialogActivity.start(RuntimeEnvironment.getApplication(), video.getPath(), "home_page");
        VideoCompressDialogActivity screen = open(VideoCompressDialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertNull(screen.dialog);
        assertEquals(screen.getString(R.string.vids_video_compress_invalid_video_info), MediaJobsTestSupport.lastToast());
    }

    /** The result page's one-click compress opens the compress screen on its video and closes itself. */
    @Test
    public void resultPageOpensCompress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = device.video();
        Intent intent = new Intent(app, VideoEditResultActivity.class).putExtra("extra_path", video.getPath());
        VideoEditResultActivity page = open(VideoEditResultActivity.class, intent);
        page.findViewById(R.id.result_page_compress_button).performClick();
        VideoLibraryFixture.waitFor(page::isFinishing);
        Intent compress = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoCompressDialogActivity.class.getName(), compress.getComponent().getClassName());
        assertEquals(video.getPath(), compress.getStringExtra("video_path"));
        assertEquals("video_save_result_page", compress.getStringExtra("compress_source"));
    }

    /**
     * A 30 s video starts with the range capped at 20 s and the tip recorded as shown; a longer range is
     * refused with a toast; an edited range asks before leaving, and giving up closes the screen.
     */
    @Test
    public void gifRangeCapAndSavePrompt() throws Exception {
        File video = device.video();
        GifConvertActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
        GifConvertActivity screen = open(GifConvertActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        J46GifPreviewTest.videoLoaded(screen, 30000);
        RangeSeekBar bar = screen.findViewById(R.id.gif_convert_range_seek_bar);
        assertEquals(0, bar.getLeftCursorValue());
        assertEquals(20000, bar.getRightCursorValue());
        assertFalse(GifPreferences.getInstance(screen).getPreferences().getBoolean("k_gcfe20", true));

        bar.setRightCursorValue(25000, true);
        screen.findViewById(R.id.gif_convert_btn).performClick();
        assertEquals(screen.getString(R.string.vids_gif_lenght_exceed), MediaJobsTestSupport.lastToast());
        assertNull(screen.converter);

        bar.setRightCursorValue(15000, true);
        screen.findViewById(R.id.vids_back).performClick();
        CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());
        ask.negativeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    /** A source deleted after the screen opened: convert says so and starts nothing. */
    @Test
    public void gifSourceGone() throws Exception {
        File video = device.video();
        GifConvertActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
        GifConvertActivity screen = open(GifConvertActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(video.delete());
        screen.findViewById(R.id.gif_convert_btn).performClick();
        assertEquals(screen.getString(R.string.vids_video_not_found), MediaJobsTestSupport.lastToast());
        assertFalse(screen.converting);
        assertEquals(View.GONE, screen.findViewById(R.id.gif_convert_progress).getVisibility());
    }
}
