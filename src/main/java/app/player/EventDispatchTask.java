/*
 * Runnable that hands one PlaybackEvent to the MediaPlayerCore behind the audio renderer's
 * listener. It reads the listener when it runs, not when it is built, so the event goes to
 * whichever listener is set at that time.
 */
package app.player;

import app.player.base.Events.PlaybackEvent;
import app.player.bridge.MediaPlayerCore;

public class EventDispatchTask implements Runnable
{

    public final PlaybackEvent event;
    public final MediaCodecAudioTrackRenderer owner;

    public EventDispatchTask(MediaCodecAudioTrackRenderer mosaicpanel, PlaybackEvent playbackevent)
    {
        owner = mosaicpanel;
        event = playbackevent;
    }

    @Override
    public void run()
    {
        MediaCodecAudioTrackRenderer.a_2 listener = owner.listener;
        PlaybackEvent playbackevent = event;
        ((MediaPlayerCore)listener).a(playbackevent);
    }
}
