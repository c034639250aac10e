/*
 * Builds the track renderers for one media source and hands them to a MediaPlayerCore. prepare
 * creates a video and an audio renderer, each on its own FrameworkSampleSource made from either
 * the Uri or the string field. It adds a third renderer on the audio source, fills empty slots
 * with dummies, records the audio and video renderers on the player, and posts the array to the
 * internal player's handler. release does nothing.
 */
package app.player.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.player.MediaCodecVideoTrackRenderer;
import app.player.TrackRenderer;
import c.b.a.a.a.a_2;
import app.player.CodecCounters;
import app.player.DummyTrackRenderer;
import c.b.a.a.h.g_2;
import app.player.ExoPlayerImpl;
import app.player.FrameworkSampleSource;
import app.player.MediaCodecAudioTrackRenderer;
import app.player.MediaCodecSelector;
import app.player.MediaCodecTrackRenderer;

import java.util.Arrays;

public class ExoRendererBuilder implements MediaPlayerCore.MediaSource {

    public final Context context;
    public final Uri uri;
    public final String userAgent;

    public ExoRendererBuilder(Context context, String userAgent, String uri) {
        this.context = context;
        this.uri = null;
        this.userAgent = uri;
    }

    /**
     * With a Uri, prepare opens each sample source through the Context.
     */
    public ExoRendererBuilder(
            Context context,
            String userAgent,
            Uri uri) {
        this.context = context;
        this.uri = uri;
        this.userAgent = null;
    }

    public void prepare(MediaPlayerCore player) {
        Handler mainHandler = player.handler;

        // Build the video and audio renderers.
        FrameworkSampleSource videoDataSource = uri != null ? new FrameworkSampleSource(context, uri, null)
                : new FrameworkSampleSource(userAgent);

        // The video and audio renderers report back to the player through mainHandler, the
        // player's own handler.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                videoDataSource, MediaCodecSelector.a, 1, 5000L,
                mainHandler, player, 50);

        // Each renderer gets its own FrameworkSampleSource instance, and the third renderer below
        // reuses this audio one.
        FrameworkSampleSource audioDataSource = uri != null ? new FrameworkSampleSource(context, uri, null)
                : new FrameworkSampleSource(userAgent);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioDataSource, MediaCodecSelector.a, true,
                mainHandler, player, a_2.a(context), 3);

        g_2 textRenderer = new g_2(audioDataSource, player, mainHandler.getLooper());

        // The fourth slot starts null and the loop fills it with a DummyTrackRenderer, so the
        // array handed to the player holds no nulls.
        TrackRenderer[] renderers = {videoRenderer, audioRenderer, textRenderer, null};
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }

        // Index 1 (audio) goes to mediaSource and index 0 (video) to pendingSource. The
        // CodecCounters value is taken from the first of these that is a MediaCodecTrackRenderer.
        player.mediaSource = renderers[1];
        player.pendingSource = renderers[0];
        TrackRenderer firstRenderer = player.pendingSource;
        CodecCounters codecCounters = null;
        if (firstRenderer instanceof MediaCodecTrackRenderer) {
            codecCounters = ((MediaCodecTrackRenderer) firstRenderer).h;
        } else if (renderers[1] instanceof MediaCodecTrackRenderer) {
            codecCounters = ((MediaCodecTrackRenderer) renderers[1]).h;
        }

        // The surface is updated and the old track groups are cleared before the renderer array is
        // posted to the internal player's handler.
        player.updateSurface(false);
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player.player;
        Arrays.fill(exoPlayer.rendererTrackGroups, null);
        exoPlayer.internalPlayer.handler.obtainMessage(1, renderers).sendToTarget();
        player.targetState = 3;
    }

    public void release() {

    }
}
