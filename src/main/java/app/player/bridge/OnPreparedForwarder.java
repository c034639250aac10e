/*
 * Once the player is prepared, notifies the view's listener. It then applies the view's stored
 * start position, speed and volume before setting play-when-ready, so playback starts with those
 * settings. Image mode skips all of it.
 */
package app.player.bridge;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.exo.MergeExoGLVideoView;

public class OnPreparedForwarder implements MediaPlayerCore.PreparedCallback {
    public final MergeExoGLVideoView view;

    public OnPreparedForwarder(MergeExoGLVideoView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayerCore mp) {
        Logger.debug("MyExoGLVideoView", "onPrepared...");
        if (view.isImageMode()) {
            return;
        }
        // 播放资源准备完毕
        if (view.getPreparedListener() != null) {
            view.getPreparedListener().onPrepared(true, mp);
        }

        //设置播放起始点
        int seekPosition = view.getSeekPosition();
        // A stored position of 0 means no seek, and a speed of 1 means no change, so only other
        // values are applied.
        if (seekPosition != 0) {
            view.seekTo(seekPosition);
        }

        // 设置播放速率
        float playbackSpeed = view.getPlaybackSpeed();
        if (playbackSpeed != 1f) {
            view.setPlaybackSpeed(playbackSpeed);
        }

        // 设置音量
        view.setVolume(view.getVolume());

        // Runs last, so any requested playback starts after seek, speed and volume are set.
        view.getPlayer().setPlayWhenReady(view.isPlayWhenReady());
    }
}
