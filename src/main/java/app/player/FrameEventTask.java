/*
 * Runnable that gives one FrameEvent to the MediaPlayerCore behind the audio renderer's listener.
 * The listener is read only when the task runs, and it must be a MediaPlayerCore.
 */
package app.player;

import app.player.base.Events.FrameEvent;
import app.player.bridge.MediaPlayerCore;

public class FrameEventTask implements Runnable
{

    public final FrameEvent event;
    public final MediaCodecAudioTrackRenderer owner;

    public FrameEventTask(MediaCodecAudioTrackRenderer mosaicpanel, FrameEvent frameevent)
    {
        owner = mosaicpanel;
        event = frameevent;
    }

    @Override
    public void run()
    {
        MediaCodecAudioTrackRenderer.a_2 listener = owner.listener;
        FrameEvent frameevent = event;
        ((MediaPlayerCore)listener).a(frameevent);
    }
}
