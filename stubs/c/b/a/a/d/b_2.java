/*
 * Replacement for ExoPlayer 1.5.5's drm.MediaDrmCallback (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Passed as null by the app; no DRM here.
 */
package c.b.a.a.d;

public interface b_2 {
}
