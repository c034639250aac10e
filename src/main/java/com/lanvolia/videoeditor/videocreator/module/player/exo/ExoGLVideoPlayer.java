/*
 * Combines a VMExoGLVideoView and an ExoGLMediaController, both inflated from vids_exo_gl_player,
 * into a BaseMediaController. The constructor registers forwarder objects built around this
 * instance as the video view's prepared, completion, size, view-size and error callbacks, and as
 * the controller's pause-click and seek-bar listeners. The setOn... methods only store caller
 * listeners in public fields; they never register them with the video view. Progress goes from the
 * video view through getCurrentPosition and getDuration into mediaController.updateProgress, while
 * playState and handler are inherited and shared with the base class.
 */
package com.lanvolia.videoeditor.videocreator.module.player.exo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import app.player.listeners.BaseMediaController;
import app.player.bridge.CompletionForwarder;
import app.player.bridge.ErrorListenerForwarder;
import app.player.bridge.MediaPlayerCore;
import app.player.bridge.PlayerClickListener;
import app.player.bridge.PreparedForwarder;
import app.player.bridge.SeekListener;
import app.player.bridge.PlayerVideoSizeForwarder;
import app.player.bridge.ViewSizeForwarder;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.controller.ExoGLMediaController;

public class ExoGLVideoPlayer extends BaseMediaController {

    public VMExoGLVideoView videoView;
    public ExoGLMediaController mediaController;

    public MediaPlayerCore.PreparedCallback preparedListener;
    public MediaPlayerCore.CompletionCallback completionListener;
    public MediaPlayerCore.ErrorCallback errorListener;
    /**
     * Field initializers run after super() but before the constructor body, so these forwarders
     * already exist when the constructor hands them to videoView.
     */
    public MediaPlayerCore.PreparedCallback preparedHandler = new PreparedForwarder(this);
    public MediaPlayerCore.CompletionCallback completionHandler = new CompletionForwarder(this);
    public MediaPlayerCore.VideoSizeCallback sizeChangedHandler = new PlayerVideoSizeForwarder(this);
    public VMExoGLVideoView.VideoViewSizeChangedListener viewSizeChangedHandler
        = new ViewSizeForwarder(this);
    public MediaPlayerCore.ErrorCallback errorHandler = new ErrorListenerForwarder(this);
    public MediaPlayerCore.VideoSizeCallback videoSizeChangedListener;
    public VMExoGLVideoView.VideoViewSizeChangedListener videoViewSizeChangedListener;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    public View.OnClickListener playBtnClickListener;

    /**
     * Only stored here; setAutoPlay is the only method shown that changes it.
     */
    public boolean autoPlay = true;

    public ExoGLVideoPlayer(Context context) {
        this(context, null);
    }

    public ExoGLVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoGLVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must contain both ids with matching view types, or the casts below throw
        // ClassCastException.
        inflate(getContext(), com.lanvolia.videoeditor.videocreator.R.layout.vids_exo_gl_player, this);
        videoView = (VMExoGLVideoView) findViewById(R.id.local_player_video_view);
        videoView.setOnPreparedListener(preparedHandler);
        videoView.setOnCompletionListener(completionHandler);
        videoView.setOnVideoSizeChangedListener(sizeChangedHandler);
        videoView.setOnVideoViewSizeChangedListener(viewSizeChangedHandler);
        videoView.setOnErrorListener(errorHandler);
        mediaController = (ExoGLMediaController) findViewById(R.id.local_player_controller);
        mediaController.setOnPauseClickListener(new PlayerClickListener(this));
        mediaController.setOnSeekBarChangeListener(new SeekListener(this));
    }

    /**
     * The time goes to videoView unchanged. The controller is then refreshed at once, so the seek
     * bar and labels show the new position right away.
     */
    public void seekTo(int time) {
        videoView.seekTo(time);
        // Seeking moves the player out of state 3 into state 4
        if (this.playState == 3) {
            this.playState = 4;
        }
        updateProgress();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void updateProgress() {
        // Example: with a duration of 10000 and playState 3, a view position of 9980 is replaced
        // by 10000, so the bar reads full.
        int currentPosition = getCurrentPosition();
        int duration = getDuration();
        // The buffer percentage goes to the controller along with position and duration.
        int percent = videoView.getBufferPercentage();
        mediaController.updateProgress(currentPosition, duration, percent);
    }

    public int getCurrentPosition() {
        int currentPosition = videoView.getCurrentPosition();
        // In state 3 the position is reported as the full duration
        if (playState == 3) {
            currentPosition = getDuration();
        }
        return currentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public View getMediaController() {
        return mediaController;
    }

    @Override
    public int getUpdatePlayTime() {
        return 20;
    }

    @Override
    public void refreshViews() {
        // The icon follows videoView.isPlaying(), the player's actual state, not playState.
        mediaController.setPlayState(isPlaying());
    }

    public void pausePlayback() {
        videoView.pause();
        showFor(0);
    }

    public void reopenPaused() {
        // The player is reopened and then paused at once, so it comes back ready but not playing.
        videoView.resumePlayback();
        videoView.pause();
    }

    public void startPlayback() {
        // playState is set before start() so the base class sees state 2 by the time playback
        // begins.
        playState = 2;
        videoView.start();
        showDefault();
    }

    public void stopPlayback() {
        // Pending messages of type 2 are removed from the inherited handler before the player is
        // released, so none of them is handled after this point.
        handler.removeMessages(2);
        videoView.pause();
        videoView.releasePlayer();
    }

    /**
     * With autoPlay on (the default), playback starts as soon as the video is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * After playback completed: paused at the start, with the controller shown.
     */
    public void resetPlayback() {
        // Pausing first makes the later refreshViews pick the play icon. Example: after completion
        // with playState 3, seekTo(0) moves it to state 4, so getCurrentPosition stops reporting
        // the full duration and the bar shows 0.
        videoView.pause();
        seekTo(0);
        refreshViews();
        showFor(0);
    }

    public void setOnCompletionListener(MediaPlayerCore.CompletionCallback l) {
        completionListener = l;
    }

    public void setOnErrorLietener(MediaPlayerCore.ErrorCallback l) {
        errorListener = l;
    }

    public void setOnPlayBtnClickListener(View.OnClickListener l) {
        playBtnClickListener = l;
    }

    public void setOnPreparedListener(MediaPlayerCore.PreparedCallback l) {
        preparedListener = l;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBarChangeListener = l;
    }

    public void setOnVideoSizeChangedListener(MediaPlayerCore.VideoSizeCallback l) {
        videoSizeChangedListener = l;
    }

    public void setOnVideoViewSizeChangedListener(VMExoGLVideoView.VideoViewSizeChangedListener l) {
        videoViewSizeChangedListener = l;
    }

    public void setVideoPath(String path) {
        // A null or empty path is ignored and the current video stays loaded.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        videoView.setVideoPath(path);
    }
}
