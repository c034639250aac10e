/*
 * Front end of a player that forwards commands to an ExoPlayerImplInternal as handler messages and
 * reads position, buffering and duration back from that object's fields. Replies arrive through
 * handleMessage, which updates playbackState and rendererTrackGroups and passes events to the
 * registered listeners. Each listener must be a MediaPlayerCore, because every loop casts to it.
 * setPlayWhenReady and the what-3 reply work as a pair: each change raises pendingOperations, each
 * reply lowers it, and listeners get onOperationsFinished when the count returns to zero.
 */
package app.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.player.bridge.MediaPlayerCore;
import app.player.util.PlayerUtil;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ExoPlayerImpl implements Player {

    public final ExoPlayerImplInternal internalPlayer;

    public final int[] rendererStates;
    public final Handler internalHandler;
    public final TrackFormat[][] rendererTrackGroups;
    /**
     * Copy-on-write set, so each dispatch loop iterates over a snapshot, and a listener may
     * register or unregister during a callback without disturbing the loop.
     */
    public final CopyOnWriteArraySet<EventListener> listeners;

    public int pendingOperations;

    public boolean playWhenReady;
    public int playbackState;

    @SuppressLint("HandlerLeak")
    public ExoPlayerImpl(int videoNums, int minBufferMs, int minRebufferMs) {
        Log.i("ExoPlayerImpl", "Init 1.5.5");

        this.playWhenReady = false;
        this.playbackState = 1;

        this.listeners = new CopyOnWriteArraySet<>();
        // Sized by videoNums; the same rendererStates array object is handed to the internal
        // player, so both sides see the same entries.
        this.rendererTrackGroups = new TrackFormat[videoNums][];
        this.rendererStates = new int[videoNums];

        // The handler must exist first, because the internal player takes it in its constructor.
        internalHandler = new PlayerHandler(this);
        internalPlayer = new ExoPlayerImplInternal(internalHandler, playWhenReady, rendererStates, minBufferMs, minRebufferMs);
    }

    public void sendMessage(MessageTarget target, int i, Object result) {
        internalPlayer.postMessage(target, i, result);
    }

    public void seekTo(long positionMs, boolean accurateSeek) {
        // While pendingSeeks is above zero, getCurrentPosition returns this value exactly as
        // given, in milliseconds, instead of the internal position.
        internalPlayer.seekPositionUs = positionMs;
        internalPlayer.pendingSeeks.incrementAndGet();
        internalPlayer.handler.obtainMessage(6, PlayerUtil.highInt(positionMs), PlayerUtil.lowInt(positionMs),
                Boolean.valueOf(accurateSeek)).sendToTarget();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Passing the current value does nothing: no message is sent, no pending operation is
        // added and no listener is called.
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            pendingOperations++;
            internalPlayer.handler.obtainMessage(3, playWhenReady ? 1 : 0, 0).sendToTarget();
            for (EventListener listener : listeners) {
                ((MediaPlayerCore) listener).updateState(0);
            }

        }
    }

    public int getBufferedPercentage() {
        long bufferedPosition = internalPlayer.bufferedPositionUs == -1L ? -1L : internalPlayer.bufferedPositionUs
                / 1000L;
        long duration = getDuration();
        // Both values are in milliseconds. An unknown buffer or duration gives 0 and a zero
        // duration gives 100; for example, 30,000,000 us buffered over a 120,000 ms duration gives
        // 30000 * 100 / 120000 = 25.
        return bufferedPosition == -1L || duration == -1L ? 0 : duration == 0 ? 100 : (int) (bufferedPosition * 100 / duration);
    }

    public long getCurrentPosition() {
        return internalPlayer.pendingSeeks.get() > 0 ? internalPlayer.seekPositionUs : internalPlayer.positionUs / 1000;
    }

    public long getDuration() {
        return internalPlayer.durationUs == -1L ? -1L : internalPlayer.durationUs / 1000L;
    }

    public long getContentPosition() {
        return (internalPlayer.playingAd ? internalPlayer.adPositionUs : internalPlayer.contentPositionUs) / 1000L;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 1: {
                Object trackSelections = msg.obj;
                // Copies as many entries as rendererTrackGroups holds, so msg.obj must be a
                // TrackFormat[][] at least that long.
                System.arraycopy(trackSelections, 0, rendererTrackGroups, 0, rendererTrackGroups.length);
                playbackState = msg.arg1;
                for (EventListener listener : listeners) {
                    ((MediaPlayerCore) listener).updateState(msg.arg2);
                }
                break;
            }

            case 2: {
                playbackState = msg.arg1;
                for (EventListener listener : listeners) {
                    ((MediaPlayerCore) listener).updateState(msg.arg2);
                }
                break;
            }
            case 3: {
                pendingOperations--;
                if (pendingOperations == 0) {
                    for (EventListener listener : listeners) {
                        ((MediaPlayerCore) listener).onOperationsFinished();
                    }
                }
                break;
            }
            case 5:
                for (EventListener listener : listeners) {
                    long positionMs = (Long) msg.obj;
                    MediaPlayerCore core = (MediaPlayerCore) listener;
                    long hahaha = positionMs / 1000 - core.getCurrentPosition();
                    ExoPlayerImpl player = (ExoPlayerImpl) core.player;
                    float progress = Math.max(0.0f, Math.min(player.getContentPosition() <= 0L ? 1.0f
                            : (float) hahaha / player.getContentPosition(), 1.0f));
                }
                break;
            case 4:
                ExoPlaybackException error = (ExoPlaybackException) msg.obj;
                for (EventListener listener : listeners) {
                    MediaPlayerCore core = (MediaPlayerCore) listener;
                    // Each listener's state is set to 1 before its error callback, if it has one,
                    // receives the ExoPlaybackException carried in msg.obj.
                    core.state = 1;
                    MediaPlayerCore.ErrorCallback errorListener = core.errorCallback;
                    if (errorListener != null) {
                        errorListener.onError(core, error);
                    }
                }
                break;

            default:
                break;
        }
    }

}
