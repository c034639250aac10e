package com.lanvolia.videoeditor.videocreator.module.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import app.player.listeners.VideoBufferingListener;
import app.player.listeners.VideoCompletionListener;
import app.player.listeners.VideoErrorListener;
import app.player.listeners.VideoInfoListener;
import app.player.listeners.VideoPreparedListener;
import app.player.listeners.VideoSizeListener;
import app.player.listeners.VideoSurfaceCallback;

import java.io.IOException;

/**
 * A SurfaceView that plays one video with android.media.MediaPlayer. The MediaPlayer and surface
 * callbacks live in app.player.listeners and reach this view's state through the static accessors.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 playback completed.
 */
public class VMVideoView extends SurfaceView {

    public Uri uri;
    public int currentState = 0;
    public int targetState = 0;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    public MediaController mediaController;
    public int videoWidth;
    public int videoHeight;
    public int surfaceWidth;
    public int surfaceHeight;
    public int seekWhenPrepared;
    public int bufferPercent;
    public boolean surfaceDestroyed;
    // -1 means not set by the caller.
    public float speed = -1;
    public float leftVolume = -1;
    public float rightVolume = -1;

    public MediaPlayer.OnPreparedListener userPreparedListener;
    public MediaPlayer.OnCompletionListener userCompletionListener;
    public MediaPlayer.OnInfoListener userInfoListener;
    public PlaybackErrorListener userErrorListener;

    public MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    public MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new VideoSizeListener(this);
    public MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
    public MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);
    public MediaPlayer.OnInfoListener infoListener = new VideoInfoListener(this);
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new VideoBufferingListener(this);
    public SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

    public VMVideoView(Context context) {
        this(context, null);
    }

    public VMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the video's aspect ratio inside the space offered.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                width = widthSize;
                height = heightSize;
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
                height = width * videoHeight / videoWidth;
                if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                    height = heightSize;
                }
            } else if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
                width = height * videoWidth / videoHeight;
                if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                    width = widthSize;
                }
            } else {
                width = videoWidth;
                height = videoHeight;
                if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                    height = heightSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                    width = widthSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Prepares a new MediaPlayer once both the uri and the surface are there. */
    public final void openVideo() {
        if (uri == null || surfaceHolder == null) {
            return;
        }
        release(false);
        surfaceDestroyed = false;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            currentState = 1;
        } catch (IOException | IllegalArgumentException e) {
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Lets go of the MediaPlayer; clearTargetState also forgets that playback was wanted. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (clearTargetState) {
                targetState = 0;
            }
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    public void release() {
        release(true);
    }

    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            if (speed != -1) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
            currentState = 3;
        }
        targetState = 3;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    /** The speed is kept and applied while playing; setting it on a paused player would start it. */
    public void setPlaySpeed(float speed) {
        this.speed = speed;
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        userPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        userCompletionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        userInfoListener = listener;
    }

    public void setOnErrorListener(PlaybackErrorListener listener) {
        userErrorListener = listener;
    }

    public static MediaPlayer getMediaPlayer(VMVideoView view) {
        return view.mediaPlayer;
    }

    public static MediaController getMediaController(VMVideoView view) {
        return view.mediaController;
    }

    public static int getTargetState(VMVideoView view) {
        return view.targetState;
    }

    public static void setTargetState(VMVideoView view, int state) {
        view.targetState = state;
    }

    public static void setCurrentState(VMVideoView view, int state) {
        view.currentState = state;
    }

    public static int getSeekWhenPrepared(VMVideoView view) {
        return view.seekWhenPrepared;
    }

    public static void setSurfaceHolder(VMVideoView view, SurfaceHolder holder) {
        view.surfaceHolder = holder;
    }

    /** With the surface gone the player cannot draw: it is let go, and openVideo makes a new one. */
    public static void setSurfaceDestroyed(VMVideoView view, boolean destroyed) {
        view.surfaceDestroyed = destroyed;
        if (destroyed) {
            view.release(true);
        }
    }

    public static int getSurfaceWidth(VMVideoView view) {
        return view.surfaceWidth;
    }

    public static void setSurfaceWidth(VMVideoView view, int width) {
        view.surfaceWidth = width;
    }

    public static int getSurfaceHeight(VMVideoView view) {
        return view.surfaceHeight;
    }

    public static void setSurfaceHeight(VMVideoView view, int height) {
        view.surfaceHeight = height;
    }

    public static int getVideoWidth(VMVideoView view) {
        return view.videoWidth;
    }

    public static void setVideoWidth(VMVideoView view, int width) {
        view.videoWidth = width;
    }

    public static int getVideoHeight(VMVideoView view) {
        return view.videoHeight;
    }

    public static void setVideoHeight(VMVideoView view, int height) {
        view.videoHeight = height;
    }

    public static MediaPlayer.OnPreparedListener getUserPreparedListener(VMVideoView view) {
        return view.userPreparedListener;
    }

    public static MediaPlayer.OnCompletionListener getUserCompletionListener(VMVideoView view) {
        return view.userCompletionListener;
    }

    public static MediaPlayer.OnInfoListener getUserInfoListener(VMVideoView view) {
        return view.userInfoListener;
    }

    public static PlaybackErrorListener getUserErrorListener(VMVideoView view) {
        return view.userErrorListener;
    }

    public static void setBufferPercent(VMVideoView view, int percent) {
        view.bufferPercent = percent;
    }

    public static void openVideo(VMVideoView view) {
        view.openVideo();
    }

    public static Context getViewContext(VMVideoView view) {
        return view.getContext();
    }

    public static float getLeftVolume(VMVideoView view) {
        return view.leftVolume;
    }

    public static float getRightVolume(VMVideoView view) {
        return view.rightVolume;
    }

    public static float getSpeed(VMVideoView view) {
        return view.speed;
    }

    /** Like MediaPlayer.OnErrorListener, with the path of the video that failed. */
    public interface PlaybackErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra, String videoPath);
    }
}
