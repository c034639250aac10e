/*
 * Binds a MergeRender to an inflated playback bar. setPlayer installs a progress callback that
 * moves the section-marked seek bar and the current-time label, registers a play-state listener
 * through followPlayState that swaps the play/pause icon, and puts the bar at the render's current
 * position. User drags come back through onProgressChanged, which seeks the render. Every bar
 * change, whether from the user or from code, also goes to the optional TimelineListener.
 * formatTime turns milliseconds into a clock string through one Formatter that writes into
 * timeBuilder, so both are shared by all calls. initViews runs in the constructor, before any
 * callback can touch the views.
 */
package app.editor.preview.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.merge.render.MergeRender;
import app.merge.render.TimelineListener;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.SectionMarkSeekBar;

import java.util.Formatter;
import java.util.Locale;

public class MergeMediaController extends BasePlaybackController implements SeekBar.OnSeekBarChangeListener, PlaybackControl {

    /**
     * Null until setPlayer; the click handler, onProgressChanged and refreshProgress all do
     * nothing while it is null.
     */
    public MergeRender player;

    public SectionMarkSeekBar progressBar;
    public TextView currentTimeView, totalTimeView;
    public ImageView fullScreenButton, playButton;
    public View maskView;

    /**
     * Told of every bar change, including changes made by code; it is set through
     * setOnProgressListener and may be null.
     */
    public TimelineListener progressListener;
    /**
     * The formatter writes into this builder; formatTime empties it first, so each result holds
     * only one time.
     */
    public StringBuilder timeBuilder;
    public Formatter formatter;
    public Context context;

    public MergeMediaController(Context context) {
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
        // Assigns the render's single progress callback field and replaces any callback set
        // before, so only the controller bound last gets position updates.
        player.progressListener = (progress, duration) -> {
            currentTimeView.setText(formatTime(progress));
            // setProgress from code reports fromUser as false, so onProgressChanged does not seek
            // the render again.
            progressBar.setProgress(progress);
        };
        Logger.debug("MergeRender", "render.getMaxProgress():" + player.getTotalDuration());
        // This has to come after player is assigned, because refreshProgress returns early while
        // it is null.
        refreshProgress();

        MergeRender render = this.player;
        // 状态 2 显示暂停按钮，1 和 0 显示播放按钮
        followPlayState(render, state -> {
            if (state == 2) {
                playButton.setImageResource(R.drawable.vids_video_edit_controller_pause_selector);
            } else if (state == 1 || state == 0) {
                playButton.setImageResource(R.drawable.vids_video_edit_controller_play_selector);
            }
        });
        // Moves the bar and label to the render's position at once, cast to int, rather than
        // waiting for the first progress callback.
        seekTo((int) this.player.getProgress());
    }
    @Override
    public void refreshProgress() {
        if (player == null) {
            return;
        }
        // The bar range is the total duration, in the same milliseconds that formatTime takes, so
        // bar progress and seek targets share one unit.
        progressBar.setMax((int) player.getTotalDuration());
        // Passes the per-item durations to the seek bar's section list.
        progressBar.setSectionList(player.getItemDurations());
        totalTimeView.setText(formatTime((int) player.getTotalDuration()));
    }

    public final String formatTime(int milliSeconds) {
        // hundred holds the tenths digit. Example: 65,432 ms gives tenths 4, 65 s, second 5,
        // minute 1 and hour 0, so the short pattern yields 01:05.4. 3,723,456 ms gives hour 1 and
        // the long pattern yields 1:02:03.4.
        int hundred = (milliSeconds / 100) % 10;
        int seconds = milliSeconds / 1000;
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        // The formatter appends to timeBuilder, so clearing it keeps earlier output out of this
        // result. toString returns a new String, which the next call cannot change.
        timeBuilder.setLength(0);
        return (hour > 0 ? formatter.format("%d:%02d:%02d.%1d", hour, minute, second, hundred) : formatter.format("%02d:%02d.%1d", minute, second, hundred)).toString();
    }

    public void initViews() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        View.inflate(context, R.layout.vids_merge_video_and_image_controller, this);
        playButton = findViewById(R.id.merge_media_controller_play_btn);
        playButton.setOnClickListener(v -> {
            if (player != null) {
                // 播放中则暂停并记录位置，暂停或结束时开始播放
                switch (player.playState) {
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
        currentTimeView = findViewById(R.id.merge_media_controller_cur_time);
        totalTimeView = findViewById(R.id.merge_media_controller_total_time);

        progressBar = findViewById(R.id.merge_media_controller_progress);
        progressBar.setOnSeekBarChangeListener(this);

        fullScreenButton = findViewById(R.id.merge_media_controller_full_screen);
        maskView = findViewById(R.id.merge_media_controller_mask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progressListener != null) {
            // This runs before the fromUser filter, so the observer also sees the updates that the
            // render's progress callback makes.
            progressListener.onProgress(progress, fromUser);
        }
        // Changes made by code stop here, which keeps render-driven updates from seeking the
        // render back.
        if (!fromUser) {
            return;
        }
        // Drops values outside 0 to max and touches made before a player is bound.
        if (progress < 0 || progress > progressBar.getMax() || player == null) {
            return;
        }
        player.seekTo(progress);
        // Sets the label straight away, so it follows the thumb during a drag.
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
        // Only moves the bar and the label; setProgress from code reports fromUser as false, so
        // the render is not sought.
        progressBar.setProgress(progress);
        currentTimeView.setText(formatTime(progress));
    }

    @Override
    public void setControllerEnable(boolean enable) {
        // Enabling hides the mask with GONE and disabling shows it. The check below skips setting
        // a visibility the mask already has.
        int visibility = enable ? View.GONE : View.VISIBLE;
        if (maskView.getVisibility() != visibility) {
            maskView.setVisibility(visibility);
        }
    }

    public void setOnFullScreenClickListener(View.OnClickListener fullScreenListener) {
        // A null listener is ignored and any earlier listener stays in place.
        if (fullScreenListener != null) {
            fullScreenButton.setOnClickListener(fullScreenListener);
        }
    }

    public void setOnProgressListener(TimelineListener progressListener) {
        this.progressListener = progressListener;
    }

}
