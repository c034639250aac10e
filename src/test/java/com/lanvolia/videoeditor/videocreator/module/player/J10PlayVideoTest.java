package com.lanvolia.videoeditor.videocreator.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import app.player.bridge.MediaPlayerCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J10: a video given to ShadowMediaPlayer plays through VMVideoView and through MediaPlayerCore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class J10PlayVideoTest {

    private static final String PATH = "/sdcard/Movies/clip.mp4";

    @Test
    public void playsThroughVideoViewAndMediaPlayerCore() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();

        // VMVideoView: the surface comes, the path is set, playback was asked for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(PATH)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VMVideoView view = new VMVideoView(context);
        view.setOnPreparedListener(mp -> events.add("view prepared"));
        view.setOnCompletionListener(mp -> events.add("view completed"));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        view.setVideoPath(PATH);
        view.start();
        idle(200);
        assertTrue(view.isPlaying());
        idle(1000);
        assertTrue(view.getCurrentPosition() >= 1000);
        idle(3000);
        assertEquals(List.of("view prepared", "view completed"), events);

        // MediaPlayerCore, on the replacement of the ExoPlayer fork.
        events.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(3000, 100));
        MediaPlayerCore core = new MediaPlayerCore(context);
        core.preparedCallback = player -> events.add("core prepared");
        core.completionCallback = player -> events.add("core completed");
        core.setDataSource(PATH, -1, null);
        core.prepareAsync();
        core.setPlayWhenReady(true);
        idle(200);
        assertEquals(4, core.getPlaybackState());
        assertEquals(3000, core.getDuration());
        long first = core.getCurrentPosition();
        idle(1000);
        assertTrue(core.getCurrentPosition() >= first + 900);
        idle(3000);
        assertEquals(5, core.getPlaybackState());
        assertEquals(List.of("core prepared", "core completed"), events);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
