package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.editor.project.Clip;
import app.editor.timeline.ClipUtils;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImagePreviewActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * J46: on the GIF screen, once the video is in (the GL player's prepare and thumbnail pass, replayed here as
 * the screen's UI step), the range picked on the bar goes to the preview button, which opens the full-screen
 * preview on a one-clip timeline trimmed to that range, without a save button.
 */
@RunWith(RobolectricTestRunner.class)
public class J46GifPreviewTest {

    @Rule
    public MediaJobsTestSupport.Device device = new MediaJobsTestSupport.Device();

    /** What GifConvertActivity's first prepare does on the UI thread once the thumbnails are in. */
    static void videoLoaded(GifConvertActivity screen, long durationMs) {
        screen.videoDuration = durationMs;
        screen.rangeView.setMax((int) durationMs);
        screen.rangeView.setVideoInfo(durationMs);
        screen.rangeView.setPreviewBtnEnabled(true);
        // the bar takes its pending cursor values when drawn
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        RangeSeekBar bar = screen.findViewById(R.id.gif_convert_range_seek_bar);
        bar.draw(new Canvas(Bitmap.createBitmap(720, Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void previewTheRange() throws Exception {
        File video = device.video();
        GifConvertActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GifConvertActivity screen = Robolectric.buildActivity(GifConvertActivity.class, open).setup().get();
        videoLoaded(screen, 10000);

        RangeSeekBar bar = screen.findViewById(R.id.gif_convert_range_seek_bar);
        bar.setLeftCursorValue(2000, true);
        bar.setRightCursorValue(8000, true);
        screen.findViewById(R.id.gif_convert_preview_btn).performClick();

        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(MergeVideoAndImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("function_gif_convert", MergeVideoAndImagePreviewActivity.sourceTag);
        assertEquals(1, MergeVideoAndImagePreviewActivity.timeline.clips.size());
        Clip clip = MergeVideoAndImagePreviewActivity.timeline.clips.get(0);
        assertEquals(video.getPath(), clip.source);
        assertEquals(10000L, clip.duration);
        assertEquals(2000L, clip.range.start);
        assertEquals(8000L, clip.range.end);
        // the preview plays the range only: from its start, for its length
        assertEquals(2000L, ClipUtils.timelineToSource(0, clip, 0));
        assertNull(MergeVideoAndImagePreviewActivity.finishCallback);

        MergeVideoAndImagePreviewActivity page = Robolectric.buildActivity(MergeVideoAndImagePreviewActivity.class,
                preview).setup().get();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.media_controller_save).getVisibility());
        assertEquals("00:06.0", ((TextView) page.findViewById(R.id.media_controller_total_time)).getText().toString());
    }
}
