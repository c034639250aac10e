package app.player;

import android.view.Surface;

import app.player.bridge.MediaPlayerCore;

/**
 * The listener must be a MediaPlayerCore. With no ready callback set, the task does nothing.
 */
public class SurfaceNotifyTask implements Runnable
{

    public final Surface surface;
    public final VideoRenderer owner;

    public SurfaceNotifyTask(VideoRenderer videorenderer, Surface surface1)
    {
        owner = videorenderer;
        surface = surface1;
    }

    @Override
    public void run()
    {
        VideoRenderer.Listener listener = owner.listener;
        Surface surface1 = surface;
        MediaPlayerCore.ReadyCallback readycallback = ((MediaPlayerCore)listener).readyCallback;
        if (readycallback != null)
        {
            readycallback.onReady();
        }
    }
}
