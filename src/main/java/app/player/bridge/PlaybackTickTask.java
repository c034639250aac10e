/*
 * Runnable that calls preparePlayer on the view of its owning FrameAvailableListener each time it
 * runs.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

public class PlaybackTickTask implements Runnable {

    public final FrameAvailableListener owner;

    public PlaybackTickTask(final FrameAvailableListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VMExoGLVideoView.preparePlayer(owner.view);
    }
}
