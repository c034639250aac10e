/*
 * Wraps an ExoPlayerImpl created in the constructor, registers itself as that player's listener,
 * and drives it through an ExoRendererBuilder source. A caller first sets a source with
 * setDataSource, then calls prepareAsync, which resets the renderer fields and speed, sets
 * targetState to 2 and hands this object to the builder. stop and release tear down the internal
 * player. updateState compares the player's playWhenReady and getPlaybackState with the cached
 * playing and state fields and fires the state, prepared and completion callbacks on a change.
 * Duration, position and seek reads all map the player's duration of -1 to 0.
 */
package app.player.bridge;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import app.player.EventListener;
import app.player.ExoPlayerImpl;
import app.player.Player;
import app.player.MediaCodecAudioTrackRenderer;
import app.player.base.Events;

import java.util.List;
import java.util.Map;

public class MediaPlayerCore implements EventListener, c.b.a.a.b.b_2,
        c.b.a.a.f.a_2, c.b.a.a.i.a_2, app.player.MediaCodecVideoTrackRenderer.a_2,
        MediaCodecAudioTrackRenderer.a_2, c.b.a.a.d.c_2, c.b.a.a.c.a_2, c.b.a.a.h.f_2, c.b.a.a.g.a_2<Map<String, Object>>,
        c.b.a.a.j.b_2 {
    /**
     * Last playWhenReady value seen by updateState, compared on each call to detect a change.
     */
    public boolean playing;
    /**
     * Last value of getPlaybackState seen by updateState. It starts at 1.
     */
    public int state;
    /**
     * Requested state: the constructor and stop set 1 and prepareAsync sets 2. While it is 2,
     * getPlaybackState reports 2 whatever the player says.
     */
    public int targetState;
    public Context context;
    /**
     * Always an ExoPlayerImpl, because the constructor assigns one and the field is final. Every
     * method casts it to reach internal fields.
     */
    public final Player player;
    /**
     * Every method that uses this field casts it to ExoRendererBuilder, so no other MediaSource
     * implementation can be stored here.
     */
    public MediaSource source;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that runs the
     * constructor.
     */
    public final Handler handler;

    // 回调
    public PreparedCallback preparedCallback;
    public CompletionCallback completionCallback;
    public VideoSizeCallback videoSizeCallback;
    public ReadyCallback readyCallback;
    public ErrorCallback errorCallback;
    public StateCallback stateCallback;
    /**
     * Value that updateSurface hands to the pending renderer. release and stop clear it.
     */
    public Surface surface;

    public MediaPlayerCore(Context context) {
        // Starting at 1.0 means a first setSpeed(1.0f) sends no message to the internal player.
        speed = 1.0f;
        this.context = context;
        this.player = new ExoPlayerImpl(4, 1000, 5000);
        ((ExoPlayerImpl) player).listeners.add(this);
        handler = new Handler();
        state = 1;
        targetState = 1;

        // 关闭第 2 个渲染器的轨道
        ExoPlayerImpl playerImpl = (ExoPlayerImpl) player;
        // Message 8, carrying 2 and -1, is sent only when slot 2 actually changes, so no redundant
        // message is queued.
        int[] selectedTracks = playerImpl.rendererStates;
        if (selectedTracks[2] != -1) {
            selectedTracks[2] = -1;
            playerImpl.internalPlayer.handler.obtainMessage(8, 2, -1).sendToTarget();
        }
    }

    public void release() {
        // The surface is cleared first so that updateSurface(true) sends null to the pending
        // renderer. Nothing is sent when no renderer is pending.
        surface = null;
        ((ExoPlayerImpl) player).internalPlayer.stop();
        updateSurface(true);
    }

    public int getPlaybackState() {
        // For example, targetState 2 returns 2 whatever the player state is, and targetState 1
        // returns the player's own state unchanged.
        if (targetState == 2) {
            return 2;
        }

        int playbackState = ((ExoPlayerImpl) player).playbackState;
        // 目标为播放但播放器仍空闲时，返回正在准备状态
        if (targetState == 3 && playbackState == 1) {
            return 2;
        } else {
            return playbackState;
        }
    }

    public boolean isPlaying() {
        // Returns the requested play flag, not a playback state, so it can be true while the
        // player is still in state 2.
        return ((ExoPlayerImpl) player).playWhenReady;
    }

    public void prepareAsync() {
        if (targetState == 3) {
            ((ExoPlayerImpl) player).internalPlayer.handler.sendEmptyMessage(4);
        }
        ((ExoRendererBuilder) source).release();
        pendingSource = null;
        mediaSource = null;
        speed = 1.0f;
        // Because targetState is 2 before updateState(0) runs, that call reports state 2 to the
        // listeners before the builder starts.
        targetState = 2;
        updateState(0);
        ((ExoRendererBuilder) source).prepare(this);
    }

    public void stop() {
        ((ExoRendererBuilder) source).release();
        targetState = 1;
        surface = null;
        ((ExoPlayerImpl) player).internalPlayer.stop();
        ((ExoPlayerImpl) player).internalPlayer.release();
        ((ExoPlayerImpl) player).internalHandler.removeCallbacksAndMessages(null);
        // Resetting speed keeps setSpeed's change check consistent with the fresh player state.
        speed = 1.0f;
    }

    /**
     * Synchronized so two threads cannot interleave the compare-and-update of playing and state.
     * Example: with state 2 cached and the player now reporting 4, stateCallback fires with 4 and
     * then preparedCallback fires; a change of playWhenReady alone fires only stateCallback.
     */
    public final synchronized void updateState(int status) {
        boolean playWhenReady = ((ExoPlayerImpl) player).playWhenReady;
        int playbackState = getPlaybackState();
        if (playing != playWhenReady || state != playbackState) {
            boolean oldPlaying = playing;
            int oldState = state;

            // The cache is updated before any callback runs, so a callback that calls updateState
            // again finds no change and fires nothing.
            playing = playWhenReady;
            state = playbackState;

            if (stateCallback != null) {
                stateCallback.onStateChanged(playWhenReady, playbackState, status);
            }
            if (oldState != playbackState) {
                // Prepared fires on any move out of state 2, including moves to 1 or 5.
                if (oldState == 2 && playbackState != 2) {
                    if (preparedCallback != null) {
                        preparedCallback.onPrepared(this);
                    }
                }
                switch (playbackState) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        break;
                    // State 5 is the only one that triggers completionCallback, and
                    // CompletionForwarder is one such callback.
                    case 5:
                        if (completionCallback != null) {
                            completionCallback.onCompletion(this);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Renderer that updateSurface sends the surface to. A null value makes updateSurface do
     * nothing, and prepareAsync clears it.
     */
    public app.player.TrackRenderer pendingSource;

    public app.player.TrackRenderer mediaSource;

    /**
     * sync selects blockingSendMessage over postMessage. Both send message type 1 with the current
     * surface to pendingSource.
     */
    public final void updateSurface(boolean sync) {
        if (pendingSource == null) {
            return;
        }
        if (sync) {
            ((ExoPlayerImpl) player).internalPlayer.blockingSendMessage(pendingSource, 1, surface);
        } else {
            ((ExoPlayerImpl) player).internalPlayer.postMessage(pendingSource, 1, surface);
        }
    }

    public void onOperationsFinished() {
    }

    public void a(int count, long elapsed) {
    }

    public void a(int elapsedMs, long bytes, long elapsedMsd) {
    }

    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    public void a(Events.PlaybackEvent info) {
    }

    public void a(Events.FrameEvent sink) {
    }

    public void a(app.player.MediaCodecTrackRenderer.a_2 output) {
    }

    public void setMetadataCallback(MetadataCallback callback) {
    }

    public void setAudioCallback(AudioCallback callback) {
    }

    public void setVideoCallback(VideoCallback callback) {
    }

    public void a(List<c.b.a.a.h.a_2> cues) {
    }

    public void f() {
    }

    public void a(MediaCodec.CryptoException e) {
    }

    public interface MediaSource {
    }

    public long getCurrentPosition() {
        // Reports 0 while the player has no known duration (-1), instead of the player's raw
        // position.
        if (((ExoPlayerImpl) player).getDuration() == -1L) {
            return 0;
        }
        return ((ExoPlayerImpl) player).getCurrentPosition();
    }

    public void setPlayWhenReady(boolean play) {
        ((ExoPlayerImpl) player).setPlayWhenReady(play);
    }

    public void setDataSource(Uri uri, int type, c.b.a.a.d.b_2 callback) {
        // 先取消旧的数据源, 再设置参数;
        if (source != null) {
            ((ExoRendererBuilder) source).release();
        }
        // A negative type is replaced by one derived from the URI's last path segment. Type 3 is
        // the only type that builds a source; any other type throws IllegalArgumentException. A
        // null uri with a non-negative type leaves source null.
        if (type < 0) {
            type = c.b.a.a.j.j.b(uri.getLastPathSegment());
        }
        ExoRendererBuilder audioSource = null;
        if (uri != null) {
            String userAgent = c.b.a.a.j.j.a(context, "ExampleAgent");
            switch (type) {
                case 3:
                    audioSource = new ExoRendererBuilder(context, userAgent, uri);
                    break;
                default: {
                    throw new IllegalArgumentException("Unsupported type: " + type);
                }
            }
        }
        this.source = audioSource;
    }

    public void setDataSource(String url, int type, c.b.a.a.d.b_2 callback) {
        // 先取消旧的数据源, 再设置参数;
        if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            if (source != null) {
                ((ExoRendererBuilder) source).release();
            }
            source = new ExoRendererBuilder(context, c.b.a.a.j.j.a(context, "ExampleAgent"), url);
        } else {
            setDataSource(Uri.parse(url), type, callback);
        }
    }

    public void seekTo(long millis, boolean sync) {
        // Clamps the target to [0, duration]. Example: with duration 10000, -50 seeks to 0, 12000
        // seeks to 10000, and 4000 is kept; with duration -1, every seek goes to 0.
        long r = ((ExoPlayerImpl) player).getDuration() == -1L ? 0 : Math.min(Math.max(0, millis), getDuration());
        ((ExoPlayerImpl) player).seekTo(r, sync);
    }

    public long getDuration() {
        return ((ExoPlayerImpl) player).getDuration() == -1L ? 0 : ((ExoPlayerImpl) player).getDuration();
    }

    /**
     * Last speed sent to the internal player, used to skip redundant messages.
     */
    public float speed;

    public void setSpeed(float speed) {
        if (this.speed != speed) {
            ((ExoPlayerImpl) player).internalPlayer.handler.obtainMessage(10, Float.valueOf(speed)).sendToTarget();
            this.speed = speed;
        }
    }

    public interface PreparedCallback {
        void onPrepared(MediaPlayerCore player);
    }

    public interface CompletionCallback {
        void onCompletion(MediaPlayerCore player);
    }

    public interface VideoSizeCallback {
        void onVideoSizeChanged(MediaPlayerCore player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface ErrorCallback {
        boolean onError(MediaPlayerCore player, Exception e);
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Receives the new playWhenReady, the value of getPlaybackState, and the status passed to
     * updateState. It is called whenever either of the first two changes.
     */
    public interface StateCallback {
        void onStateChanged(boolean playWhenReady, int state, int status);
    }

    public interface MetadataCallback {
    }

    public interface AudioCallback {
    }

    public interface VideoCallback {
    }
}
