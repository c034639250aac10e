/*
 * Combines a VMVideoView and a MediaController into one player view, forwarding button listeners
 * to the controller and playback calls to the video view. In onFinishInflate, video view callbacks
 * go to the internal listener objects. Listeners set by callers are only stored in the user fields
 * and read back through the static getters. The inherited playState changes the reported position,
 * isPlaying and whether start rewinds. Touches toggle the controller, and fadeIn and fadeOut
 * animate it and report visibility to the registered listener.
 */
package com.lanvolia.videoeditor.videocreator.module.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.listeners.BaseMediaController;
import app.player.listeners.ControllerFadeListener;
import app.player.listeners.PlayerCompletionListener;
import app.player.listeners.PlayerErrorListener;
import app.player.listeners.PlayerInfoListener;
import app.player.listeners.PlayerPreparedListener;
import app.player.listeners.PlayerSeekBarListener;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.player.controller.MediaController;

public class VMVideoPlayer extends BaseMediaController {
    /**
     * Both children are found in onFinishInflate and are null before inflation ends.
     */
    public VMVideoView videoView;
    public MediaController mediaController;

    /**
     * Caller callbacks are stored here and reached through the static getters; they are never
     * attached to videoView directly.
     */
    public MediaPlayer.OnPreparedListener userPreparedListener;
    public MediaPlayer.OnInfoListener userInfoListener;
    public VMVideoView.PlaybackErrorListener userErrorListener;
    public MediaPlayer.OnCompletionListener userCompletionListener;

    /**
     * Attached to videoView in onFinishInflate; each one receives this player.
     */
    public MediaPlayer.OnPreparedListener internalPreparedListener = new PlayerPreparedListener(this);
    public MediaPlayer.OnInfoListener internalInfoListener = new PlayerInfoListener(this);
    public MediaPlayer.OnCompletionListener internalCompletionListener = new PlayerCompletionListener(this);
    public VMVideoView.PlaybackErrorListener internalErrorListener = new PlayerErrorListener(this);

    public VMVideoPlayer(Context context) {
        this(context, null, 0);
    }

    public VMVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both child ids, or the listener setup below fails.
        videoView = findViewById(R.id.local_player_video_view);
        videoView.setOnPreparedListener(internalPreparedListener);
        videoView.setOnCompletionListener(internalCompletionListener);
        videoView.setOnInfoListener(internalInfoListener);
        videoView.setOnErrorListener(internalErrorListener);

        mediaController = findViewById(R.id.local_player_controller);
        mediaController.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the controller; the event still reaches super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (visible) {
                hideIfVisible();
            } else {
                showDefault();
            }
        }
        return super.onTouchEvent(event);
    }


    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        mediaController.setOnBackClickListener(onBackClickListener);
    }

    /**
     * Replacing this does not touch internalErrorListener, which stays attached to the video view.
     */
    public void setOnErrorListener(VMVideoView.PlaybackErrorListener playbackErrorListener) {
        this.userErrorListener = playbackErrorListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.userCompletionListener = onCompletionListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.userPreparedListener = onPreparedListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.userInfoListener = infoListener;
    }

    public void setPlayBtnVisibility(boolean visible) {
        if (mediaController != null) {
            mediaController.setPlayBtnVisibility(visible);
        }
    }

    public void setOnCutClickListener(OnClickListener cutClickListener) {
        mediaController.setOnCutClickListener(cutClickListener);
    }

    public void setOnDeleteClickListener(OnClickListener deleteClickListener) {
        mediaController.setOnDeleteClickListener(deleteClickListener);
    }

    public void setOnShareClickListener(OnClickListener onShareClickListener) {
        mediaController.setOnShareClickListener(onShareClickListener);
    }

    public void setOnPauseClickListener(OnClickListener onPauseClickListener) {
        mediaController.setOnPauseClickListener(onPauseClickListener);
    }

    public void setVideoPath(String path) {
        // An empty path or a null uri is ignored, and the video view keeps its previous source.
        if (TextUtils.isEmpty(path)) return;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        if (uri == null) return;
        videoView.setVideoURI(uri);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        int currentPosition = videoView.getCurrentPosition();
        // With playState 3 the full duration is reported instead of the live position, so
        // updateProgress then shows the bar at its end.
        if (playState == 3) {
            return getDuration();
        } else {
            return currentPosition;
        }
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public void seekToPosition(int position) {
        videoView.seekTo(position);
        // Seeking while in state 3 moves to state 4, so later position reads are live again and
        // startPlayback no longer rewinds.
        if (playState == 3) {
            playState = 4;
        }
    }

    @Override
    public boolean isPlaying() {
        // Both must hold: the video view playing and playState equal to 2.
        return videoView.isPlaying() && playState == 2;
    }

    @Override
    public View getMediaController() {
        return mediaController;
    }

    @Override
    public void fadeIn() {
        // A running animation is left alone, but the listener is still told VISIBLE.
        if (fadeAnimator == null || !fadeAnimator.isRunning()) {
            if (getMediaController() != null) {
                visible = true;
                getMediaController().setVisibility(VISIBLE);
                // Animates alpha to 1 over 300 ms from whatever alpha is current.
                fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1f);
                fadeAnimator.setDuration(300);
                fadeAnimator.start();
            }
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(VISIBLE);
        }
    }

    @Override
    public void fadeOut() {
        if (fadeAnimator == null || !fadeAnimator.isRunning()) {
            // visible drops at once, while ControllerFadeListener reacts to the animation's
            // events.
            visible = false;
            fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0f);
            fadeAnimator.setDuration(300);
            fadeAnimator.addListener(new ControllerFadeListener(this));
            fadeAnimator.start();
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(INVISIBLE);
        }
    }

    @Override
    public void updateProgress() {
        int currentPosition = getCurrentPosition();
        int duration = getDuration();
        int bufferPercentage = getBufferPercentage();
        mediaController.updateProgress(currentPosition, duration, bufferPercentage);
    }

    @Override
    public void refreshViews() {
        // Syncs the controller's play or pause display with isPlaying.
        mediaController.setPlayState(isPlaying());
    }

    public boolean isStopped() {
        // True only when the video view is not playing and playState is not 2.
        return !videoView.isPlaying() && playState != 2;
    }

    /**
     * playState is left unchanged, so isPlaying turns false only through the video view.
     */
    public void pausePlayback() {
        videoView.pause();
        showFor(0);
    }

    public void startPlayback() {
        // Only state 3 rewinds to 0 first. pausePlayback leaves playState at 2, so
        // resuming after a pause keeps the position, and a seek to a saved position is not undone.
        if (playState == 3) {
            seekToPosition(0);
        }
        videoView.start();
        showFor(3000);
        // playState becomes 2 after start, which isPlaying requires.
        playState = 2;
    }

    public void releasePlayer() {
        // Pauses before releasing the video view.
        videoView.pause();
        videoView.release();
    }

    /**
     * Static getters let the internal listener classes reach the controller and the caller
     * callbacks.
     */
    public static MediaController getController(VMVideoPlayer player) {
        return player.mediaController;
    }

    public static MediaPlayer.OnPreparedListener getPreparedListener(VMVideoPlayer player) {
        return player.userPreparedListener;
    }

    public static MediaPlayer.OnInfoListener getInfoListener(VMVideoPlayer player) {
        return player.userInfoListener;
    }

    public static MediaPlayer.OnCompletionListener getCompletionListener(VMVideoPlayer player) {
        return player.userCompletionListener;
    }

    public static VMVideoView.PlaybackErrorListener getErrorListener(VMVideoPlayer player) {
        return player.userErrorListener;
    }
}
