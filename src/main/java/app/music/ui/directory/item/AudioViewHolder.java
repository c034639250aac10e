/*
 * Binds one audio row in a RecyclerView and forwards add and play taps to an AudioActionListener
 * with the row's position, index and AudioInfo, always passing false for isFocus. onClick runs
 * only when the buttons have this holder as their click listener.
 */
package app.music.ui.directory.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.loader.AudioInfo;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;

public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * 最近一次的点击时间，防止频繁触发点击
     */
    public static long lastClickTime;

    public int index;
    public int position;
    public AudioInfo audio;
    public AudioActionListener listener;

    public TextView nameView;
    public ImageView playButton;
    public ImageView addButton;
    public ProgressBar progressBar;

    public AudioViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.audio_name);
        playButton = (ImageView) itemView.findViewById(R.id.audio_play);
        addButton = (ImageView) itemView.findViewById(R.id.audio_add);
        progressBar = (ProgressBar) itemView.findViewById(R.id.audio_play_loading);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            if (listener != null) {
                listener.onAddClicked(false, position, index, audio);
            }
        } else if (v == playButton) {
            // lastClickTime is static, so the 300 ms window is shared by every holder: a play tap
            // on any row within 300 ms of the last accepted one is ignored. Add taps are not
            // throttled.
            final long currentTime = System.currentTimeMillis();
            if ((currentTime - lastClickTime) < 300) {
                Logger.debug("LocalMusic", "click frequently!");
                return;
            }
            lastClickTime = currentTime;

            if (listener != null) {
                listener.onPlayClicked(false, position, index, audio);
            }
        }
    }

    /**
     * performClick reaches onClick and its throttle only when this holder is the play button's
     * listener; the view argument is not used.
     */
    public void triggerPlay(View v) {
        playButton.performClick();
    }

    /**
     * Example: isVisible true shows hiddenView and hides displayView, and false does the reverse;
     * a null Boolean throws on unboxing.
     */
    public final void toggleVisibility(View displayView, View hiddenView, Boolean isVisible) {
        hiddenView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        displayView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
}
