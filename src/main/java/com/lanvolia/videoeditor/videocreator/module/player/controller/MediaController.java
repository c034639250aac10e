/*
 * Binds a control bar whose children come from XML inflation. onFinishInflate looks up the back,
 * cut, share, delete, info and pause buttons, the seek bar and the time labels. The
 * BaseControlView overrides pass the pause button, seek bar and time labels to the base class.
 * Each action-button setter both attaches a listener and shows or hides the button, so a caller
 * turns a button on with a listener and off with null. All fields are set only in onFinishInflate,
 * so the setters and setPlayState need that callback to have run first.
 */
package com.lanvolia.videoeditor.videocreator.module.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import player.controls.BaseControlView;

import com.lanvolia.videoeditor.videocreator.R;

public class MediaController extends BaseControlView {

    public View backButton;
    public View cutButton;
    public View shareButton;
    public View deleteButton;
    public ImageView pauseButton;
    public SeekBar progressSeekBar;
    public TextView playTimeTextView;
    public TextView totalTimeTextView;
    public View infoButton;

    /**
     * The constructors inflate nothing themselves; the child views come from the layout that
     * declares this view.
     */
    public MediaController(Context context) {
        super(context, null, 0);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean showTenths() {
        // Returns false, where ExoGLMediaController returns true.
        return false;
    }

    @Override
    public ImageView getPauseButton() {
        return pauseButton;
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

    @Override
    public void onFinishInflate() {
        // Runs after the XML children have been added, which is why the lookups live here and not
        // in the constructors. Until then every view field is null.
        super.onFinishInflate();
        backButton = findViewById(R.id.media_controller_back);
        cutButton = findViewById(R.id.media_controller_cut);
        shareButton = findViewById(R.id.media_controller_share);
        deleteButton = findViewById(R.id.media_controller_delete);
        pauseButton = (ImageView) findViewById(R.id.media_controller_pause);
        progressSeekBar = (SeekBar) findViewById(R.id.media_controller_progress);
        playTimeTextView = (TextView) findViewById(R.id.media_controller_cur_time);
        totalTimeTextView = (TextView) findViewById(R.id.media_controller_total_time);
        infoButton = findViewById(R.id.media_controller_info);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // A null listener hides the button with GONE, which frees its layout space. Any non-null
        // listener makes it VISIBLE. The same rule holds for the cut, delete, info and share
        // setters.
        backButton.setVisibility(listener == null ? GONE : VISIBLE);
        backButton.setOnClickListener(listener);
    }

    public void setOnCutClickListener(OnClickListener listener) {
        cutButton.setVisibility(listener == null ? GONE : VISIBLE);
        cutButton.setOnClickListener(listener);
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        deleteButton.setVisibility(listener == null ? GONE : VISIBLE);
        deleteButton.setOnClickListener(listener);
    }

    public void setOnInfoClickListener(OnClickListener listener) {
        infoButton.setVisibility(listener == null ? GONE : VISIBLE);
        infoButton.setOnClickListener(listener);
    }

    public void setOnShareClickListener(OnClickListener listener) {
        shareButton.setVisibility(listener == null ? GONE : VISIBLE);
        shareButton.setOnClickListener(listener);
    }

    public void setPlayBtnVisibility(boolean visible) {
        // Unlike the click-listener setters, this one tolerates a missing pause view. Hiding uses
        // INVISIBLE, so the button keeps its space in the layout.
        if (pauseButton != null) {
            pauseButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setPlayState(boolean isPlaying) {
        // True selects the pause selector drawable and false the play selector. There is no null
        // check here, so this must not run before onFinishInflate.
        pauseButton.setImageResource(isPlaying ? R.drawable.vids_media_controller_pause_selector
            : R.drawable.vids_media_controller_play_selector);
    }
}
