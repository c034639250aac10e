/*
 * Replacement for ExoPlayer 1.5.5's text.Cue (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Only the type is named by the app.
 */
package c.b.a.a.h;

public class a_2 {
}
