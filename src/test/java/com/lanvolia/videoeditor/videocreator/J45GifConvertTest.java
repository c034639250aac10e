package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import app.gif.encode2.EditGifEncoder;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;

import core.editor.app.feature.module.gif.GifPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * J45: Home's GIF entrance, through the picker, opens the GIF screen on the picked video; the convert button
 * shows the progress and runs the GIF encoder on the range at the stored frame rate and the GIF size, into
 * VidCreator/GIF. Drawing decoded frames needs the device's EGL, so the video here has no track the decoder
 * can open: the encoder stops at the decoder, cleans its temporary GIF and the progress closes (the frame
 * encoding itself is J45GifFrameEncodingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class J45GifConvertTest {

    @Rule
    public MediaJobsTestSupport.Device device = new MediaJobsTestSupport.Device();

    @Test
    public void convertFromHome() throws Exception {
        File video = device.video(false);
        GifPreferences.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putInt("gif_frame", 12).commit();

        Intent open = MediaJobsTestSupport.pickFromHome(R.id.home_page_video_convert_to_gif_entrance);
        GifConvertActivity screen = Robolectric.buildActivity(GifConvertActivity.class, open).setup().get();
        assertEquals(video.getPath(), screen.player.videoView.getPath());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gif_convert_loading).getVisibility());
        assertTrue(!screen.findViewById(R.id.gif_convert_preview_btn).isEnabled());

        screen.findViewById(R.id.gif_convert_btn).performClick();
        View progress = screen.findViewById(R.id.gif_convert_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // shown over the screen, the player included, as the export progress is
        assertTrue(VideoLibraryFixture.shownTexts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(
                screen.getString(R.string.vids_gif_saving), screen.getString(R.string.vids_common_cancel))));
        Rect cover = new Rect();
        Rect player = new Rect();
        progress.getGlobalVisibleRect(cover);
        screen.player.getGlobalVisibleRect(player);
        assertTrue(cover.contains(player));
        EditGifEncoder encoder = screen.converter;
        assertEquals(12, encoder.frameRate);
        assertEquals(320, encoder.frameSize.width);
        assertEquals(568, encoder.frameSize.height);
        VideoLibraryFixture.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        File gifDir = new File(Environment.getExternalStorageDirectory(), "VidCreator/GIF");
        assertTrue(gifDir.isDirectory());
        assertTrue(encoder.tempPath, encoder.tempPath.startsWith(gifDir.getPath() + "/.tmp/"));
        assertTrue(!new File(encoder.tempPath).exists());
    }
}
