/*
 * Covers edge rules around PlayerActivity. A listed row whose file has gone opens nothing and
 * shows a toast. A VIEW intent with a MediaStore content URI plays the row's file, with delete
 * left without a listener and share wired. Cancelling the delete prompt leaves the file, its store
 * row and the player in place, and sends no DELETE_VIDEO broadcast.
 */
package com.lanvolia.videoeditor.videocreator.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the player takes (J10) and what a cancelled delete leaves (J12). */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    @Rule
    public VideoLibraryFixture.TempStorage tmp = new VideoLibraryFixture.TempStorage();

    @Test
    public void rowOfAVanishedFileShowsNotFoundAndOpensNothing() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = VideoLibraryFixture.videosTab(home, 1);
        // The file is removed after the list was built, so the row is still shown and the tap
        // itself has to notice that the file is missing.
        assertTrue(video.delete());

        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.local_video_container).performClick();
        // No intent was recorded, so the tap started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.vids_video_not_found), VideoLibraryFixture.lastToastText());
    }

    @Test
    public void viewIntentWithAVideoUriPlaysWithoutDelete() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        // The content URI ends with the id that row returned, so it names exactly this store
        // entry.
        long id = fixture.row(video, 1_000, 5000);
        Uri uri = Uri.parse("content://media/external/video/media/" + id);
        // The media info is keyed by the context and this URI, so playback only works if the
        // player opens the URI it was given; MediaInfo(5000, 50) is 5000 ms long and prepared 50
        // ms in, well inside the 200 ms idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fixture.app, uri), new ShadowMediaPlayer.MediaInfo(5000, 50));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        PlayerActivity activity = VideoLibraryFixture.startPlayer(view).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // path is resolved to the file behind the URI's store row, while uri keeps the URI itself.
        assertEquals(video.getAbsolutePath(), activity.path);
        assertEquals(uri, activity.uri);
        assertTrue(activity.player.isPlaying());
        // A player opened from outside by URI gets no delete listener, but share stays wired.
        assertFalse(activity.findViewById(R.id.media_controller_delete).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.media_controller_share).hasOnClickListeners());
    }

    @Test
    public void cancelledDeleteKeepsFileAndPlayer() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(tmp.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        fixture.row(video, 1_000, 5000);
        List<String> deleted = new ArrayList<>();
        // Records the path from every DELETE_VIDEO broadcast, so the cancel can be shown to send
        // none.
        LocalBroadcastManager.getInstance(fixture.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra("key_video_path"));
            }
        }, new IntentFilter("com.videocreator.action.DELETE_VIDEO"));
        Intent play = new Intent(fixture.app, PlayerActivity.class).putExtra("path", video.getAbsolutePath());
        PlayerActivity activity = VideoLibraryFixture.startPlayer(play).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.player.isPlaying());

        activity.findViewById(R.id.media_controller_delete).performClick();
        assertFalse(activity.player.isPlaying());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // neg_btn cancels; the 500 ms idle lets anything the cancel posts run before the checks.
        prompt.findViewById(R.id.neg_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(prompt.isShowing());
        assertTrue(video.exists());
        assertNotNull(fixture.store.find(video.getAbsolutePath()));
        assertFalse(activity.isFinishing());
        assertTrue(deleted.isEmpty());
    }
}
