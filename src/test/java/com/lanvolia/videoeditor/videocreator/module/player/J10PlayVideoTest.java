/*
 * Checks that a video with a registered ShadowMediaPlayer entry plays through to its end. It is
 * played first in PlayerActivity, opened either by a path extra or by a tap in the Videos tab, and
 * then in MediaPlayerCore driven by hand. Nothing runs on a real clock: each test moves the main
 * looper forward with idle. Where a test registers MediaInfo, its 3000 ms duration and 100 ms
 * preparation delay set the positions asserted. The row-tap test also checks that pause, resume
 * and the activity's stop and start keep the playing position.
 */
package com.lanvolia.videoeditor.videocreator.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import app.player.bridge.MediaPlayerCore;
import app.util.VideoLibraryFixture;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J10: a video given to ShadowMediaPlayer plays on PlayerActivity through VMVideoView, and through
 * MediaPlayerCore (the GL players' core) on the replacement of the ExoPlayer fork.
 */
@RunWith(RobolectricTestRunner.class)
public class J10PlayVideoTest {

    @Rule
    public VideoLibraryFixture.TempStorage folder = new VideoLibraryFixture.TempStorage();

    @Test
    public void playsOnPlayerActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = folder.newFile("clip.mp4");
        // These bytes only put content in the file on disk; what the player reports comes from the
        // MediaInfo registered under the same path.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String path = video.getAbsolutePath();
        // The DataSource is built from the context and the parsed path, and the shadow only has
        // info for a source set under this same key; MediaInfo(3000, 100) is a 3000 ms clip that
        // finishes preparing 100 ms after prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));

        Intent intent = new Intent(context, PlayerActivity.class).putExtra("path", path);
        PlayerActivity activity = VideoLibraryFixture.startPlayer(intent).get();
        VMVideoView view = activity.findViewById(R.id.local_player_video_view);
        // Trace: preparation ends at 100 ms, so after 200 ms the clip is playing; after another
        // 1000 ms about 1100 ms have played; after 3000 more, the 4200 ms elapsed are past the
        // 3100 ms end, so the view's state is checked after completion.
        idle(200);
        assertTrue(activity.player.isPlaying());
        idle(1000);
        assertTrue(activity.player.getCurrentPosition() >= 1000);
        idle(3000);
        assertEquals(5, view.currentState);
    }

    /** From the Videos tab: a row tap plays that file; pause/resume keep the place, and so do onPause/onStart. */
    @Test
    public void rowTapPlaysVideo() throws Exception {
        VideoLibraryFixture fixture = new VideoLibraryFixture(folder.newFolder("sdcard"), true);
        File video = fixture.video("", "holiday.mp4", 4096, 5000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = VideoLibraryFixture.videosTab(home, 1);
        VideoLibraryFixture.itemView(list, 0).findViewById(R.id.local_video_container).performClick();

        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));
        ActivityController<PlayerActivity> controller = VideoLibraryFixture.startPlayer(play);
        PlayerActivity activity = controller.get();
        // 1200 ms of idling gives the pause check below its floor of at least 1000 ms played.
        idle(1200);
        assertTrue(activity.player.isPlaying());

        activity.findViewById(R.id.media_controller_pause).performClick();
        int paused = activity.player.getCurrentPosition();
        assertTrue(!activity.player.isPlaying() && paused >= 1000);
        // While paused, idling must not move the position, so it stays exactly equal to the value
        // read at the pause.
        idle(1000);
        assertEquals(paused, activity.player.getCurrentPosition());
        activity.findViewById(R.id.media_controller_pause).performClick();
        idle(500);
        // 500 ms of renewed play is asserted as at least 400 ms of progress past the paused point.
        assertTrue(activity.player.isPlaying() && activity.player.getCurrentPosition() >= paused + 400);

        // Pausing and stopping the activity must stop the player and leave the position in
        // savedPosition; starting and resuming it must continue from at least that point.
        controller.pause().stop();
        int saved = activity.savedPosition;
        assertTrue(!activity.player.isPlaying() && saved >= paused + 400);
        controller.start().resume();
        idle(100);
        assertTrue(activity.player.isPlaying() && activity.player.getCurrentPosition() >= saved);
    }

    @Test
    public void playsThroughMediaPlayerCore() {
        Context context = RuntimeEnvironment.getApplication();
        String path = "/sdcard/Movies/clip.mp4";
        List<String> events = new ArrayList<>();
        // Unlike the first test, this entry is keyed by the bare path string; the key has to match
        // the way the player sets its source, or the shadow has no info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        MediaPlayerCore core = new MediaPlayerCore(context);
        // The callbacks only append to events, so the final equality proves that each fired
        // exactly once and that prepared came before completed.
        core.preparedCallback = player -> events.add("prepared");
        core.completionCallback = player -> events.add("completed");
        core.setDataSource(path, -1, null);
        core.prepareAsync();
        core.setPlayWhenReady(true);
        idle(200);
        assertEquals(4, core.getPlaybackState());
        assertEquals(3000, core.getDuration());
        long first = core.getCurrentPosition();
        idle(1000);
        // At least 900 of the 1000 idled ms must show up in the position.
        assertTrue(core.getCurrentPosition() >= first + 900);
        idle(3000);
        assertEquals(5, core.getPlaybackState());
        assertEquals(List.of("prepared", "completed"), events);
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due in that span,
     * which is how the shadow player advances.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
