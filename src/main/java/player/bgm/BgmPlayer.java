/*
 * Plays a background music file through an AudioVolumePlayer, optionally limited to a millisecond
 * range and looped. Range, seek position and volume can be set before prepare, which applies them
 * when it creates the player. After that, state tracks ready, playing, paused and complete, and
 * start, pause and seekTo check it. Completion and errors come back through
 * PlayerCompletionListener and PlayerErrorListener, which update state and call the outer
 * listeners.
 */
package player.bgm;

import android.text.TextUtils;
import android.util.Pair;

import app.audio.player.AudioVolumePlayer;
import app.util.Logger;

public class BgmPlayer {

    private static final String TAG = "BGMPlayer";

    public String path;
    public AudioVolumePlayer mediaPlayer;
    /**
     * Start and end in ms within the file, clamped to the duration once prepared.
     */
    public Pair<Integer, Integer> range;
    public boolean loop;
    /**
     * Seek requested before prepare. prepare replays it, and seekTo resets it to 0 once a player
     * exists.
     */
    public int seekPosition;
    public float volume = 1;
    /*
     * STATE_IDLE 没有播放内容
     * STATE_READY prepare过
     * STATE_PLAYING 播放中
     * STATE_PAUSED 暂停中
     * STATE_COMPLETE 播发完毕
     * */
    final static int STATE_IDLE = 0;
    final static int STATE_READY = 1;
    final static int STATE_PLAYING = 2;
    final static int STATE_PAUSED = 3;
    final static int STATE_COMPLETE = 4;

    public int state = STATE_IDLE;

    public AudioVolumePlayer.CompletionListener mediaCompletionListener =
            new PlayerCompletionListener(this);
    public AudioVolumePlayer.ErrorListener mediaErrorListener =
            new PlayerErrorListener(this);


    public OnCompleteListener onCompleteListener;
    public OnErrorListener onErrorListener;


    public void setRange(Pair<Integer, Integer> range) {
        if (range == null) {
            return;
        }
        // Once prepared, the range is clamped to the real duration and passed straight to the
        // player.
        if (state != STATE_IDLE && mediaPlayer != null) {
            this.range = clampRange(range.first, range.second, mediaPlayer.durationMs);
            mediaPlayer.setRange(this.range, !mediaPlayer.isPlaying());
        } else {
            // Before prepare the range is kept unclamped, and prepare clamps it.
            this.range = range;
        }
    }

    public void setRange(int start, int end) {
        setRange(new Pair<>(start, end));
    }

    public void setPath(String path) {
        // Null or empty paths are rejected here rather than in prepare.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("The path is null!");
        }
        this.path = path;
    }

    public int seekTo(int pos) {
        Logger.debug(TAG, "seek to " + pos + " ms when state is " + stateName(state));
        // 没有prepare过
        if (state == STATE_IDLE) {
            this.seekPosition = pos;
            return -1;
        }
        if (mediaPlayer == null) {
            this.seekPosition = pos;
            return -1;
        }
        this.seekPosition = 0;
        int duration = 0;
        if (mediaPlayer != null) {
            // With a range, seeking is relative to range.first and limited to the range's length.
            if (range != null) {
                duration = this.range.second - this.range.first;
            } else {
                duration = mediaPlayer.durationMs;
            }
        }
        if (duration <= 0) {
            Logger.debug(TAG, "seek when duration <= 0");
            return -1;
        }

        // Past the end without looping, playback stops in COMPLETE and the duration is returned.
        if (pos > duration && !loop) {
            mediaPlayer.pause();
            state = STATE_COMPLETE;
            return duration;
        }
        // Seeking from COMPLETE moves to PAUSED, so start plays again.
        if (state == STATE_COMPLETE) {
            state = STATE_PAUSED;
        }
        int offset = range.first;
        // Positions wrap inside the range. With range (2000, 12000) and pos 25000 the duration is
        // 10000, so the player seeks to 25000 % 10000 + 2000 = 7000.
        pos = pos % duration + offset;
        mediaPlayer.seek(pos);
        return pos;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_PLAYING;
    }

    public boolean prepare() {
        Logger.debug(TAG, "prepare BGMPlayer");
        // Each prepare replaces any earlier player, so it also reopens after release or an error.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new AudioVolumePlayer();
        mediaPlayer.setFilePath(path);
        mediaPlayer.setVolume(volume);
        if (mediaPlayer.prepare()) {
            int duration = mediaPlayer.durationMs;
            // No range means the whole file, from 0 to the duration.
            if (range == null) {
                range = new Pair<>(0, duration);
            }
            range = clampRange(range.first, range.second, duration);
            mediaPlayer.setRange(range, !mediaPlayer.isPlaying());
            // Listeners are attached only after a successful prepare.
            mediaPlayer.completionListener = mediaCompletionListener;
            mediaPlayer.errorListener = mediaErrorListener;
            state = STATE_READY;
            // A seek requested while idle is applied now that state is READY.
            if (seekPosition != 0) {
                seekTo(seekPosition);
            }
            return true;
        } else {
            state = STATE_IDLE;
        }
        return false;
    }

    public void pause() {
        Logger.debug(TAG, "pause when state is " + stateName(state));
        if (state == STATE_IDLE) {
            return;
        }
        if (mediaPlayer != null) {
            // COMPLETE is kept on pause, so start still refuses to replay a finished non-looping
            // track.
            if (state != STATE_COMPLETE) {
                state = STATE_PAUSED;
            }
            mediaPlayer.pause();
        }
    }

    public void start() {
        Logger.debug(TAG, "start when state is " + stateName(state));
        if (state == STATE_IDLE) {
            return;
        }
        if (mediaPlayer != null) {
            // A finished track is restarted only in loop mode. Otherwise a seekTo back is needed
            // first.
            if (state == STATE_COMPLETE && !loop) {
                Logger.debug(TAG, "start when state is STATE_COMPLETE in no loop mode");
            } else {
                mediaPlayer.start();
                state = STATE_PLAYING;
            }
        }
    }

    public void release() {
        Logger.debug(TAG, "stop when state is " + stateName(state));
        if (mediaPlayer != null) {
            state = STATE_IDLE;
            // The completion listener is detached before release, so no completion callback
            // arrives from the released player.
            mediaPlayer.completionListener = null;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final Pair<Integer, Integer> clampRange(int start, int end, int duration) {
        // start is kept within 0..duration. A negative end means the end of the file, and an end
        // before start collapses to an empty range: (-500, 20000) with duration 15000 gives (0,
        // 15000), and (5000, 3000) gives (5000, 5000).
        start = Math.min(Math.max(start, 0), duration);
        end = end >= 0 ? Math.min(Math.max(start, end), duration) : duration;
        return new Pair<>(start, end);
    }

    public final String stateName(int state) {
        switch (state) {
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_READY:
                return "STATE_READY";
            case STATE_PLAYING:
                return "STATE_PLAYING";
            case STATE_PAUSED:
                return "STATE_PAUSED";
            case STATE_COMPLETE:
                return "STATE_COMPLETE";
            default:
                return "STATE_UNKNOWN";
        }
    }

    public void setVolume(float volume) {
        // Stored so that prepare applies it to a new player.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

    public interface OnCompleteListener {

        void onComplete(BgmPlayer player);
    }

    public interface OnErrorListener {

        void onError(BgmPlayer player, Exception ex);
    }
}
