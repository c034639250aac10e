/*
 * Replacement for ExoPlayer 1.5.5's DebugTextViewHelper.Provider (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Only the type is named by the app.
 */
package c.b.a.a.j;

public interface b_2 {
}
