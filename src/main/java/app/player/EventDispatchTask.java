package app.player;

import app.player.base.Events.PlaybackEvent;
import app.player.bridge.MediaPlayerCore;

/**
 * Hands the event to the panel listener, read when run rather than when posted. The listener must
 * be a MediaPlayerCore.
 */
public class EventDispatchTask implements Runnable
{

    public final PlaybackEvent event;
    public final q owner;

    public EventDispatchTask(q mosaicpanel, PlaybackEvent playbackevent)
    {
        owner = mosaicpanel;
        event = playbackevent;
    }

    @Override
    public void run()
    {
        q.a_2 listener = owner.listener;
        PlaybackEvent playbackevent = event;
        ((MediaPlayerCore)listener).a(playbackevent);
    }
}
