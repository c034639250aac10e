package app.player.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.player.C;
import app.player.K;
import c.b.a.a.a.a_2;
import app.player.c_2;
import app.player.f_2;
import c.b.a.a.h.g_2;
import app.player.ExoPlayerImpl;
import app.player.l;
import app.player.q;
import app.player.s;
import app.player.w;

import java.util.Arrays;

/**
 * Builds the renderers for a MediaPlayerCore and hands them to its player on its handler.
 */
public class ExoRendererBuilder implements MediaPlayerCore.MediaSource {

    public final Context context;
    public final Uri uri;
    public final String userAgent;

    public ExoRendererBuilder(Context context, String userAgent, String uri) {
        this.context = context;
        this.uri = null;
        this.userAgent = uri;
    }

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
        l videoDataSource = uri != null ? new l(context, uri, null)
                : new l(userAgent);

        C videoRenderer = new C(context,
                videoDataSource, s.a, 1, 5000L,
                mainHandler, player, 50);

        l audioDataSource = uri != null ? new l(context, uri, null)
                : new l(userAgent);

        q audioRenderer = new q(audioDataSource, s.a, true,
                mainHandler, player, a_2.a(context), 3);

        g_2 textRenderer = new g_2(audioDataSource, player, mainHandler.getLooper());

        // Order matters: index 0 becomes the video renderer and index 1 the audio renderer. Slot 3
        // is always null, so it always gets the dummy.
        K[] renderers = {videoRenderer, audioRenderer, textRenderer, null};
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new f_2();
            }
        }

        player.mediaSource = renderers[1];
        player.pendingSource = renderers[0];
        K firstRenderer = player.pendingSource;
        c_2 codecCounters = null;
        if (firstRenderer instanceof w) {
            codecCounters = ((w) firstRenderer).h;
        } else if (renderers[1] instanceof w) {
            codecCounters = ((w) renderers[1]).h;
        }

        player.updateSurface(false);
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player.player;
        Arrays.fill(exoPlayer.rendererTrackGroups, null);
        // The renderer array goes to the player's thread as a message, not as a direct call.
        exoPlayer.internalPlayer.handler.obtainMessage(1, renderers).sendToTarget();
        player.targetState = 3;
    }

    public void release() {

    }
}
