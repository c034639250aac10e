/*
 * Runnable that passes an index, a position and a duration from the audio renderer to the
 * MediaPlayerCore behind that renderer's listener. The listener is read when the task runs and
 * must be a MediaPlayerCore.
 */
package app.player;

import app.player.bridge.MediaPlayerCore;

public class TimedEventTask implements Runnable
{

    public final int index;
    public final long positionUs;
    public final MediaCodecAudioTrackRenderer owner;
    public final long durationUs;

    public TimedEventTask(MediaCodecAudioTrackRenderer mosaicpanel, int i, long l, long l1)
    {
        owner = mosaicpanel;
        index = i;
        positionUs = l;
        durationUs = l1;
    }

    @Override
    public void run()
    {
        MediaCodecAudioTrackRenderer.a_2 listener = owner.listener;
        int i = index;
        long l = positionUs;
        long l1 = durationUs;
        ((MediaPlayerCore)listener).a(i, l, l1);
    }
}
