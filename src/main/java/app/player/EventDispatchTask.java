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
    public final MosaicPanel owner;

    public EventDispatchTask(MosaicPanel mosaicpanel, PlaybackEvent playbackevent)
    {
        owner = mosaicpanel;
        event = playbackevent;
    }

    @Override
    public void run()
    {
        MosaicPanel.Listener listener = owner.listener;
        PlaybackEvent playbackevent = event;
        ((MediaPlayerCore)listener).dispatchPlaybackEvent(playbackevent);
    }
}
