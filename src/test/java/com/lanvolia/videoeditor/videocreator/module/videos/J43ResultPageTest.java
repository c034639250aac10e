/*
 * Drives VideoEditResultActivity through the intent extras type and extra_path, and checks what it
 * shows and where its taps lead. Video metadata and the first frame come from
 * ShadowMediaMetadataRetriever entries registered under the file's path before the page opens. One
 * test walks the pages in order: an MP4 page that a delete broadcast closes, then a GIF page, then
 * a page on a missing path. It ends by checking that closing the last page left the GIF page open.
 */
package com.lanvolia.videoeditor.videocreator.module.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.util.VideoLibraryFixture.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import app.util.VideoLibraryFixture;

/**
 * J43: the result page opened on an MP4 shows its path, duration and first frame, the share row
 * and compress, and the video area plays it; opened on a GIF it opens the GIF with ACTION_VIEW image/gif; a path that is not a
 * file closes the page; a DELETE_VIDEO broadcast for the shown path closes it too.
 */
@RunWith(RobolectricTestRunner.class)
public class J43ResultPageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes 512 bytes so the file exists and is not empty; the bytes are not a real video, and
     * every value the page shows comes from the shadow retriever.
     */
    private File file(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[512]);
        }
        return file;
    }

    /**
     * setup takes the activity through create, start and resume, so whatever the page does on
     * opening has happened by return; the tests pass type 0 for the MP4 and 4 for the GIF.
     */
    private VideoEditResultActivity open(String path, int type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoEditResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extra_path", path);
        return Robolectric.buildActivity(VideoEditResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultPageForVideoAndGif() throws Exception {
        File video = file("merged.mp4");
        // 65000 ms is 65 s, which the duration label must show as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // The 16x9 frame registered at time 0 is what the page gets as its thumbnail, hence the
        // BitmapDrawable check below.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);

        VideoEditResultActivity page = open(video.getPath(), 0);
        assertTrue(((TextView) page.findViewById(R.id.video_path)).getText().toString().endsWith(video.getPath()));
        TextView duration = page.findViewById(R.id.video_duration);
        // The duration text may be filled after opening, so the test waits for it to be non-empty
        // before reading it.
        waitFor(() -> duration.getText().length() > 0);
        assertTrue(duration.getText().toString().contains("01:05"));
        ImageView thumb = page.findViewById(R.id.video_thumb_view);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_page_compress_button).getVisibility());
        // the share row: three target slots and "more"
        LinearLayout shareRow = page.findViewById(R.id.share_content_line_1);
        waitFor(() -> shareRow.getChildCount() == 4);
        // The fourth child, the more slot, must be visible.
        assertEquals(View.VISIBLE, shareRow.getChildAt(3).getVisibility());
        // On an MP4 page a tap on the video area starts PlayerActivity.
        page.findViewById(R.id.video_area).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

        // the file deleted elsewhere closes the page
        Intent deleted = new Intent("com.videocreator.action.DELETE_VIDEO");
        deleted.putExtra("key_video_path", video.getPath());
        // The broadcast carries the same path the page was opened on; idling the main looper
        // delivers it, after which the page must be finishing.
        LocalBroadcastManager.getInstance(page).sendBroadcast(deleted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // GIFs are written under <storage>/VidCreator, which the app's FileProvider shares
        File gifDir = new File(Environment.getExternalStorageDirectory(), "VidCreator/GIF");
        gifDir.mkdirs();
        File gif = new File(gifDir, "clip.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[512]);
        }
        VideoEditResultActivity gifPage = open(gif.getPath(), 4);
        // Compress is hidden on a GIF page, unlike the MP4 page above.
        assertEquals(View.GONE, gifPage.findViewById(R.id.result_page_compress_button).getVisibility());
        // no play button, and no word of it, over a GIF
        assertEquals(Collections.emptyList(), VideoLibraryFixture.shownTexts(gifPage.findViewById(R.id.video_area)));
        gifPage.findViewById(R.id.video_area).performClick();
        Intent view = shadowOf(gifPage).getNextStartedActivity();
        // A GIF is not played in the app; the tap hands it to an outside viewer as ACTION_VIEW
        // with type image/gif.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());

        // gone.mp4 is never written, so this page is already finishing when setup returns.
        VideoEditResultActivity missing = open(new File(tmp.getRoot(), "gone.mp4").getPath(), 0);
        assertTrue(missing.isFinishing());
        // The GIF page stays open, so closing the missing-file page did not close the others.
        assertFalse(gifPage.isFinishing());
    }
}
