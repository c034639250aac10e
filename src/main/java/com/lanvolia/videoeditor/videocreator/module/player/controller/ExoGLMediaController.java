/*
 * Builds the control bar for the GL video player by inflating vids_exo_gl_controller into itself
 * and keeping its play button, seek bar and two time labels. The getter overrides give those views
 * to BaseControlView, and setPlayState switches the button's icon.
 */
package com.lanvolia.videoeditor.videocreator.module.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import player.controls.BaseControlView;

import com.lanvolia.videoeditor.videocreator.R;

public class ExoGLMediaController extends BaseControlView {

    public ImageView playButton;
    public SeekBar progressSeekBar;
    public TextView playTimeTextView;
    public TextView totalTimeTextView;

    public ExoGLMediaController(Context context) {
        this(context, null);
    }

    public ExoGLMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every instance inflates the layout and looks up
     * its views before any getter can be called.
     */
    public ExoGLMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(mContext, R.layout.vids_exo_gl_controller, this);
        playButton = (ImageView) findViewById(R.id.exo_gl_controller_play_btn);
        progressSeekBar = (SeekBar) findViewById(R.id.exo_gl_controller_progress);
        playTimeTextView = (TextView) findViewById(R.id.exo_gl_controller_cur_time);
        totalTimeTextView = (TextView) findViewById(R.id.exo_gl_controller_total_time);
    }

    @Override
    public boolean showTenths() {
        // Returns true, where MediaController returns false for the same setting.
        return true;
    }

    @Override
    public ImageView getPauseButton() {
        return playButton;
    }

    @Override
    public TextView getPlayTimeTextView() {
        return playTimeTextView;
    }

    @Override
    public SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    @Override
    public TextView getTotalTimeTextView() {
        return totalTimeTextView;
    }

    /**
     * True selects the pause selector drawable and false the play selector. The button is used
     * without a null check, so the layout must contain the play button id.
     */
    public void setPlayState(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.vids_video_edit_controller_pause_selector
            : R.drawable.vids_video_edit_controller_play_selector);
    }
}
