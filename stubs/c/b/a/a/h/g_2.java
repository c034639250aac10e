/*
 * Replacement for ExoPlayer 1.5.5's TextTrackRenderer (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). It fills the text renderer slot; android.media.MediaPlayer shows no text tracks here.
 */
package c.b.a.a.h;

import android.os.Looper;

import app.player.TrackRenderer;
import app.player.FrameworkSampleSource;

public class g_2 extends TrackRenderer {

    public final FrameworkSampleSource source;
    public final f_2 textRenderer;

    public g_2(FrameworkSampleSource source, f_2 textRenderer, Looper textRendererLooper) {
        this.source = source;
        this.textRenderer = textRenderer;
    }

    @Override
    public String trackType() {
        return "text/";
    }
}
