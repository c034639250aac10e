/*
 * Runnable that, when run, signals the ready callback of the MediaPlayerCore behind the video
 * renderer's listener.
 */
package app.player;

import android.view.Surface;

import app.player.bridge.MediaPlayerCore;

public class SurfaceNotifyTask implements Runnable
{

    public final Surface surface;
    public final MediaCodecVideoTrackRenderer owner;

    public SurfaceNotifyTask(MediaCodecVideoTrackRenderer videorenderer, Surface surface1)
    {
        owner = videorenderer;
        surface = surface1;
    }

    @Override
    public void run()
    {
        MediaCodecVideoTrackRenderer.a_2 listener = owner.listener;
        Surface surface1 = surface;
        MediaPlayerCore.ReadyCallback readycallback = ((MediaPlayerCore)listener).readyCallback;
        // With no callback registered, the task does nothing.
        if (readycallback != null)
        {
            readycallback.onReady();
        }
    }
}
