/*
 * Lets the user choose a sub-range of an audio file with a RangeSeekBar that has left and right
 * cursors and a needle, and plays that file through an AudioVolumePlayer. setDataSource stores the
 * path and runs preparePlayer, which builds a new player and sets the seek bar's max and the
 * labels from its duration. Cursor callbacks pause the player, apply the chosen range, seek, and
 * restart playback when it was playing on selection. View updates go through runOnMainThread, so
 * calls from other threads still change views on the main thread. Detaching releases the player
 * and unregisters the progress callback.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview;

import app.audio.player.AudioVolumePlayer;
import app.media.bytes.MediaUtils;
import app.media.codec.CallbackRegistry;
import app.merge.music.controls.PlayStateRunnable;
import app.merge.music.controls.PlayToggleClickListener;
import app.merge.music.controls.PostErrorListener;
import app.merge.music.controls.RangeLayoutParams;
import app.merge.music.controls.RangeTextRunnable;
import app.merge.music.controls.SeekToLeftCursorListener;
import app.util.TimeLabelFormatter;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

public class BGMRangePickView extends LinearLayout implements RangeSeekBar.OnCursorChangeListener {

    /**
     * Null until preparePlayer succeeds, and null again after a failed prepare or a detach; every
     * use checks for null first.
     */
    public AudioVolumePlayer player;

    public String filePath;

    /**
     * The player's duration after a successful prepare, 0 after a failed one. It is also the seek
     * bar's max, so cursor values are in milliseconds.
     */
    public int durationMs;

    public ImageView playButton;

    public TextView curPositionView;

    public TextView durationView;

    public RangeSeekBar rangeSeekBar;

    public TimeLabelFormatter labelFormatter = new TimeLabelFormatter(TimeLabelFormatter.Unit.MS);

    /**
     * Unregistered from callbackRegistry in onDetachedFromWindow.
     */
    public CallbackRegistry.Callback progressCallback = new RangeLayoutParams(this, 200, 200);

    public AudioVolumePlayer.CompletionListener completionListener = new SeekToLeftCursorListener(this);
    public AudioVolumePlayer.ErrorListener errorListener = new PostErrorListener(this);
    /**
     * Set in onCursorSelected and read when the left cursor is released, to decide whether to
     * restart playback.
     */
    public boolean wasPlaying = false;

    public CallbackRegistry callbackRegistry = new CallbackRegistry();

    public BGMRangePickView(Context context) {
        this(context, null);
    }

    public BGMRangePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGMRangePickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.vids_video_edit_bgm_range_pick_view, this);
        this.curPositionView = (TextView) findViewById(R.id.cur_position);
        this.durationView = (TextView) findViewById(R.id.duration);
        this.rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seek);
        this.rangeSeekBar.addOnCursorChangeListener(this);
        this.rangeSeekBar.setLabelFormat(this.labelFormatter);
        this.playButton = (ImageView) findViewById(R.id.play_btn);
        this.playButton.setOnClickListener(new PlayToggleClickListener(this));
        // Shows zero labels before any data source is set.
        postProgress(0, 0, true);
    }

    public final void postProgress(int cur, int duration, boolean needToast) {
        runOnMainThread(new RangeTextRunnable(this, cur, duration, needToast));
    }

    public final void runOnMainThread(Runnable runnable) {
        // Looper.myLooper() is null on a thread without a looper, so that case is also posted to
        // the view's queue.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            post(runnable);
        } else {
            runnable.run();
        }
    }

    public final boolean isPlaying() {
        AudioVolumePlayer audioVolumePlayer = this.player;
        return audioVolumePlayer != null && audioVolumePlayer.isPlaying();
    }

    public final void pausePlayback() {
        AudioVolumePlayer audioVolumePlayer = this.player;
        if (audioVolumePlayer != null) {
            audioVolumePlayer.pause();
            updatePlayState();
        }
    }

    public final void updatePlayState() {
        runOnMainThread(new PlayStateRunnable(this));
    }

    /**
     * The old player is released before a new one is made, so at most one player is held.
     * Listeners, duration and max are set only after prepare succeeds.
     */
    public final void preparePlayer() {
        AudioVolumePlayer audioVolumePlayer = this.player;
        if (audioVolumePlayer != null) {
            audioVolumePlayer.release();
        }
        this.player = new AudioVolumePlayer();
        this.player.setFilePath(this.filePath);
        if (this.player.prepare()) {
            this.player.completionListener = this.completionListener;
            this.player.errorListener = this.errorListener;
            this.durationMs = this.player.durationMs;
            this.rangeSeekBar.setMax(this.durationMs);
            postProgress(0, this.durationMs, true);
            return;
        }
        // On failure the player is dropped, the duration and labels are reset to 0, a toast is
        // shown and an analytics event is logged with the file path.
        this.player = null;
        this.durationMs = 0;
        MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_play_audio_error);
        postProgress(0, 0, true);
        reportPlayError("error: AudioVolumePlayer preparePlayer error_" + this.filePath);
    }

    public final void reportPlayError(String info) {
        MediaUtils.analytics.logEvent("play_audio_error", info);
    }

    /**
     * Calls start on the existing player and shows its current position, without seeking first.
     */
    public final void resetPlayback() {
        AudioVolumePlayer audioVolumePlayer = this.player;
        if (audioVolumePlayer != null) {
            audioVolumePlayer.start();
            updatePlayState();
            postProgress(this.player.currentPositionMs, this.durationMs, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AudioVolumePlayer audioVolumePlayer = this.player;
        if (audioVolumePlayer != null) {
            audioVolumePlayer.release();
            this.player = null;
        }
        CallbackRegistry registry = this.callbackRegistry;
        if (registry != null) {
            // Stops the progress callback so it does not act on the released player.
            registry.unregister(this.progressCallback, true);
        }
    }

    @Override
    public void onCursorReleased(RangeSeekBar seekBar, RangeSeekBar.CursorStatus side) {
        int curPosStart = seekBar.getLeftCursorValue();
        int curPosEnd = seekBar.getRightCursorValue();
        // Left release applies [start, end] to the player and shows the start label. For example,
        // left at 5000 and right at 20000 gives setRangeMs(5000, 20000, true). Playback restarts
        // only if it was playing when the cursor was picked.
        if (RangeSeekBar.CursorStatus.LEFT.equals(side)) {
            AudioVolumePlayer audioVolumePlayer = this.player;
            if (audioVolumePlayer != null) {
                audioVolumePlayer.setRangeMs(curPosStart, curPosEnd, true);
            }
            postProgress(curPosStart, this.durationMs, true);
            if (this.wasPlaying) {
                resetPlayback();
                return;
            }
            return;
        }
        // Right release moves the range end and shows the needle position instead of the end.
        if (RangeSeekBar.CursorStatus.RIGHT.equals(side)) {
            int curPos = seekBar.getNeedleCursorValue();
            AudioVolumePlayer audioVolumePlayer2 = this.player;
            if (audioVolumePlayer2 != null) {
                // Move the end of the play range (stored in microseconds)
                AudioVolumePlayer.TimeRange range = audioVolumePlayer2.range;
                long endMs = curPosEnd;
                // Milliseconds become microseconds, e.g. an end of 20000 ms gives 20000000 µs.
                range.endUs = endMs * 1000L;
                if (audioVolumePlayer2.player != null) {
                    int position = audioVolumePlayer2.currentPositionMs;
                    // The inner player seeks from the current position if it is still before the
                    // new end, otherwise from the range start. For example, position 12000 with
                    // end 10000 seeks from range.startUs.
                    long startUs = position < curPosEnd ? position * 1000L : range.startUs;
                    audioVolumePlayer2.player.seek(startUs, audioVolumePlayer2.range.endUs, true, false);
                    if (audioVolumePlayer2.isPlaying()) {
                        audioVolumePlayer2.player.resume();
                    }
                }
                // A needle at or past the new end is moved to the end, e.g. needle 15000 and end
                // 10000 seeks to 10000. Otherwise the needle position is sought only while
                // playback is stopped.
                if (curPos >= curPosEnd) {
                    this.player.seek(endMs);
                } else if (!isPlaying()) {
                    this.player.seek((long) curPos);
                }
            }
            postProgress(curPos, this.durationMs, true);
        }
    }

    @Override
    public void onCursorSelected(RangeSeekBar seekBar, RangeSeekBar.CursorStatus side) {
        // wasPlaying must be read before pausePlayback. Pausing first would always record false,
        // and releasing the left cursor would never restart playback. Only the left cursor pauses;
        // picking the right one leaves playback running.
        this.wasPlaying = isPlaying();
        if (RangeSeekBar.CursorStatus.LEFT.equals(side)) {
            pausePlayback();
        }
        if (RangeSeekBar.CursorStatus.LEFT.equals(side) || RangeSeekBar.CursorStatus.RIGHT.equals(side)) {
            // Needle selections are not logged.
            MediaUtils.analytics.logEvent("music_slider", null);
        }
    }

    @Override
    public void onCursorValueChanged(RangeSeekBar seekBar, RangeSeekBar.CursorStatus side, int curPos, boolean fromUser) {
        // Only needle moves made by the user seek the player; changes made in code are ignored
        // here.
        if (fromUser && RangeSeekBar.CursorStatus.NEEDLE.equals(side)) {
            AudioVolumePlayer audioVolumePlayer = this.player;
            if (audioVolumePlayer != null) {
                audioVolumePlayer.seek((long) curPos);
            }
            // The label is posted only while playback is stopped.
            if (!isPlaying()) {
                postProgress(curPos, this.durationMs, true);
            }
        }
    }

    /**
     * Widened to long; 0 when no source is set or prepare failed.
     */
    public long getMusicDurationMs() {
        return this.durationMs;
    }

    public Pair<Integer, Integer> getRange() {
        return new Pair<>(Integer.valueOf(this.rangeSeekBar.getLeftCursorValue()), Integer.valueOf(this.rangeSeekBar.getRightCursorValue()));
    }

    public void setAudioVolume(float volume) {
        AudioVolumePlayer audioVolumePlayer = this.player;
        if (audioVolumePlayer != null) {
            audioVolumePlayer.setVolume(volume);
        }
    }

    /**
     * The new player built here does not get the seek bar's range, so setRange has to be called
     * after setDataSource for the range to reach the player.
     */
    public void setDataSource(String source) {
        this.filePath = source;
        preparePlayer();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling pauses playback, and enabling does not restart it. Both labels switch between
        // two fixed ARGB colours.
        if (!enabled) {
            pausePlayback();
        }
        this.playButton.setEnabled(enabled);
        this.rangeSeekBar.setEnabled(enabled);
        this.curPositionView.setTextColor(enabled ? -10987432 : -2236963);
        this.durationView.setTextColor(enabled ? -10987432 : -2236963);
    }

    public void setRange(Pair<Integer, Integer> range) {
        // A null pair is ignored. postInvalidate asks for a redraw of the seek bar without being
        // on the main thread.
        if (range != null) {
            this.rangeSeekBar.setLeftCursorValue(range.first.intValue());
            this.rangeSeekBar.setRightCursorValue(range.second.intValue());
            this.rangeSeekBar.postInvalidate();
            postProgress(range.first.intValue(), this.durationMs, true);
            AudioVolumePlayer audioVolumePlayer = this.player;
            if (audioVolumePlayer != null) {
                audioVolumePlayer.setRange(range, true);
            }
        }
    }

    /**
     * The static methods that follow delegate to instance methods or return fields, giving code
     * outside the view access to its state.
     */
    public static boolean isPlayingFor(BGMRangePickView view) {
        return view.isPlaying();
    }

    public static void pausePlaybackFor(BGMRangePickView view) {
        view.pausePlayback();
    }

    public static void resetPlaybackFor(BGMRangePickView view) {
        view.resetPlayback();
    }

    public static void preparePlayerFor(BGMRangePickView view) {
        view.preparePlayer();
    }

    public static void reportErrorFor(BGMRangePickView view, String info) {
        view.reportPlayError(info);
    }

    public static void updateTimeLabelsFor(BGMRangePickView view) {
        view.updatePlayState();
    }

    /**
     * Always passes true for needToast, unlike postProgressFor.
     */
    public static void updateProgress(BGMRangePickView view, int cur, int duration) {
        view.postProgress(cur, duration, true);
    }

    public static void postProgressFor(BGMRangePickView view, int cur, int duration, boolean needToast) {
        view.postProgress(cur, duration, needToast);
    }

    public static AudioVolumePlayer getAudioPlayer(BGMRangePickView view) {
        return view.player;
    }

    public static ImageView getPlayButton(BGMRangePickView view) {
        return view.playButton;
    }

    public static CallbackRegistry getScheduler(BGMRangePickView view) {
        return view.callbackRegistry;
    }

    public static CallbackRegistry.Callback getUpdateTask(BGMRangePickView view) {
        return view.progressCallback;
    }

    public static TextView getCurPositionText(BGMRangePickView view) {
        return view.curPositionView;
    }

    public static TextView getDurationText(BGMRangePickView view) {
        return view.durationView;
    }

    public static TimeLabelFormatter getLabelFormat(BGMRangePickView view) {
        return view.labelFormatter;
    }

    public static RangeSeekBar getRangeSeekBar(BGMRangePickView view) {
        return view.rangeSeekBar;
    }

    public static int getDurationMs(BGMRangePickView view) {
        return view.durationMs;
    }

    public static String getDataSource(BGMRangePickView view) {
        return view.filePath;
    }
}
