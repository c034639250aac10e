/*
 * Replacement for ExoPlayer 1.5.5's audio.AudioCapabilities (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). android.media.MediaPlayer chooses the audio output itself.
 */
package c.b.a.a.a;

import android.content.Context;

public final class a_2 {

    /** AudioCapabilities.getCapabilities */
    public static a_2 a(Context context) {
        return new a_2();
    }
}
