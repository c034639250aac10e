/*
 * Runnable that carries an index and a position from the video renderer and passes both to the
 * MediaPlayerCore behind that renderer's listener, which it reads only when run.
 */
package app.player;

import app.player.bridge.MediaPlayerCore;

public class PositionChangeTask
    implements Runnable
{

    public final int index;
    public final long positionUs;
    public final MediaCodecVideoTrackRenderer owner;

    public PositionChangeTask(MediaCodecVideoTrackRenderer videorenderer, int i, long l)
    {
        owner = videorenderer;
        index = i;
        positionUs = l;
    }

    @Override
    public void run()
    {
        MediaCodecVideoTrackRenderer.a_2 listener = owner.listener;
        int i = index;
        long l = positionUs;
        ((MediaPlayerCore)listener).a(i, l);
    }
}
