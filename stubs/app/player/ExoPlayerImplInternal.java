/*
 * Replacement for ExoPlayer 1.5.5's ExoPlayerImplInternal as modified by the app (message 10 sets
 * the speed, seeks may be accurate), which no registry serves. It takes the same messages from
 * ExoPlayerImpl and does the work with android.media.MediaPlayer: the renderers' source is played,
 * the Surface sent to the video renderer and the volume sent to the audio renderer go to the
 * MediaPlayer, and state, track formats, acknowledgements and errors go back to ExoPlayerImpl's
 * handler as ExoPlayer's replies (1 prepared, 2 state changed, 3 play-when-ready ack, 4 error).
 * Messages run on the looper of the thread that made the player.
 */
package app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs every command on the looper of the thread that built it, or on the main looper, where
 * ExoPlayer 1.x starts its own playback thread; MediaPlayer posts its callbacks to the looper of
 * the thread that created it, which is this same one. A single android.media.MediaPlayer does the
 * playing, and the renderers only hold the surface and volume that applyRendererValues copies onto
 * it.
 */
public final class ExoPlayerImplInternal implements Handler.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int MSG_PREPARE = 1;
    private static final int MSG_SET_PLAY_WHEN_READY = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_RELEASE = 5;
    private static final int MSG_SEEK_TO = 6;
    private static final int MSG_DO_SOME_WORK = 7;
    private static final int MSG_SET_RENDERER_SELECTED_TRACK = 8;
    private static final int MSG_CUSTOM = 9;
    private static final int MSG_SET_SPEED = 10;

    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    public final Handler handler;
    public final AtomicInteger pendingSeeks = new AtomicInteger();
    /** The position asked for by the seek in flight, in ms (ExoPlayerImpl stores it so). */
    public volatile long seekPositionUs;
    public volatile long positionUs;
    public volatile long bufferedPositionUs = -1L;
    public volatile long durationUs = -1L;
    public volatile long contentPositionUs;
    public volatile long adPositionUs;
    public volatile boolean playingAd;

    private final Handler eventHandler;
    private final int[] selectedTrackIndices;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float speed = 1.0f;
    private boolean released;
    private TrackRenderer[] renderers;
    private FrameworkSampleSource source;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private long pendingSeekMs = -1L;
    private boolean pendingSeekAccurate;
    private Object appliedSurface;

    public ExoPlayerImplInternal(Handler eventHandler, boolean playWhenReady, int[] selectedTrackIndices,
                        int minBufferMs, int minRebufferMs) {
        this.eventHandler = eventHandler;
        this.playWhenReady = playWhenReady;
        this.selectedTrackIndices = selectedTrackIndices;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper, this);
    }

    /** Stops playback; the player can be prepared again. */
    public void stop() {
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Returns at once and leaves the release to the queued message, where ExoPlayer 1.x blocks
     * until its playback thread has released.
     */
    public void release() {
        handler.sendEmptyMessage(MSG_RELEASE);
    }

    public void postMessage(MessageTarget target, int what, Object object) {
        handler.obtainMessage(MSG_CUSTOM, what, 0, Pair.create(target, object)).sendToTarget();
    }

    public void blockingSendMessage(final MessageTarget target, final int what, final Object object) {
        // The handler runs on the caller's looper, so a call from that looper delivers at once;
        // posting there and waiting on the latch would never let the posted task run.
        if (Looper.myLooper() == handler.getLooper()) {
            deliver(target, what, object);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            deliver(target, what, object);
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (released) {
            return true;
        }
        switch (msg.what) {
            case MSG_PREPARE:
                prepareInternal((TrackRenderer[]) msg.obj);
                return true;
            case MSG_SET_PLAY_WHEN_READY:
                try {
                    setPlayWhenReadyInternal(msg.arg1 != 0);
                } finally {
                    eventHandler.obtainMessage(3).sendToTarget();
                }
                return true;
            case MSG_STOP:
                stopInternal();
                return true;
            case MSG_RELEASE:
                stopInternal();
                released = true;
                handler.removeCallbacksAndMessages(null);
                return true;
            case MSG_SEEK_TO:
                seekToInternal(((long) msg.arg1 << 32) | (msg.arg2 & 0xFFFFFFFFL), Boolean.TRUE.equals(msg.obj));
                return true;
            case MSG_DO_SOME_WORK:
                doSomeWork();
                return true;
            // Only the index is stored and the MediaPlayer is not told, so another track choice
            // changes nothing that plays; ExoPlayer 1.x disables and re-enables the renderer.
            case MSG_SET_RENDERER_SELECTED_TRACK:
                selectedTrackIndices[msg.arg1] = msg.arg2;
                return true;
            case MSG_CUSTOM: {
                Pair<MessageTarget, Object> message = (Pair<MessageTarget, Object>) msg.obj;
                deliver(message.first, msg.arg1, message.second);
                return true;
            }
            case MSG_SET_SPEED:
                speed = (Float) msg.obj;
                if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                }
                return true;
            default:
                return false;
        }
    }

    private void deliver(MessageTarget target, int what, Object object) {
        if (released) {
            return;
        }
        target.handleMessage(what, object);
        applyRendererValues();
    }

    /** Hands the video renderer's surface and the audio renderer's volume to the MediaPlayer. */
    private void applyRendererValues() {
        if (mediaPlayer == null || renderers == null) {
            return;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer && ((MediaCodecVideoTrackRenderer) renderer).surface != appliedSurface) {
                appliedSurface = ((MediaCodecVideoTrackRenderer) renderer).surface;
                mediaPlayer.setSurface(((MediaCodecVideoTrackRenderer) renderer).surface);
            } else if (renderer instanceof MediaCodecAudioTrackRenderer) {
                mediaPlayer.setVolume(((MediaCodecAudioTrackRenderer) renderer).volume, ((MediaCodecAudioTrackRenderer) renderer).volume);
            }
        }
    }

    private void prepareInternal(TrackRenderer[] newRenderers) {
        resetInternal();
        renderers = newRenderers;
        for (TrackRenderer renderer : newRenderers) {
            if (renderer instanceof MediaCodecTrackRenderer && ((MediaCodecTrackRenderer) renderer).source != null) {
                source = ((MediaCodecTrackRenderer) renderer).source;
                break;
            }
        }
        setState(STATE_PREPARING);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            source.setDataSource(mediaPlayer);
        } catch (IOException e) {
            eventHandler.obtainMessage(4, new ExoPlaybackException(e)).sendToTarget();
            stopInternal();
            return;
        }
        applyRendererValues();
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        int duration = mp.getDuration();
        durationUs = duration < 0 ? -1L : duration * 1000L;
        bufferedPositionUs = source.isNetwork() ? 0L : durationUs;
        if (pendingSeekMs >= 0) {
            seekMediaPlayer(pendingSeekMs, pendingSeekAccurate);
            pendingSeekMs = -1L;
        }
        // Formats come from a MediaExtractor read per renderer's trackType, not from the renderers
        // as in ExoPlayer 1.x; a null trackType gives an empty array.
        TrackFormat[][] trackFormats = new TrackFormat[renderers.length][];
        for (int i = 0; i < renderers.length; i++) {
            trackFormats[i] = source.readFormats(renderers[i].trackType());
        }
        state = STATE_READY;
        eventHandler.obtainMessage(1, state, 0, trackFormats).sendToTarget();
        if (playWhenReady) {
            startMediaPlayer();
        }
    }

    private void setPlayWhenReadyInternal(boolean play) {
        playWhenReady = play;
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (play && state == STATE_READY) {
            startMediaPlayer();
        } else if (!play && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(MSG_DO_SOME_WORK);
            updatePosition();
        }
    }

    private void startMediaPlayer() {
        mediaPlayer.start();
        if (speed != 1.0f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        handler.removeMessages(MSG_DO_SOME_WORK);
        handler.sendEmptyMessage(MSG_DO_SOME_WORK);
    }

    private void seekToInternal(long positionMs, boolean accurate) {
        try {
            positionUs = positionMs * 1000L;
            contentPositionUs = positionUs;
            if (mediaPlayer == null || !prepared) {
                pendingSeekMs = positionMs;
                pendingSeekAccurate = accurate;
                return;
            }
            seekMediaPlayer(positionMs, accurate);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    startMediaPlayer();
                }
            }
        } finally {
            pendingSeeks.decrementAndGet();
        }
    }

    private void seekMediaPlayer(long positionMs, boolean accurate) {
        mediaPlayer.seekTo(positionMs, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_CLOSEST_SYNC);
    }

    /** While playing, the position is read from the MediaPlayer every 10 ms. */
    private void doSomeWork() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        updatePosition();
        // The loop ends once the MediaPlayer stops playing, where ExoPlayer 1.x keeps scheduling
        // work every second while idle; startMediaPlayer restarts it.
        if (mediaPlayer.isPlaying()) {
            handler.sendEmptyMessageDelayed(MSG_DO_SOME_WORK, 10);
        }
    }

    private void updatePosition() {
        positionUs = mediaPlayer.getCurrentPosition() * 1000L;
        contentPositionUs = positionUs;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        handler.removeMessages(MSG_DO_SOME_WORK);
        if (durationUs != -1L) {
            positionUs = durationUs;
            contentPositionUs = positionUs;
        }
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        eventHandler.obtainMessage(4, new ExoPlaybackException("MediaPlayer error " + what + ", " + extra))
                .sendToTarget();
        stopInternal();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            for (TrackRenderer renderer : renderers) {
                if (renderer instanceof MediaCodecVideoTrackRenderer) {
                    ((MediaCodecVideoTrackRenderer) renderer).notifyDrawnToSurface();
                }
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_READY) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp != mediaPlayer || renderers == null) {
            return;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                ((MediaCodecVideoTrackRenderer) renderer).notifyVideoSizeChanged(width, height);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer && durationUs != -1L) {
            bufferedPositionUs = durationUs * percent / 100;
        }
    }

    private void stopInternal() {
        resetInternal();
        pendingSeekMs = -1L;
        setState(STATE_IDLE);
    }

    private void resetInternal() {
        handler.removeMessages(MSG_DO_SOME_WORK);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        appliedSurface = null;
        renderers = null;
        source = null;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            eventHandler.obtainMessage(2, newState, 0).sendToTarget();
        }
    }
}
