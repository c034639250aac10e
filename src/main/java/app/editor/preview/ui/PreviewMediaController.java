/*
 * Binds a MergeRender to a preview bar with back, save and play buttons. setPlayer installs a
 * progress callback that moves the seek bar and the current-time label, sets the bar range and the
 * total time once, and registers a play-state listener that caches the state in playState and
 * swaps the play icon. The play button acts on that cached state, not on the render's own field.
 * User drags reach onProgressChanged and seek the render, while changes made by code are ignored.
 * formatTime shares one Formatter and timeBuilder across calls.
 */
package app.editor.preview.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.merge.render.MergeRender;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.Formatter;
import java.util.Locale;

public class PreviewMediaController extends BasePlaybackController implements SeekBar.OnSeekBarChangeListener, PlaybackControl {

    /**
     * Null until setPlayer; the play click and onProgressChanged skip their work while it is null.
     */
    public MergeRender player;

    public SeekBar progressBar;
    public TextView currentTimeView, totalTimeView, saveButton;
    public ImageView backButton, playButton;

    public StringBuilder timeBuilder;
    public Formatter formatter;
    public Context context;
    /**
     * Holds the last state reported by the render's state listener. It starts at 0, so a click
     * before any callback calls start.
     */
    public int playState;

    public PreviewMediaController(Context context) {
        super(context, null, 0);

        this.context = context;
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());

        setFitsSystemWindows(true);
        initViews();
    }

    @Override
    public void setPlayer(MergeRender player) {
        this.player = player;
        // Replaces the render's single progress callback, so only the controller bound last
        // receives position updates.
        this.player.progressListener = (progress, duration) -> {
            currentTimeView.setText(formatTime(progress));
            progressBar.setProgress(progress);
        };
        // The bar range and the total label are set once, from the duration at bind time, in
        // milliseconds.
        progressBar.setMax((int) this.player.getTotalDuration());
        totalTimeView.setText(formatTime((int) this.player.getTotalDuration()));

        MergeRender render = this.player;
        // 记录播放状态；状态 2 显示暂停按钮，1 和 0 显示播放按钮
        followPlayState(render, state -> {
            // Cached before the icon changes, so the next click of the play button acts on this
            // state.
            playState = state;
            if (state == 2) {
                playButton.setImageResource(R.drawable.vids_media_controller_pause_selector);
            } else if (state == 1 || state == 0) {
                playButton.setImageResource(R.drawable.vids_media_controller_play_selector);
            }
        });
    }

    public final String formatTime(int milliSeconds) {
        // Example: 599,999 ms gives tenths 9, 599 s, second 59, minute 9 and hour 0, so the result
        // is 09:59.9. 3,600,000 ms gives hour 1 and 1:00:00.0.
        int hundred = (milliSeconds / 100) % 10;
        int seconds = milliSeconds / 1000;
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        // Clearing the builder keeps earlier Formatter output out of this result.
        timeBuilder.setLength(0);
        return (hour > 0 ? formatter.format("%d:%02d:%02d.%1d", hour, minute, second, hundred) : formatter.format("%02d:%02d.%1d", minute, second, hundred)).toString();
    }

    public void hideSaveButton() {
        // INVISIBLE keeps the button's layout space, so the views next to it do not shift.
        saveButton.setVisibility(View.INVISIBLE);
    }

    public void initViews() {
        View.inflate(context, R.layout.vids_video_edit_preview_controller_layout, this);

        backButton = findViewById(R.id.media_controller_back);
        saveButton = findViewById(R.id.media_controller_save);

        playButton = findViewById(R.id.media_controller_pause);
        playButton.setOnClickListener(v -> {
            if (player != null) {
                // 播放中则暂停并记录位置，暂停或结束时开始播放
                switch (playState) {
                    case 2:
                        player.pause();
                        player.savePosition();
                        break;
                    case 1:
                    case 0:
                        player.start();
                        break;
                    default:break;
                }
            }
        });
        progressBar = findViewById(R.id.media_controller_progress);
        progressBar.setOnSeekBarChangeListener(this);

        currentTimeView = findViewById(R.id.media_controller_cur_time);
        totalTimeView = findViewById(R.id.media_controller_total_time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates from the render's progress callback stop here, so they never seek the render.
        if (!fromUser) {
            return;
        }
        // Drops values outside 0 to max and touches made before a player is bound.
        if (progress < 0 || progress > progressBar.getMax() || player == null) {
            return;
        }
        player.seekTo(progress);
        currentTimeView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void seekTo(int progress) {
    }

    public void setButtonsEnable(boolean enable) {
        // INVISIBLE keeps the layout size while the controls are hidden. The time labels are not
        // touched and stay visible.
        int visibility = enable ? View.VISIBLE : View.INVISIBLE;
        saveButton.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        backButton.setVisibility(visibility);
        playButton.setVisibility(visibility);
    }

    public void setOnSaveClickListener(View.OnClickListener saveListener) {
        // A null listener is ignored and any earlier listener stays in place.
        if (saveListener != null) {
            saveButton.setOnClickListener(saveListener);
        }
    }

    public void setOnBackClickListener(View.OnClickListener backListener) {
        if (backListener != null) {
            backButton.setOnClickListener(backListener);
        }
    }

    public void setSaveButtonText(String text) {
        if(saveButton != null) {
            saveButton.setText(text);
        }
    }

}
