package app.player;

import app.player.bridge.MediaPlayerCore;

/**
 * Forwards index and position to the renderer listener, read when run, which must be a
 * MediaPlayerCore.
 */
public class PositionChangeTask
    implements Runnable
{

    public final int index;
    public final long positionUs;
    public final VideoRenderer owner;

    public PositionChangeTask(VideoRenderer videorenderer, int i, long l)
    {
        owner = videorenderer;
        index = i;
        positionUs = l;
    }

    @Override
    public void run()
    {
        VideoRenderer.Listener listener = owner.listener;
        int i = index;
        long l = positionUs;
        ((MediaPlayerCore)listener).onPositionChanged(i, l);
    }
}
